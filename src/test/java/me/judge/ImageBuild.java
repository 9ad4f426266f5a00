package me.judge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A run of the native-image stand-in in a fresh JVM, as the real tool runs, over the plug-in's
 * classes and jars that the build lays in target/stubs.
 */
public record ImageBuild(int exitCode, String output) {
    /**
     * Absolute because the child process runs in the test's temporary directory, where a relative
     * path would no longer reach these jars.
     */
    public static final Path STUBS = Path.of("target", "stubs").toAbsolutePath();

    public static ImageBuild run(Path dir, List<String> jars, String features, String... mainAndArgs)
            throws Exception {
        String classPath = Stream.concat(Stream.of(Path.of("target", "classes").toAbsolutePath()),
            jars.stream().map(STUBS::resolve)).map(Path::toString).collect(Collectors.joining(File.pathSeparator));
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-jar", STUBS.resolve("native-image.jar").toString(), "-cp", classPath, "--features=" + features));
        command.addAll(List.of(mainAndArgs));
        // Running in dir makes relative paths resolve inside the test's own folder, such as the
        // server.jar a test copies there; merging stderr keeps the builder's error message in
        // output.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Read to the end before waitFor, so a child that fills the pipe cannot stall while the
        // test waits on it.
        String output = new String(process.getInputStream().readAllBytes());
        return new ImageBuild(process.waitFor(), output);
    }

    /** Asserts that the build succeeded, recorded each line and that main printed the last. */
    public void assertBuilt(List<String> recorded, String lastLine) {
        assertEquals(0, exitCode, output);
        List<String> lines = output.lines().toList();
        recorded.forEach(line -> assertTrue(lines.contains(line), line + " missing from:\n" + output));
        // The last line is main's own, because the builder prints every recorded line before it
        // starts the main class; the recorded lines are only checked for presence, so extra lines
        // never fail the test.
        assertEquals(lastLine, lines.get(lines.size() - 1));
    }
}
