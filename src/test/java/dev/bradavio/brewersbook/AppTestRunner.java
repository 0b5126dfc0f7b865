package dev.bradavio.brewersbook;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stubs.keystore.AndroidKeyStoreStub;

/**
 * Robolectric with the stand-ins that must be in place before MyApp starts: the Android keystore
 * (so the encrypted preferences open as on a device).
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        AndroidKeyStoreStub.install();
    }
}
