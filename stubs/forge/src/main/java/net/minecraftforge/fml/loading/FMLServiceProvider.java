// Stand-in for Forge's FMLServiceProvider (Forge is not served on these machines):
// a plain class that ForgeFeature looks up by name.
package net.minecraftforge.fml.loading;

public class FMLServiceProvider {
}
