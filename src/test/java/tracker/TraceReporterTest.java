/*
 * Runs the trace reporting pipeline against a local StubServer started with APP_KEY. init and
 * reportEvent post signed DeviceTrace and RoleTrace records, whose base64 protobuf content is
 * decoded and compared with device and role values. Sends that are refused or cannot connect end
 * up in the rsEvent/event.config retry queue, and the retry pass drops records that are too old or
 * retried too often. Incomplete records send nothing, and ParamSigner's sign string is rebuilt by
 * hand. setUp and tearDown clear the reporter and EncryptedConfig singletons so each test starts
 * fresh.
 */
package tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import app.crypto.DeviceIdProvider;
import app.crypto.DeviceInfo;
import app.crypto.EncryptedConfig;
import app.report.EventQueueStore;
import app.report.EventReporter;
import app.trace.DeviceTraceProto;
import app.trace.RoleTraceProto;
import app.trace.TraceRecord;

import com.dalterio.framework.config.SdkConfig;
import com.dalterio.open.common.EncodeUtils;
import com.dalterio.open.common.EncryptUtils;

import config.ApiEndpoints;
import config.PrefsStore;
import core.ReportCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;

import model.InitConfig;
import model.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import report.ParamSigner;
import report.TrackReporter;
import server.StubServer;

