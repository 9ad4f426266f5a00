/*
 * Native-image build feature for a Forge server started through modlauncher. Before analysis it
 * looks up the union file system provider and three launcher classes by name. It defers four
 * Minecraft classes' initialization to run time and builds the file system provider into the
 * image. The launcher classes are registered as reachable and reflectively constructible. Any
 * failure is rethrown unchecked, which stops the build.
 */
package me.judge.forge;

import java.io.IOException;

import org.graalvm.nativeimage.Platform;
import org.graalvm.nativeimage.Platforms;
import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.hosted.RuntimeClassInitialization;
import org.graalvm.nativeimage.hosted.RuntimeReflection;

@Platforms(Platform.HOSTED_ONLY.class)
public class ForgeFeature implements Feature {

  @Override
  public void duringSetup(DuringSetupAccess access) {
  }

  @Override
  public void beforeAnalysis(BeforeAnalysisAccess access) {
    // Resolved through the analysis access, so the classes come from the classpath being built
    // into the image.
    Class<?> unionClazz =
        access.findClassByName("cpw.mods.niofs.union.UnionFileSystemProvider");

    Class<?> launchConsumer =
        access.findClassByName("cpw.mods.modlauncher.BootstrapLaunchConsumer");

    Class<?> fmlLaunchHandler =
        access.findClassByName("net.minecraftforge.fml.loading.targets.ForgeServerLaunchHandler");

    Class<?> fmlServiceProvider =
        access.findClassByName("net.minecraftforge.fml.loading.FMLServiceProvider");

    try {
      // Deferred so these classes' static initializers run when the server starts rather than
      // during the build.
      RuntimeClassInitialization.initializeAtRunTime(
          "net.minecraft.world.entity.ai.attributes.DefaultAttributes");
      RuntimeClassInitialization.initializeAtRunTime(
          "net.minecraft.world.entity.EntityType");
      RuntimeClassInitialization.initializeAtRunTime(
          "net.minecraft.core.Registry");
      RuntimeClassInitialization.initializeAtRunTime("net.minecraft.server.Bootstrap");
    } catch (Throwable t) {
      throw new RuntimeException("Could not register DefaultAttributes", t);
    }

    try {
      RuntimeClassInitialization.initializeAtBuildTime(unionClazz);
      // Each launcher class gets the same treatment: marked used so analysis keeps it, and
      // registered so it can be looked up and constructed reflectively at run time.
      access.registerAsUsed(launchConsumer);
      RuntimeReflection.register(launchConsumer);
      RuntimeReflection.registerForReflectiveInstantiation(launchConsumer);
      RuntimeReflection.registerAllConstructors(launchConsumer);

      access.registerAsUsed(fmlLaunchHandler);
      RuntimeReflection.register(fmlLaunchHandler);
      RuntimeReflection.registerForReflectiveInstantiation(fmlLaunchHandler);
      RuntimeReflection.registerAllConstructors(fmlLaunchHandler);

      access.registerAsUsed(fmlServiceProvider);
      RuntimeReflection.register(fmlServiceProvider);
      RuntimeReflection.registerForReflectiveInstantiation(fmlServiceProvider);
      RuntimeReflection.registerAllConstructors(fmlServiceProvider);
      // Only FMLServiceProvider also has all of its methods registered for reflection.
      RuntimeReflection.registerAllMethods(fmlServiceProvider);
      initializeFML(access);
    } catch (ReflectiveOperationException | IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void initializeFML(BeforeAnalysisAccess access) throws ReflectiveOperationException,
      IOException {

  }
}
