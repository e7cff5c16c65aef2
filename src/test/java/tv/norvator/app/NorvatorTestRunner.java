/*
 * Robolectric runner for the tv.norvator.app tests. For each test method it takes the base
 * runner's class-loader configuration and adds two exclusions: org.apache.http, so those classes
 * load from the test class path, and this runner's own class, so its sandboxes stay apart from the
 * default runner's.
 */
package tv.norvator.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner for tests of tv.norvator.app. android-all 15 keeps 22 classes of the old Apache HTTP API
 * (org.apache.http.params, conn.ssl …) that no longer match the served httpclient 4.5 the app is built with: its
 * https calls fail with an IncompatibleClassChangeError. Here the sandbox leaves org.apache.http to the test class
 * path, where the pom lists httpclient and httpcore before android-all, as the legacy library does on a device.
 */
public class NorvatorTestRunner extends RobolectricTestRunner {

    public NorvatorTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Builds on the base configuration for the same method, so every other setting of the base
        // runner is kept.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // Robolectric reuses a sandbox whose configuration is equal, and its equality leaves the packages
                // out: a class of its own keeps this one apart from the default runner's sandboxes
                .doNotAcquireClass(NorvatorTestRunner.class.getName())
                .build();
    }
}
