// Stand-in for GraalVM's native-image builder (no GraalVM distribution is served on these
// machines). It hosts the plug-ins in one JVM as the real builder does: it installs the image
// singletons, creates the features and calls their hooks, checks the @TargetClass substitutions
// against their targets, prints what the build recorded and then starts the main class, as the
// image would. It compiles nothing and does not swap method bodies in the running JVM.
//
// Usage: java -jar native-image.jar -cp <image class path> --features=<names,...> <main class> [args...]
package nativeimage;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.oracle.svm.core.annotate.Alias;
import com.oracle.svm.core.annotate.Substitute;
import com.oracle.svm.core.annotate.TargetClass;

import org.graalvm.nativeimage.hosted.Feature;
import org.graalvm.nativeimage.impl.ImageSingletonsSupport;
import org.graalvm.nativeimage.impl.RuntimeClassInitializationSupport;
import org.graalvm.nativeimage.impl.RuntimeReflectionSupport;

public final class NativeImage extends ImageSingletonsSupport {
    private static final String TARGET_CLASS_DESCRIPTOR = "Lcom/oracle/svm/core/annotate/TargetClass;";

    private final Map<Class<?>, Object> singletons = new HashMap<>();
    private final List<String> recorded = new ArrayList<>();
    private URLClassLoader imageLoader;

    public static void main(String[] args) {
        try {
            new NativeImage().build(args);
        } catch (Throwable t) {
            while (t.getCause() != null) {
                t = t.getCause();
            }
            System.err.println("Error: " + t);
            System.exit(1);
        }
    }

