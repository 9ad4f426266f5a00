/*
 * Replaces ModuleLayer.findModule in the native image. Names containing jdk.jfr are rejected
 * first. The method then checks this layer's own module map, then walks the parent layers by
 * reading each one's nameToModule field reflectively. The aliased layers stream and nameToModule
 * field give the substitute access to the real class's private state.
 */
package me.judge.substitution;

import com.oracle.svm.core.annotate.Alias;
import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

@TargetClass(ModuleLayer.class)
public final class Target_java_lang_ModuleLayer {
    @Alias private Map<String, Module> nameToModule;

    @Alias
    Stream<ModuleLayer> layers() {
        return null;
    }

    @Substitute
    public Optional<Module> findModule(String name) {
        Objects.requireNonNull(name);

        // Any name containing jdk.jfr, such as jdk.jfr itself, reports no module in every layer.
        if (name.contains("jdk.jfr")) return Optional.empty();

        // The empty layer has no modules
        if ((Object) this == ModuleLayer.empty()) return Optional.empty();

        // This layer's modules
        Module m = nameToModule.get(name);
        if (m != null) return Optional.of(m);

        // Check parents
        return layers().skip(1)
            .map(new Function<ModuleLayer, Module>() {
                @Override
                @SuppressWarnings("unchecked")
                public Module apply(ModuleLayer l) {
                    try {
                        Field nameToModuleField = l.getClass().getDeclaredField("nameToModule");
                        nameToModuleField.setAccessible(true);
                        Map<String, Module> modules = (Map<String, Module>) nameToModuleField.get(l);
                        return modules == null ? null : modules.get(name);
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            })
            .filter(new Predicate<Module>() {
                @Override
                public boolean test(Module module) {
                    return Objects.nonNull(module);
                }
            }).findAny();
    }
}
