/*
 * Native-image build feature that checks whether Fabric's Knot launcher is on the build classpath.
 * If it is, a static initializer starts Knot once, loads the server main class through Knot's
 * class loader and registers both as image singletons for FabricMain. beforeAnalysis then marks
 * Fabric, Mixin, ASM and logging classes for build-time initialization and defers a few to run
 * time. It also registers the private method FabricMain calls by reflection. The static block
 * always finishes before beforeAnalysis runs, because Java initializes a class before any of its
 * instance methods run, and enabled gates everything after the super call.
 */
package me.judge.fabric;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.FabricLauncherBase;
import net.fabricmc.loader.impl.launch.knot.Knot;

import org.graalvm.nativeimage.ImageSingletons;
import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.hosted.RuntimeClassInitialization;
import org.graalvm.nativeimage.hosted.RuntimeReflection;

@Platforms(Platform.HOSTED_ONLY.class)
public class FabricFeature implements Feature {

  /**
   * Set true only as the last step of a successful static block. It stays false when Knot is
   * absent, which turns beforeAnalysis into a no-op after the super call.
   */
  public static boolean enabled = false;
  /**
   * Knot instance created by the static block; null when Knot is absent.
   */
  public static Knot knot;
  /**
   * Knot's class loader, which beforeAnalysis uses to load classes as Knot defines them; null when
   * enabled is false.
   */
  private static ClassLoader cl;

  static {
    // Check if knot exists
    try {
      // Presence probe: if Knot is missing, the ClassNotFoundException skips everything below and
      // is swallowed by the outer catch, leaving enabled false.
      Class.forName("net.fabricmc.loader.impl.launch.knot.Knot");
      // Set before Knot is constructed and initialized, so the property is already in place during
      // init.
      System.setProperty("fabric.gameJarPath", "server.jar");
      // The locals knot and cl shadow the static fields; the statics are written only at the end,
      // after the singletons are registered.
      Knot knot = new Knot(EnvType.SERVER);
      ClassLoader cl = knot.init(new String[0]);
      try {
        Class<?> mainClass = cl.loadClass("net.minecraft.server.Main");
        ImageSingletons.add(FabricClassLoaderSupport.class,
            new FabricClassLoaderSupport(cl, mainClass));
        ImageSingletons.add(FabricLoader.class, FabricLoader.getInstance());
        ImageSingletons.add(Knot.class, knot);

      } catch (ClassNotFoundException e) {
        // Rethrown unchecked so the outer catch, which only takes ClassNotFoundException, cannot
        // swallow it. A missing server Main therefore fails this class's initialization instead of
        // quietly leaving the feature disabled.
        throw new RuntimeException(e);
      }
      ClassFromFabricClassLoader.instance = cl;
      FabricFeature.cl = cl;
      FabricFeature.knot = knot;
      enabled = true;
    } catch (ClassNotFoundException ignored) {}
  }

