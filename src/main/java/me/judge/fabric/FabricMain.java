/*
 * Native-image entry point: installs Fabric's uncaught-exception handler by reflection, then calls
 * main on the server class FabricFeature stored at build time, passing the command-line arguments
 * through.
 */
package me.judge.fabric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.fabricmc.loader.impl.launch.FabricLauncherBase;

import org.graalvm.nativeimage.ImageSingletons;

public class FabricMain {
  public static void main(String[] args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    try {
      Method setupExceptions =
          FabricLauncherBase.class.getDeclaredMethod("setupUncaughtExceptionHandler");
      setupExceptions.setAccessible(true);
      // The null receiver is used because the method is static. The lookup only succeeds in the
      // image because FabricFeature registered the method for reflection.
      setupExceptions.invoke(null);
    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
      throw new RuntimeException(e);
    }
    // Depends on FabricFeature having added this singleton, which happens only when Knot was
    // present at build time.
    Class<?> mainClass = ImageSingletons.lookup(FabricClassLoaderSupport.class).getMainClass();
    Method mainMethod = mainClass.getMethod("main", String[].class);
    // Wrapped in Object[] so invoke passes args as the single String[] parameter instead of
    // spreading its elements as separate arguments.
    mainMethod.invoke(null, new Object[]{args});
  }
}
