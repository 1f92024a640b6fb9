package testsupport;

import android.app.AlertDialog;
import android.content.Context;

import app.report.EventReporter;

import com.dalterio.demo.MainActivity;
import com.dalterio.framework.config.SdkConfig;
import com.norrator.platf.PlatMr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * Test helpers: wait while the main looper runs, point a sjoys_app.ini setting elsewhere, start the
 * game as the app does, and read what went back to the game.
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

    /**
     * Starts MainActivity with the given platform and the SDK server on the stub server, agrees to the
     * privacy dialog and waits for appInit. PlatMr sends appInit once per instance and the trace
     * reporter keeps its first context, so both singletons are dropped first.
     */
    public static ActivityController<MainActivity> startGame(StubServer server, Class<?> platform) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        setConfig(app, "server_url", "http://127.0.0.1:" + server.getPort());
        setConfig(app, "platform_class", platform.getName());
        Field field = PlatMr.class.getDeclaredField("GPfMgr");
        field.setAccessible(true);
        field.set(null, null);
        stopReporter();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("appInit", () -> toGame("callGame appInit").size() == 1);
        return main;
    }

    /** What PlatMr handed to the game (Tools' log lines) that start with the prefix, the prefix cut off. */
    public static List<String> toGame(String prefix) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tools")) {
            if (item.msg.startsWith(prefix + " ")) {
                messages.add(item.msg.substring(prefix.length() + 1));
            }
        }
        return messages;
    }

    /** Stops the trace reporter singleton that an earlier test started, so each test has its own. */
    public static void stopReporter() throws Exception {
        Field field = EventReporter.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object reporter = field.get(null);
        if (reporter != null) {
            Field scheduler = EventReporter.class.getDeclaredField("scheduler");
            scheduler.setAccessible(true);
            ((ExecutorService) scheduler.get(reporter)).shutdownNow();
            field.set(null, null);
        }
    }
}