  @Override
  public void beforeAnalysis(BeforeAnalysisAccess access) {
    Feature.super.beforeAnalysis(access);
    // Inert without Knot, as the static block then left cl unset.
    if (!enabled) return;
    // The strings may name whole packages as well as classes, so prefixes such as org.objectweb,
    // org.ow2 and org.spongepowered.asm cover every class beneath them. The singletons registered
    // in the static block hold Knot's loader and Fabric loader objects, and objects kept in the
    // image heap need their classes initialized at build time.
    RuntimeClassInitialization.initializeAtBuildTime(
        "me.judge.fabric.FabricClassLoaderSupport",
        "net.fabricmc.loader.impl.launch.knot.KnotClassLoader",
        "net.fabricmc.loader.impl.launch.knot.KnotClassDelegate",
        "net.fabricmc.loader.impl.launch.knot.KnotClassDelegate$Metadata",
        "net.fabricmc.loader.impl.launch.knot.DummyClassLoader",
        "net.fabricmc.api.EnvType",
        "net.fabricmc.loader.impl.game.minecraft.MinecraftGameProvider",
        "net.fabricmc.loader.impl.launch.knot.DummyClassLoader$1",
        "net.fabricmc.loader.impl.launch.knot.KnotClassLoader$DynamicURLClassLoader",
        "net.fabricmc.loader.impl.game.patch.GameTransformer",
        "net.fabricmc.loader.impl.launch.knot.MixinLogger",
        "net.fabricmc.loader.impl.launch.knot.FabricGlobalPropertyService",
        "net.fabricmc.loader.impl.launch.knot.MixinStringPropertyKey",
        "org.spongepowered.include.com.google.common.collect",
        "org.spongepowered.asm",
        "net.fabricmc.loader.impl.util.log.LogLevel",
        "net.fabricmc.loader.impl.util.log.LogCategory",
        "net.fabricmc.loader.impl.launch.knot.MixinServiceKnot",
        "org.spongepowered.asm.transformers.MixinClassReader",
        "com.llamalad7.mixinextras",
        "org.spongepowered.include.com.google.common.base.Joiner$1",
        "org.objectweb",
        "org.ow2",
        "net.fabricmc.loader.impl.game.minecraft.McVersion",
        "net.fabricmc.loader.impl.util.Arguments",
        "net.fabricmc.loader.impl.FabricLoaderImpl",
        "net.fabricmc.loader.impl.lib.accesswidener.AccessWidener",
        "net.fabricmc.loader.impl.ObjectShareImpl",
        "net.fabricmc.loader.impl.ModContainerImpl",
        "net.fabricmc.loader.impl.entrypoint.EntrypointStorage",
        "net.fabricmc.loader.impl.metadata.V1ModMetadata",
        "net.fabricmc.loader.impl.discovery.BuiltinMetadataWrapper",
        "net.fabricmc.loader.impl.metadata.BuiltinModMetadata",
        "net.fabricmc.loader.impl.util.DefaultLanguageAdapter",
        "net.fabricmc.loader.impl.metadata.ModDependencyImpl",
        "net.fabricmc.loader.api.metadata.ModDependency$Kind",
        "net.fabricmc.loader.impl.metadata.ModOriginImpl",
        "net.fabricmc.loader.impl.metadata.V1ModMetadata$MixinEntry",
        "net.fabricmc.loader.api.metadata.ModEnvironment",
        "net.fabricmc.loader.impl.util.version.SemanticVersionImpl",
        "net.fabricmc.loader.impl.game.minecraft.patch.EntrypointPatch",
        "net.fabricmc.loader.impl.util.version.VersionPredicateParser$SingleVersionPredicate",
        "net.fabricmc.loader.api.metadata.version.VersionComparisonOperator$1",
        "net.fabricmc.loader.api.metadata.version.VersionComparisonOperator",
        "net.fabricmc.loader.api.metadata.version.VersionComparisonOperator$2",
        "net.fabricmc.loader.api.metadata.version.VersionComparisonOperator$3",
        "net.fabricmc.loader.api.metadata.version.VersionComparisonOperator$4",
        "net.fabricmc.loader.api.metadata.version.VersionComparisonOperator$5",
        "net.fabricmc.loader.api.metadata.version.VersionComparisonOperator$6",
        "net.fabricmc.loader.api.metadata.version.VersionComparisonOperator$7",
        "net.fabricmc.loader.impl.metadata.V1ModMetadata$IconEntry",
        "net.fabricmc.loader.api.metadata.ModOrigin$Kind",
        "net.fabricmc.loader.impl.game.minecraft.patch.BrandingPatch",
        "net.fabricmc.loader.impl.game.minecraft.patch.EntrypointPatchFML125",
        "net.fabricmc.loader.impl.metadata.V1ModMetadata$JarEntry",
        "net.fabricmc.loader.impl.game.minecraft.patch.TinyFDPatch",
        "org.apache.logging.slf4j.Log4jLogger"
    );
    // These classes are loaded through cl so the settings apply to the Class objects Knot's loader
    // defines; a same-named class from another loader is a distinct class. Any lookup that fails
    // aborts the build with an unchecked exception.
    try {
      RuntimeClassInitialization.initializeAtRunTime(cl.loadClass("net.minecraft.class_7655"));
      RuntimeClassInitialization.initializeAtBuildTime(
          cl.loadClass("org.apache.logging.slf4j.SLF4JLogger"),
          cl.loadClass("org.apache.logging.log4j.message.ParameterizedMessageFactory"),
          cl.loadClass("org.slf4j.jul.JDK14LoggerAdapter"),
          cl.loadClass("org.slf4j.jul.JULServiceProvider"));
      RuntimeReflection.register(cl.loadClass("org.slf4j.jul.JULServiceProvider"));
    } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    try {
      // The method is private, hence getDeclaredMethod and setAccessible. Registering it lets
      // FabricMain's reflective lookup and call of this same method work inside the native image.
      Method setupExceptions =
          FabricLauncherBase.class.getDeclaredMethod("setupUncaughtExceptionHandler");
      setupExceptions.setAccessible(true);
      RuntimeReflection.register(setupExceptions);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
    // This class falls under the com.llamalad7.mixinextras prefix given build-time initialization
    // above; this call singles it out for run time.
    RuntimeClassInitialization.initializeAtRunTime(
        "com.llamalad7.mixinextras.sugar.impl.SugarApplicator");
  }
}
