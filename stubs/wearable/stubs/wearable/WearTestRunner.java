/*
 * Robolectric runner for the Wear app: loads target/wear.ap_ and wear/AndroidManifest.xml (through
 * wear/test_config.properties, which build/android.py writes beside the phone app's
 * com/android/tools/test_config.properties). Tests on the WearableLink name its shadows in
 * their @Config: ShadowGoogleApiClientBuilder, ShadowDataApi, ShadowMessageApi, ShadowNodeApi.
 * As the phone app's runner, it starts the cloud API stand-in, which the PairedPhone reaches.
 */
package stubs.wearable;

import org.junit.runners.model.InitializationError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.norrefen.AppTestRunner;

public class WearTestRunner extends AppTestRunner {

    public WearTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        try (InputStream in = WearTestRunner.class.getClassLoader().getResourceAsStream("wear/test_config.properties")) {
            properties.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("wear/test_config.properties is not on the class path: run build/android.py", e);
        }
        return properties;
    }
}
