/*
 * When the FabricLoader class can be loaded, getInstance is replaced by a lookup of the image
 * singleton registered under the FabricLoader key.
 */
package me.judge.substitution;

import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import me.judge.tools.ClassExists;

import net.fabricmc.loader.api.FabricLoader;

import org.graalvm.nativeimage.ImageSingletons;

@TargetClass(className = "net.fabricmc.loader.api.FabricLoader", onlyWith = ClassExists.class)
public final class Target_net_fabricmc_loader_FabricLoader {
    @Substitute
    static FabricLoader getInstance() {
        // That singleton must be registered before any code calls this method.
        FabricLoader ret = ImageSingletons.lookup(FabricLoader.class);
        if (ret == null) {
            throw new RuntimeException("Accessed FabricLoader too early!");
        }
        return ret;
    }
}
