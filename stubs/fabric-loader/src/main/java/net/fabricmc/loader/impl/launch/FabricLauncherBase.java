// Stand-in for the Fabric loader's FabricLauncherBase (the Fabric loader is not served on these
// machines).
package net.fabricmc.loader.impl.launch;

public abstract class FabricLauncherBase {
    private static void setupUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("Uncaught exception in thread \"" + thread.getName() + "\"");
            e.printStackTrace();
        });
    }
}
