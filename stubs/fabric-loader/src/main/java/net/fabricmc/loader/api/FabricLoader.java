// Stand-in for the Fabric loader's FabricLoader (the Fabric loader is not served on these machines).
package net.fabricmc.loader.api;

public final class FabricLoader {
    private static FabricLoader instance;

    private FabricLoader() {
    }

    /**
     * Makes the loader instance; Knot.init calls it once the game jar is open.
     */
    public static FabricLoader create() {
        instance = new FabricLoader();
        return instance;
    }

    public static FabricLoader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FabricLoader has no instance: Knot.init has not run");
        }
        return instance;
    }
}
