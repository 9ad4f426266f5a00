/*
 * Applies when Fabric is enabled and the class is visible to the Fabric class loader. method_51465
 * is replaced to open the resource at path through the Knot class loader held by the
 * FabricClassLoaderSupport singleton. The stream is passed with the consumer to the aliased
 * method_29425.
 */
package me.judge.substitution;

import com.oracle.svm.core.annotate.Alias;
import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import java.io.InputStream;
import java.util.function.BiConsumer;

import me.judge.fabric.ClassFromFabricClassLoader;
import me.judge.fabric.FabricClassLoaderSupport;
import me.judge.tools.FabricEnabled;

import org.graalvm.nativeimage.ImageSingletons;

@TargetClass(className = "net.minecraft.class_2477", onlyWith = FabricEnabled.class, classLoader = ClassFromFabricClassLoader.class)
public final class Target_net_minecraft_class_2477 {
    @Substitute
    private static void method_51465(BiConsumer<String, String> consumer, String path) {
        try (InputStream stream = ImageSingletons.lookup(FabricClassLoaderSupport.class).getKnotClassLoader().getResourceAsStream(path)) {
            // A missing resource is skipped, and any exception, including one from closing the
            // stream, is swallowed.
            if (stream != null) {
                method_29425(stream, consumer);
            }
        } catch (Exception e) {}
    }

    @Alias
    public static void method_29425(InputStream stream, BiConsumer<String, String> consumer) {}
}