    private void build(String[] args) throws Exception {
        String classPath = "";
        List<String> featureNames = List.of();
        int i = 0;
        // Only -cp and --features= are understood, and any other dash option fails the build,
        // whereas the real native-image also accepts -classpath, --class-path and many more
        // options.
        for (; i < args.length && args[i].startsWith("-"); i++) {
            if (args[i].equals("-cp") && i + 1 < args.length) {
                classPath = args[++i];
            } else if (args[i].startsWith("--features=")) {
                featureNames = List.of(args[i].substring("--features=".length()).split(","));
            } else {
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (i == args.length) {
            throw new IllegalArgumentException("no main class given");
        }

        installSupport(this);
        // Calls to this support are only recorded and never acted on, so no class is initialized
        // earlier or later because of them, unlike in the real builder.
        add(RuntimeClassInitializationSupport.class, proxy(RuntimeClassInitializationSupport.class,
            (proxy, method, a) -> record("class-init: "
                + (method.getName().contains("BuildTime") ? "build time " : "run time ") + describe(a[0]))));
        add(RuntimeReflectionSupport.class, proxy(RuntimeReflectionSupport.class,
            (proxy, method, a) -> record("reflection: " + method.getName() + " " + describe(a))));

        String[] entries = classPath.split(File.pathSeparator);
        URL[] urls = new URL[entries.length];
        for (int e = 0; e < entries.length; e++) {
            urls[e] = Paths.get(entries[e]).toAbsolutePath().toUri().toURL();
        }
        imageLoader = new URLClassLoader("image", urls, NativeImage.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(imageLoader);

        List<Feature> features = new ArrayList<>();
        for (String name : featureNames) {
            Feature feature = (Feature) Class.forName(name, true, imageLoader).getDeclaredConstructor().newInstance();
            feature.afterRegistration(access(Feature.AfterRegistrationAccess.class));
            features.add(feature);
        }
        for (String name : findSubstitutions(entries)) {
            substitute(Class.forName(name, false, imageLoader));
        }
        for (Feature feature : features) {
            feature.duringSetup(access(Feature.DuringSetupAccess.class));
        }
        for (Feature feature : features) {
            feature.beforeAnalysis(access(Feature.BeforeAnalysisAccess.class));
        }
        // Building stops after beforeAnalysis: duringAnalysis, afterAnalysis and the later Feature
        // hooks are never called here, while the real builder calls them as its analysis and
        // compilation proceed.
        recorded.forEach(System.out::println);

        Method main = Class.forName(args[i], true, imageLoader).getMethod("main", String[].class);
        main.invoke(null, (Object) Arrays.copyOfRange(args, i + 1, args.length));
    }

    /** The classes of the image class path whose class files name @TargetClass, by name. */
    private static TreeSet<String> findSubstitutions(String[] entries) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        for (String entry : entries) {
            Path path = Paths.get(entry);
            if (Files.isDirectory(path)) {
                scan(path, names);
            } else if (Files.isRegularFile(path)) {
                try (FileSystem jar = FileSystems.newFileSystem(path)) {
                    scan(jar.getPath("/"), names);
                }
            }
        }
        return names;
    }

    private static void scan(Path root, TreeSet<String> names) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String relative = root.relativize(file).toString();
                if (relative.endsWith(".class") && new String(Files.readAllBytes(file),
                        StandardCharsets.ISO_8859_1).contains(TARGET_CLASS_DESCRIPTOR)) {
                    names.add(relative.substring(0, relative.length() - ".class".length())
                        .replace(root.getFileSystem().getSeparator(), "."));
                }
            }
        }
    }

    private void substitute(Class<?> substitution) throws Exception {
        TargetClass target = substitution.getAnnotation(TargetClass.class);
        if (target == null) {
            return;
        }
        String targetName = target.value() != TargetClass.class ? target.value().getName() : target.className();
        for (Class<?> condition : target.onlyWith()) {
            Object test = instantiate(condition);
            boolean yes = test instanceof BooleanSupplier
                ? ((BooleanSupplier) test).getAsBoolean()
                : ((Predicate<String>) test).test(targetName);
            if (!yes) {
                record("substitution skipped: " + substitution.getName() + " (onlyWith " + condition.getName() + ")");
                return;
            }
        }
        Class<?> targetClass = target.value();
        if (targetClass == TargetClass.class) {
            ClassLoader loader = imageLoader;
            if (target.classLoader() != TargetClass.NoClassLoaderProvider.class) {
                loader = instantiate(target.classLoader()).get();
            }
            try {
                targetClass = Class.forName(targetName, false, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("target class " + targetName + " of " + substitution.getName() + " not found");
            }
        }
        for (Method method : substitution.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Substitute.class) || method.isAnnotationPresent(Alias.class)) {
                try {
                    targetClass.getDeclaredMethod(method.getName(), method.getParameterTypes());
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException("could not find target method " + method + " in " + targetName);
                }
            }
        }
        for (Field field : substitution.getDeclaredFields()) {
            if (field.isAnnotationPresent(Alias.class)) {
                try {
                    targetClass.getDeclaredField(field.getName());
                } catch (NoSuchFieldException e) {
                    throw new IllegalStateException("could not find target field " + field.getName() + " in " + targetName);
                }
            }
        }
        record("substitution applied: " + substitution.getName() + " -> " + targetName);
    }

    /** Creates a condition or class-loader provider, as the builder does, whatever its constructor's access. */
    private static <T> T instantiate(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** An access object: only the members that the plug-ins call; the others throw. */
    private <T> T access(Class<T> type) {
        return proxy(type, (proxy, method, a) -> {
            switch (method.getName()) {
                case "findClassByName":
                    try {
                        return Class.forName((String) a[0], false, imageLoader);
                    } catch (ClassNotFoundException e) {
                        return null;
                    }
                case "registerAsUsed":
                    return record("used: " + describe(a));
                case "getApplicationClassLoader":
                    return imageLoader;
                default:
                    throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
            }
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(NativeImage.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private Object record(String line) {
        recorded.add(line);
        return null;
    }

    /** Names the classes, members and class names among the arguments; conditions and flags are left out. */
    private static String describe(Object... args) {
        StringJoiner out = new StringJoiner(" ");
        for (Object arg : args) {
            if (arg instanceof Object[]) {
                out.add(describe((Object[]) arg));
            } else if (arg instanceof Class) {
                out.add(((Class<?>) arg).getName());
            } else if (arg instanceof Member || arg instanceof String) {
                out.add(arg.toString());
            }
        }
        return out.toString();
    }

    @Override
    public <T> void add(Class<T> key, T value) {
        if (value == null) {
            throw new IllegalArgumentException("ImageSingletons do not allow null value for key " + key.getName());
        }
        if (singletons.putIfAbsent(key, value) != null) {
            throw new IllegalArgumentException("ImageSingletons.add must not overwrite existing key " + key.getName());
        }
        record("singleton: " + key.getName());
    }

    @Override
    public <T> T lookup(Class<T> key) {
        Object value = singletons.get(key);
        if (value == null) {
            throw new IllegalArgumentException("ImageSingletons do not contain key " + key.getName());
        }
        return key.cast(value);
    }

    @Override
    public boolean contains(Class<?> key) {
        return singletons.containsKey(key);
    }
}
