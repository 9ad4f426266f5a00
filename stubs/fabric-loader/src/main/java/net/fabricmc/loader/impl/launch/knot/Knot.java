// Stand-in for the Fabric loader's Knot launcher (the Fabric loader is not served on these
// machines): it opens the game jar and makes the loader instance, and applies no mods.
package net.fabricmc.loader.impl.launch.knot;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.FabricLauncherBase;

public final class Knot extends FabricLauncherBase {
    private final EnvType envType;

    public Knot(EnvType envType) {
        this.envType = envType;
    }

    /**
     * Returns a class loader over the game jar named by fabric.gameJarPath, whose parent is Knot's
     * own loader.
     */
    public ClassLoader init(String[] args) {
        Path gameJar = Paths.get(System.getProperty("fabric.gameJarPath", "")).toAbsolutePath();
        if (!Files.isRegularFile(gameJar)) {
            throw new IllegalStateException("Game jar not found: " + gameJar);
        }
        FabricLoader.create();
        try {
            return new URLClassLoader("knot-" + envType.name().toLowerCase(),
                new URL[]{gameJar.toUri().toURL()}, Knot.class.getClassLoader());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}
