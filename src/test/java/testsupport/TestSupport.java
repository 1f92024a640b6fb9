package testsupport;

import android.content.Context;

import com.dalterio.framework.config.SdkConfig;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: wait while the main looper runs, and point a sjoys_app.ini setting elsewhere.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Overrides one sjoys_app.ini setting, such as server_url or platform_class, for this run. */
    public static void setConfig(Context context, String key, String value) throws Exception {
        Field props = SdkConfig.class.getDeclaredField("props");
        props.setAccessible(true);
        ((Properties) props.get(SdkConfig.getInstance(context))).setProperty(key, value);
    }
}
