package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.dalterio.demo.MainActivity;
import com.dalterio.framework.config.SdkConfig;
import com.dalterio.msdk.platform.SplashActivity;
import com.norrator.platf.PlatMr;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/**
 * The start of the app under Robolectric, the game's part played and no more (not a test; run only
 * when asked):
 * mvn -q test -Dtest=GameRun -Dsurefire.failIfNoSpecifiedTests=false -Dmessages=examples/messages.txt
 * It starts the stub server on the port of sjoys_app.ini's server_url, launches SplashActivity and
 * follows it to MainActivity, agrees to the privacy dialog, then sends each line of the messages
 * file (blank lines and lines starting with # skipped) to PlatMr.exeMessage. It prints the log
 * as it comes: the messages back to the game are the "Tools" lines, the SDK's are "SJoySDK" (of
 * Bugly's long log only its "CrashReportInfo" lines); the stub server prints the requests it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(URI.create(SdkConfig.getInstance(app).getServerUrl()).getPort(), "");
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            printLog();
            Intent next = shadowOf(app).getNextStartedActivity();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            printLog();
            System.out.println("[game] privacy dialog: agree");
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForGame(10000);

            for (String line : Files.readAllLines(Paths.get(System.getProperty("messages", "examples/messages.txt")), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("[game] -> " + line);
                PlatMr.exeMessage(line);
                waitForGame(2500);
            }
            System.out.println("[game] closing MainActivity");
            main.pause().stop().destroy();
            printLog();
        } finally {
            server.stop();
        }
    }

    private static int printed;

    /** Runs the main looper until a message comes back to the game or the time is up. */
    private static void waitForGame(long ms) throws InterruptedException {
        int seen = ShadowLog.getLogsForTag("Tools").size();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && ShadowLog.getLogsForTag("Tools").size() == seen) {
            ShadowLooper.idleMainLooper();
            printLog();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        printLog();
    }

    private static void printLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (!item.tag.equals("CrashReport")) {
                System.out.println(item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
    }
}
