/*
 * Extends Robolectric's runner so the keystore and the recipe server are ready before the
 * Application of a test starts. It also resets the server's state before every test. The
 * constructor runs when JUnit builds the runner, before any sandbox or Application exists. The
 * class loader configuration keeps the stubs.server package out of Robolectric's instrumented
 * loader, so tests and the app reach the same server classes and state.
 */
package dev.bradavio.brewersbook;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import stubs.keystore.AndroidKeyStoreStub;
import stubs.server.RecipeServer;

/**
 * Robolectric with the stand-ins that must be in place before MyApp starts: the Android keystore
 * (so the encrypted preferences open as on a device) and the recipe server, started once per JVM
 * on a free localhost port, with core.lib.url and core.bill.url pointing at it.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        AndroidKeyStoreStub.install();
        // Both properties get the same base URL, so the library requests and the billing checks go
        // to one server.
        String url = RecipeServer.start();
        System.setProperty("core.lib.url", url);
        System.setProperty("core.bill.url", url);
    }

    /** The tests reach the running server's test hooks, so its classes are shared, not sandboxed. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server.").build();
    }

    /** Each test starts with a fresh server state, as it starts with a fresh Application. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The reset comes before super.beforeTest, which sets up the Application, so whatever
        // MyApp sends while starting already meets the fresh server state.
        RecipeServer.reset();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
