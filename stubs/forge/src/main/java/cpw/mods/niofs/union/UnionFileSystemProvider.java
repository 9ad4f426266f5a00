// Stand-in for Forge's UnionFileSystemProvider (Forge is not served on these machines):
// a plain class that ForgeFeature looks up by name.
package cpw.mods.niofs.union;

public class UnionFileSystemProvider {
}
