/*
 * Checks ForgeFeature in two ways: a full build that is expected to record the Forge classes it
 * registers and to apply the Forge-only substitution, and direct calls to that substitution's
 * getImplementationVersion in the test JVM.
 */
package me.judge.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.graalvm.nativeimage.ImageSingletons;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.judge.ImageBuild;
import me.judge.substitution.Target_net_minecraftforge_fml_loading_JarVersionLookupHandler;

class ForgeFeatureTest {
  @Test
  void buildsForgeServerWithItsClassesRegistered(@TempDir Path dir) throws Exception {
    // With no fabric-loader.jar on the class path, both Fabric substitutions are expected to be
    // skipped by their onlyWith conditions, while the JarVersionLookupHandler one is applied
    // because forge.jar holds its target.
    ImageBuild.run(dir, List.of("forge.jar", "server.jar"), "me.judge.forge.ForgeFeature",
        "net.minecraft.server.Main", "nogui").assertBuilt(List.of(
            "class-init: run time net.minecraft.core.Registry",
            "class-init: build time cpw.mods.niofs.union.UnionFileSystemProvider",
            "used: cpw.mods.modlauncher.BootstrapLaunchConsumer",
            "reflection: register public cpw.mods.modlauncher.BootstrapLaunchConsumer()",
            "used: net.minecraftforge.fml.loading.targets.ForgeServerLaunchHandler",
            "reflection: registerAllConstructorsQuery net.minecraftforge.fml.loading.targets.ForgeServerLaunchHandler",
            "used: net.minecraftforge.fml.loading.FMLServiceProvider",
            "reflection: registerAllMethodsQuery net.minecraftforge.fml.loading.FMLServiceProvider",
            "substitution applied: me.judge.substitution.Target_net_minecraftforge_fml_loading_JarVersionLookupHandler"
                + " -> net.minecraftforge.fml.loading.JarVersionLookupHandler",
            "substitution skipped: me.judge.substitution.Target_net_fabricmc_loader_FabricLoader"
                + " (onlyWith me.judge.tools.ClassExists)",
            "substitution skipped: me.judge.substitution.Target_net_minecraft_class_2477"
                + " (onlyWith me.judge.tools.FabricEnabled)"),
        "server main [nogui] loaded by class loader image");
  }

  /**
   * Only its simple name matters here: the test expects a class named FMLJavaModLanguageProvider
   * to get the fixed version even though it lives in a test package.
   */
  static class FMLJavaModLanguageProvider {
  }

  @Test
  void languageProviderGetsFixedVersionAndOtherClassesTheirPackageVersion() {
    assertEquals(Optional.of("24"), Target_net_minecraftforge_fml_loading_JarVersionLookupHandler
        .getImplementationVersion(FMLJavaModLanguageProvider.class));
    // ImageSingletons comes from a jar whose package carries an implementation version, and that
    // value is expected back unchanged.
    assertEquals(Optional.of("24.2.1"), Target_net_minecraftforge_fml_loading_JarVersionLookupHandler
        .getImplementationVersion(ImageSingletons.class));
    // Test classes are compiled into target's class folder rather than into a jar with a manifest,
    // so their package is expected to have no implementation version.
    assertEquals(Optional.empty(), Target_net_minecraftforge_fml_loading_JarVersionLookupHandler
        .getImplementationVersion(ForgeFeatureTest.class));
  }
}
