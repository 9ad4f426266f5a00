/*
 * Runs builds with FabricFeature and checks the lines it is expected to record and which class
 * loader ends up running the server main. Knot's loader should run it when the loader jars are
 * present, and the builder's "image" loader when they are not. A build whose game jar is missing
 * should fail.
 */
package me.judge.fabric;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.judge.ImageBuild;

class FabricFeatureTest {
  /**
   * The loader and its logging jars only; the tests expect the game jar to be found as server.jar
   * in the working directory, which is why the first test copies it there.
   */
  private static final List<String> CLASS_PATH = List.of("fabric-loader.jar", "gson.jar",
      "log4j-api.jar", "log4j-to-slf4j.jar", "slf4j-api.jar", "slf4j-jdk14.jar");

  @Test
  void buildsFabricServerAndStartsItThroughKnot(@TempDir Path dir) throws Exception {
    Files.copy(ImageBuild.STUBS.resolve("server.jar"), dir.resolve("server.jar"));

    // "knot-server" comes from Knot.init, which names its loader "knot-" plus the lower-cased
    // EnvType, here SERVER.
    ImageBuild.run(dir, CLASS_PATH, "me.judge.fabric.FabricFeature", "me.judge.fabric.FabricMain", "nogui")
        .assertBuilt(List.of(
            "singleton: me.judge.fabric.FabricClassLoaderSupport",
            "singleton: net.fabricmc.loader.api.FabricLoader",
            "singleton: net.fabricmc.loader.impl.launch.knot.Knot",
            "class-init: run time net.minecraft.class_7655",
            "reflection: register org.slf4j.jul.JULServiceProvider",
            "reflection: register private static void "
                + "net.fabricmc.loader.impl.launch.FabricLauncherBase.setupUncaughtExceptionHandler()",
            "substitution applied: me.judge.substitution.Target_net_fabricmc_loader_FabricLoader"
                + " -> net.fabricmc.loader.api.FabricLoader",
            "substitution applied: me.judge.substitution.Target_net_minecraft_class_2477 -> net.minecraft.class_2477",
            "substitution skipped: me.judge.substitution.Target_net_minecraftforge_fml_loading_JarVersionLookupHandler"
                + " (onlyWith me.judge.tools.ClassExists)"),
            "server main [nogui] loaded by class loader knot-server");
  }

  @Test
  void buildWithoutServerJarFailsNamingIt(@TempDir Path dir) throws Exception {
    // With no copy, Knot.init's check fails with the absolute path of server.jar in dir; the
    // builder prints that root cause and exits with 1, and this test reads both.
    ImageBuild build = ImageBuild.run(dir, CLASS_PATH, "me.judge.fabric.FabricFeature", "me.judge.fabric.FabricMain");

    assertNotEquals(0, build.exitCode());
    assertTrue(build.output().contains(dir.resolve("server.jar").toString()), build.output());
  }

  @Test
  void featureWithoutKnotStaysInert(@TempDir Path dir) throws Exception {
    // Only server.jar is on the class path, so the loader classes are absent; "image" is the name
    // of the builder's URLClassLoader, which shows that main ran without Knot.
    ImageBuild.run(dir, List.of("server.jar"), "me.judge.fabric.FabricFeature", "net.minecraft.server.Main", "nogui")
        .assertBuilt(List.of("substitution skipped: me.judge.substitution.Target_net_minecraft_class_2477"
            + " (onlyWith me.judge.tools.FabricEnabled)"), "server main [nogui] loaded by class loader image");
  }
}
