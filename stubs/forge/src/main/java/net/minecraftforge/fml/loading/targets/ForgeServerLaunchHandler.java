// Stand-in for Forge's ForgeServerLaunchHandler (Forge is not served on these machines):
// a plain class that ForgeFeature looks up by name.
package net.minecraftforge.fml.loading.targets;

public class ForgeServerLaunchHandler {
}
