/*
 * A GraalVM build feature whose pre-analysis hook only delegates to the default.
 */
package me.judge.paper;

import org.graalvm.nativeimage.hosted.Feature;

public class PaperFeature implements Feature {
    @Override
    public void beforeAnalysis(BeforeAnalysisAccess access) {
        Feature.super.beforeAnalysis(access);
    }
}
