// Stand-in for Forge's BootstrapLaunchConsumer (Forge is not served on these machines):
// a plain class that ForgeFeature looks up by name.
package cpw.mods.modlauncher;

public class BootstrapLaunchConsumer {
}