import static testsupport.TestSupport.stopReporter;
import static testsupport.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TraceReporterTest {

    /** What the ini's game_encrypt_app_key decrypts to. */
    private static final String APP_KEY = "sjoy-trace-key-1001";

    private Context context;
    private StubServer collector;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Drops the reporter and the cached EncryptedConfig left by an earlier test, so keys and
        // context come from this run.
        stopReporter();
        setStatic(EncryptedConfig.class, "instance", null);
        // Port 0 picks a free port; the key is the one the collector uses for signatures.
        collector = StubServer.start(0, APP_KEY);
    }

    @After
    public void tearDown() throws Exception {
        stopReporter();
        collector.stop();
    }

    @Test
    public void initSendsSignedDeviceTraceWithTheDeviceValues() throws Exception {
        // init alone is enough to send a DeviceTrace; awaitEvent pumps the looper until the stub
        // has received one.
        TraceReporter.init(context, config(collector));

        Map<String, String> sent = awaitEvent(collector, "DeviceTrace");
        // These fields change on every send, so only their presence is checked.
        for (String key : new String[]{"ts", "version", "nonce", "content"}) {
            assertFalse(key, sent.get(key).isEmpty());
        }
        // The app and channel ids come from the ini through config().
        assertEquals("1001", sent.get("app_id"));
        assertEquals("12", sent.get("cch_id"));
        // The sign is recomputed independently by signOf over the same received parameters.
        assertEquals(signOf(sent, APP_KEY), sent.get("sign"));

        // content is base64 of a header plus protobuf bytes; the header is stripped before
        // parsing.
        DeviceTraceProto.DeviceError device = DeviceTraceProto.DeviceError.parseFrom(content(sent));
        assertEquals(Build.MODEL, device.getModel());
        assertEquals(Build.BRAND, device.getBrand());
        assertEquals(Build.VERSION.RELEASE, device.getOsVersion());
        assertEquals(Build.SUPPORTED_ABIS[0], device.getCpuAbi());
        // Expected values are read from the same DeviceInfo and DeviceIdProvider helpers the
        // reporter uses.
        assertEquals(DeviceInfo.getThermalTemps(), device.getThermalTempsList());
        assertEquals(DeviceInfo.getTotalMemory(context), device.getTotalMemory());
        assertEquals("1.0.0", device.getCommonInfo().getSdkVersion());
        assertEquals("1.0", device.getCommonInfo().getAppVersion());
        assertEquals("com.dalterio.demo", device.getCommonInfo().getPackageName());
        assertEquals(DeviceInfo.getOrCreateUuid(context), device.getCommonInfo().getUuid());
        assertEquals(DeviceIdProvider.getInstance().getDeviceId(context), device.getCommonInfo().getDeviceId());
    }

    @Test
    public void reportEventSendsRoleTraceWithTheRoleValues() throws Exception {
        TraceReporter.init(context, config(collector));
        // The role level 7 must come back as the proto's step field.
        TraceReporter.reportEvent(new RoleInfo().setRoleLevel(7).setServerId("s1").setVipLevel(3)
                .setRoleBalance("99").setRoleName("hero").setServerName("north").setExtra("open-1"));

        RoleTraceProto.RoleError role = RoleTraceProto.RoleError.parseFrom(content(awaitEvent(collector, "RoleTrace")));
        assertEquals(7, role.getStep());
        assertEquals("hero", role.getCommonInfo().getRoleName());
        assertEquals("s1", role.getCommonInfo().getServerId());
        assertEquals("north", role.getCommonInfo().getServerName());
        assertEquals(3, role.getCommonInfo().getVipLevel());
        assertEquals("99", role.getCommonInfo().getRoleBalance());
        assertEquals("open-1", role.getCommonInfo().getExtra());
        // The text form of the proto uses the field names role_name and step.
        assertTrue(role.toString(), role.toString().contains("role_name: \"hero\"") && role.toString().contains("step: 7"));
    }

    @Test
    public void refusedEventIsPersistedAndRetriedWithItsCount() throws Exception {
        // A server with a different key refuses the APP_KEY signatures, which drives the event
        // into the retry queue.
        StubServer refusing = StubServer.start(0, "another-key");
        try {
            TraceReporter.init(context, config(refusing));
            File queue = new File(context.getFilesDir(), "rsEvent/event.config");
            // The queue file is written with a space after the colon, so the match must include
            // it.
            waitFor("a retried event", () -> read(queue).contains("\"retry_count\": 1"));
            assertTrue(read(queue).contains("DeviceTrace"));
            // The reporter is stopped before the queue is reloaded, so the file does not change
            // during the read.
            stopReporter();

            EventQueueStore reloaded = new EventQueueStore(context);
            assertEquals(1, reloaded.retrySize());
            // At least one, because more retries may have run before the stop.
            assertTrue(reloaded.pollRetryEvent().getRetryCount() >= 1);
        } finally {
            refusing.stop();
        }
    }

    @Test
    public void unreachableCollectorKeepsTheEventForRetry() throws Exception {
        // Port 1 on loopback normally has no listener, so the connection fails and the event is
        // kept for retry.
        TraceReporter.init(context, config(collector).setUpLoadURL("http://127.0.0.1:1/trace/collect"));
        File queue = new File(context.getFilesDir(), "rsEvent/event.config");
        waitFor("a retried event", () -> read(queue).contains("\"retry_count\": 1"));
        stopReporter();
        assertEquals(1, new EventQueueStore(context).retrySize());
    }

    @Test
    public void retryDropsEventsOlderThanThreeDaysOrRetried60Times() throws Exception {
        // No init runs here, so the static upload URL is set directly.
        ApiEndpoints.reportUrl = "http://127.0.0.1:" + collector.getPort() + "/trace/collect";
        long now = System.currentTimeMillis();
        File queue = new File(context.getFilesDir(), "rsEvent/event.config");
        queue.getParentFile().mkdirs();
        // The first record is three days plus one minute old with 0 retries; the second is fresh
        // with 60 retries. Both are expected to be dropped.
        Files.write(queue.toPath(), ("[" + record(now - 3L * 24 * 3600 * 1000 - 60000, 0) + ","
                + record(now, 60) + "]").getBytes());

        // Building the reporter starts its retry scheduler, which reads the queue file written
        // above.
        EventReporter reporter = new EventReporter(context);
        try {
            // Whitespace is stripped because the writer may pretty-print the empty list.
            waitFor("both events dropped", () -> read(queue).replaceAll("\\s", "").equals("[]"));
            // Dropped events must not be sent.
            assertTrue(collector.requests.isEmpty());
        } finally {
            ((ScheduledExecutorService) getField(reporter, "scheduler")).shutdownNow();
        }
    }

    @Test
    public void incompleteRecordsSendNothing() throws Exception {
        ApiEndpoints.reportUrl = "http://127.0.0.1:" + collector.getPort() + "/trace/collect";
        // A one-element array lets the anonymous callback record a call.
        final boolean[] called = {false};
        ReportCallback callback = new ReportCallback() {
            @Override
            public void onSuccess(String result) {
                called[0] = true;
            }

            @Override
            public void onFail(int code, String message) {
                called[0] = true;
            }
        };
        // Each record lacks fields its report call needs, and the last call passes null; no
        // callback or request may follow.
        TrackReporter.reportInit(context, new TraceRecord().setEvent("DeviceTrace").setDevice_node_info("x"), callback);
        TrackReporter.reportSdkRun(context, new TraceRecord().setEvent("ErrorTrace"), callback);
        TrackReporter.reportRoleSubmit(context, new TraceRecord().setRole_info("x"), callback);
        TrackReporter.reportRoleSubmit(context, null, callback);
        // The sleep gives any background send time to happen; waitFor with a true condition then
        // idles the looper once.
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertFalse(called[0]);
        assertTrue(collector.requests.isEmpty());
    }

    @Test
    public void signCoversTrimmedNonEmptyValuesInKeyOrder() {
        // Stores the ini's encrypted app key where ParamSigner reads it, standing in for what init
        // would save.
        PrefsStore.saveEncryptedConfig(context, SdkConfig.getInstance(context).getGameEncryptAppKey());
        HashMap params = new HashMap();
        // The padded value must be trimmed, and the empty one must be left out of the sign string.
        params.put("zone", "  north ");
        params.put("empty", "");
        TraceRecord record = new TraceRecord().setEvent("RoleTrace").setAppId("1001").setCchId("12");

        Map<String, String> signed = ParamSigner.buildParams(context, params, record, " body ");

        assertEquals("north", signed.get("zone"));
        assertEquals("body", signed.get("content"));
        // Keys are sorted, empty values skipped, pairs joined with &, APP_KEY appended, and the
        // MD5 is lowercased.
        String expected = "app_id=1001&cch_id=12&content=body&event=RoleTrace&nonce=" + signed.get("nonce")
                + "&ts=" + signed.get("ts") + "&version=1.0&zone=north&" + APP_KEY;
        assertEquals(EncryptUtils.encryptMD5ToString(expected).toLowerCase(), signed.get("sign"));
    }

    /**
     * Fills InitConfig from the ini values, with debug on and the upload URL pointing at the given
     * server.
     */
    private InitConfig config(StubServer server) {
        SdkConfig ini = SdkConfig.getInstance(context);
        return new InitConfig().setAppId(ini.getApp_id()).setCchId(ini.getCch_id())
                .setAppKey(ini.getGameEncryptAppKey()).setDebug(true).setHasGameSDK(true)
                .setDeviceId(DeviceIdProvider.getInstance().getDeviceId(context))
                .setUpLoadURL("http://127.0.0.1:" + server.getPort() + "/trace/collect");
    }

    private static Map<String, String> awaitEvent(StubServer server, String event) {
        // Waits until the stub has seen the event, then returns the first matching request's
        // parameters.
        waitFor(event, () -> server.calls("/trace/collect").stream().anyMatch(p -> event.equals(p.get("event"))));
        return server.calls("/trace/collect").stream().filter(p -> event.equals(p.get("event"))).findFirst().get();
    }

    private static byte[] content(Map<String, String> sent) {
        return DeviceInfo.removeHeader(EncodeUtils.base64Decode(sent.get("content")));
    }

    private static String signOf(Map<String, String> sent, String appKey) {
        // Walks the keys in sorted order, skipping sign and empty values, and ends each pair with
        // & before the key is appended.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(sent).entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return EncryptUtils.encryptMD5ToString(sb + appKey).toLowerCase();
    }

    private static String record(long time, int retryCount) {
        // Builds one queue entry in the file's JSON form, with time as a string and retry_count as
        // a number.
        return "{\"event\":\"RoleTrace\",\"role_info\":\"AQ==\",\"app_id\":\"1001\",\"cch_id\":\"12\",\"time\":\""
                + time + "\",\"retry_count\":" + retryCount + "}";
    }

    private static String read(File file) {
        try {
            // A missing or unreadable file reads as empty, so waitFor keeps polling instead of
            // failing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static Object getField(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, not at its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
