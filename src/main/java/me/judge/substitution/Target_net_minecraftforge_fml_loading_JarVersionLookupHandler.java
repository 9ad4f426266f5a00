/*
 * When Forge's JarVersionLookupHandler can be loaded, version lookup is replaced to read the
 * class's package implementation version, with a fixed answer for the language provider.
 */
package me.judge.substitution;

import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import java.util.Optional;

import me.judge.tools.ClassExists;

@TargetClass(className = "net.minecraftforge.fml.loading.JarVersionLookupHandler", onlyWith = ClassExists.class)
public final class Target_net_minecraftforge_fml_loading_JarVersionLookupHandler {
    @Substitute
    public static Optional<String> getImplementationVersion(Class<?> clazz) {
        // the language provider always reports a fixed version
        if (clazz.getName().contains("FMLJavaModLanguageProvider")) {
            return Optional.of("24");
        }
        // Gives an empty Optional when the package has no implementation version.
        final String pkgVersion = clazz.getPackage().getImplementationVersion();
        return Optional.ofNullable(pkgVersion);
    }
}
