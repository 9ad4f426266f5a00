/*
 * Builds with PaperFeature over server.jar alone and expects only the substitutions aimed at JDK
 * classes to apply. It also checks that a feature name that cannot be loaded stops the build
 * before the server starts.
 */
package me.judge.paper;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.judge.ImageBuild;

class PaperFeatureTest {
    @Test
    void buildsPaperServerWithOnlyTheJdkSubstitutions(@TempDir Path dir) throws Exception {
        // The builder's option parsing stops at the first argument without a dash, which is the
        // main class, so the later "-p" passes through to main and shows up as [nogui, -p].
        ImageBuild.run(dir, List.of("server.jar"), "me.judge.paper.PaperFeature", "net.minecraft.server.Main", "nogui", "-p")
            .assertBuilt(List.of(
                "substitution applied: me.judge.substitution.Target_java_lang_ModuleLayer -> java.lang.ModuleLayer",
                "substitution applied: me.judge.substitution.Target_java_util_ServiceLoader -> java.util.ServiceLoader",
                "substitution skipped: me.judge.substitution.Target_net_fabricmc_loader_FabricLoader"
                    + " (onlyWith me.judge.tools.ClassExists)",
                "substitution skipped: me.judge.substitution.Target_net_minecraft_class_2477"
                    + " (onlyWith me.judge.tools.FabricEnabled)",
                "substitution skipped: me.judge.substitution.Target_net_minecraftforge_fml_loading_JarVersionLookupHandler"
                    + " (onlyWith me.judge.tools.ClassExists)"),
                "server main [nogui, -p] loaded by class loader image");
    }

    @Test
    void featureMissingFromTheClassPathFailsTheBuild(@TempDir Path dir) throws Exception {
        // Features are created before the main class is loaded, so the ClassNotFoundException ends
        // the build and is printed as the root cause carrying the missing name, and main never
        // prints.
        ImageBuild build = ImageBuild.run(dir, List.of("server.jar"), "me.judge.paper.Missing", "net.minecraft.server.Main");

        assertNotEquals(0, build.exitCode());
        assertTrue(build.output().contains("me.judge.paper.Missing") && !build.output().contains("server main"), build.output());
    }
}
