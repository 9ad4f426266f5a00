/*
 * Makes the layer-based ServiceLoader.load fall back to the class-only load, which uses the
 * thread's context class loader, and removes the caller check.
 */
package me.judge.substitution;

import com.oracle.svm.core.annotate.Alias;
import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import java.util.ServiceLoader;

@TargetClass(ServiceLoader.class)
public final class Target_java_util_ServiceLoader {
    /**
     * The layer argument is ignored, so every layer gets the same providers.
     */
    @Substitute
    public static <S> ServiceLoader<S> load(ModuleLayer layer, Class<S> service) {
        // use context cl
        return load(service);
    }

    @Alias
    public static <S> ServiceLoader<S> load(Class<S> service) {
        return null;
    }

    @Substitute
    private static void checkCaller(Class<?> caller, Class<?> svc) {
        // don't check caller
    }
}
