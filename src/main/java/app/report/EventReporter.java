/*
 * Sends TraceRecords through TrackReporter on two fixed-rate tasks. Every second one pending
 * record is taken from EventQueueStore and reported. Every three seconds one retry record is
 * taken, checked for age and attempt count, and reported again. A first report that fails, or
 * whose response lacks code 200, puts the record in the persisted retry queue; a failed retry also
 * increments the record's retry count. A record whose event name is not DeviceTrace, ErrorTrace or
 * RoleTrace is taken off the queue and never sent.
 */
package app.report;

import android.content.Context;

import com.dalterio.open.common.EncodeUtils;
import com.dalterio.open.common.TimeUtil;

import core.ReportCallback;

import app.crypto.AppLog;
import app.crypto.DeviceInfo;
import app.trace.DeviceTraceProto;
import app.trace.RoleTraceProto;
import app.trace.TraceRecord;
import app.trace.error.ErrorTraceProto;

import report.TrackReporter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 事件信息上报分发器：
 * 1：负责事件的队列管理（持久化）
 * 2：支持失败重试
 * 3：超过3天的事件丢弃
 */
public class EventReporter {
    /**
     * Passed to every TrackReporter call.
     */
    private Context context ;
    // 有序处理队列
    private final EventQueueStore store;
    
    /**
     * Has two threads, so a slow dispatch run need not hold up the retry task, and the reverse.
     */
    private ScheduledExecutorService scheduler;
    /**
     * 单例
     */
    private static EventReporter instance;
    
    /**
     * Loads the persisted retry queue through EventQueueStore, then starts both periodic tasks
     * with no initial delay.
     */
    public EventReporter(Context context) {
        this.context = context;
        store = new EventQueueStore(context);
        scheduler = Executors.newScheduledThreadPool(2);
        scheduleDispatch();
        scheduleRetry();
    }

    /**
     * Creates the shared instance on first use. The context is used only on that first call; later
     * calls return the existing instance whatever context they pass.
     */
    public synchronized static EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context);
        }
        return instance;
    }
    
    /**
     * 重试上报事件
     */
    private void retryNextEvent() {
        // Takes at most one record per run, and runs every 3 seconds.
        if (store.isRetryEmpty()) return;
        AppLog.debug("retry queue size: " + store.retrySize());
        TraceRecord traceRecord = store.pollRetryEvent();
        AppLog.debug( "retry event:" +traceRecord.getEvent() +
                    " count:" +traceRecord.getRetryCount() +
                    "  collect:" + traceRecord.toString());
        // getTime must hold milliseconds that parse as a long. A parse failure throws out of the
        // task, and an exception that escapes a scheduleAtFixedRate task stops all its later runs.
        long currentTime = TimeUtil.getCurrentServiceTime();
        long reportTime = Long.parseLong(traceRecord.getTime());
        // The limit is 3 * 24 * 3600 * 1000 = 259,200,000 ms, which is within int range. The
        // record has already been polled, so saving here removes it from the file, and it is not
        // added back.
        if (currentTime - reportTime > 3 * 24 * 3600 * 1000) {
            AppLog.debug("retry collect " + traceRecord.getEvent() + " report failed 超过 3天");
            //超过3天，丢弃事件，并落盘
            store.saveRetryQueue();
            return;
        }
        int retryCount = traceRecord.getRetryCount();
        // A record with 60 recorded retries is dropped in the same way. Counts rise in
        // retryReport's failure paths, not when a first report fails.
        if (retryCount >= 60) {
            AppLog.debug("retry collect " + traceRecord.getEvent() + " report failed after 60 retries");
            store.saveRetryQueue();
            return;
        }
        // Otherwise the record is sent again; its callbacks either re-queue it or save its
        // removal.
        retryReport(traceRecord);
    }

    private void scheduleRetry() {
        scheduler.scheduleAtFixedRate(this::retryNextEvent, 0, 3, TimeUnit.SECONDS); // 3s
    }

    private void scheduleDispatch() {
        scheduler.scheduleAtFixedRate(this::dispatchNextEvent, 0, 1, TimeUnit.SECONDS); // 1s
    }
    
    /**
     * The unlocked isPendingEmpty check avoids taking the store lock on idle ticks; the polled
     * record is still checked for null before reporting.
     */
    private void dispatchNextEvent() {
        if (store.isPendingEmpty()) return;
    
        // Locking the store orders this poll and report with enqueue and with saveRetryQueue,
        // which synchronize on the same object.
        synchronized (store) {
            TraceRecord traceRecord = store.pollPendingEvent();
            if (traceRecord != null) {
                report(traceRecord);
            }
        }
    }
    
    /**
     * Records wait here until the next 1-second dispatch run. Nothing is persisted, so pending
     * records are lost if the process ends before they are sent.
     */
    public void enqueue(TraceRecord traceRecord) {
        synchronized (store) {
            store.addPendingEvent(traceRecord);
        }
    }
    
    /**
     * 上报埋点
     *
     * @param traceRecord 待上报的事件
     */
    public void report(final TraceRecord traceRecord) {
        if (traceRecord == null) {
            return;
        }
        // There is no default branch, so any other event name is ignored, and the record, already
        // polled, is not retried.
        switch (traceRecord.getEvent()) {
            case "DeviceTrace":
                try {
                    // Decoding and parsing the payload here serve only logging; a failure is
                    // printed and the record is still reported.
                    DeviceTraceProto.DeviceError deviceError = DeviceTraceProto.DeviceError.parseFrom(DeviceInfo.removeHeader(EncodeUtils.base64Decode(traceRecord.getDeviceNodeInfo())));
                    AppLog.debug("init collect:" + deviceError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A response counts as success only when it is a JSON object with code 200. Any
                // other code re-queues the record for retry, which also writes the retry file. A
                // response that fails to parse is printed and the record is not re-queued.
                TrackReporter.reportInit(context, traceRecord, new ReportCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AppLog.debug("init collect " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                AppLog.debug("collect DeviceTrace report success!");
                            } else {
                                AppLog.error("event failed, need to add retry queue!");
                                store.addRetryEvent(traceRecord);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // A transport failure re-queues the record with its retry count unchanged.
                        store.addRetryEvent(traceRecord);
                    }
                });
                break;
            // ErrorTrace follows the same pattern, using the error payload and reportSdkRun.
            case "ErrorTrace":
                try {
                    AppLog.debug("error collect:" + ErrorTraceProto.parseFrom(DeviceInfo.removeHeader(EncodeUtils.base64Decode(traceRecord.getEventErrorInfo()))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TrackReporter.reportSdkRun(context, traceRecord, new ReportCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AppLog.debug("error collect " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                AppLog.debug("error: report success");
                            } else {
                                AppLog.error("event failed, need to add retry queue!");
                                store.addRetryEvent(traceRecord);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        store.addRetryEvent(traceRecord);
                    }
                });
                break;
            // RoleTrace follows the same pattern, using the role payload and reportRoleSubmit.
            case "RoleTrace":
                try {
                    RoleTraceProto.RoleError roleError = RoleTraceProto.RoleError.parseFrom(DeviceInfo.removeHeader(EncodeUtils.base64Decode(traceRecord.getRoleInfo())));
                    AppLog.debug("role report:" + roleError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TrackReporter.reportRoleSubmit(context, traceRecord, new ReportCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AppLog.debug("role collect " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                AppLog.debug("ErrorTrace report success!");
                            } else {
                                AppLog.error("event failed, need to add retry queue!");
                                store.addRetryEvent(traceRecord);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        store.addRetryEvent(traceRecord);
                    }
                });
                break;

        }

    }

    /**
     * Sends again a record taken from the retry queue. Unlike report, each failure increments the
     * retry count before re-queueing, which lets retryNextEvent drop the record after 60 attempts.
     * Each success saves the retry queue, so the polled record leaves the file.
     */
    public void retryReport(final TraceRecord traceRecord) {
        if (traceRecord == null) {
            return;
        }
        switch (traceRecord.getEvent()) {
            case "DeviceTrace":
                try {
                    DeviceTraceProto.DeviceError deviceError = DeviceTraceProto.DeviceError.parseFrom(DeviceInfo.removeHeader(EncodeUtils.base64Decode(traceRecord.getDeviceNodeInfo())));
                    AppLog.debug("init collect:" + deviceError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TrackReporter.reportInit(context,traceRecord, new ReportCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AppLog.debug("init collect " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Success is judged with DeviceInfo.optInt on code, rather than with
                            // has plus getInt as in report.
                            if (DeviceInfo.optInt(jsonObject, "code") != 200) {
                                AppLog.error("retry device collect failed,need to add retry queue!");
                                // Incrementing before addRetryEvent means the saved file carries
                                // the new count.
                                traceRecord.incrementRetryCount();
                                store.addRetryEvent(traceRecord);
                            }else {
                                // The record was polled before this resend, so saving now writes
                                // the queue without it.
                                store.saveRetryQueue(); 
                                AppLog.debug("retry collect " + traceRecord.getEvent() + " report success" );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        // A transport failure counts as an attempt too.
                        traceRecord.incrementRetryCount();
                        store.addRetryEvent(traceRecord);
                    }
                });
                break;
            // ErrorTrace uses the same flow through reportSdkRun, with the same count and save
            // steps.
            case "ErrorTrace":
                try {
                    AppLog.debug("error collect:" + ErrorTraceProto.parseFrom(DeviceInfo.removeHeader(EncodeUtils.base64Decode(traceRecord.getEventErrorInfo()))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TrackReporter.reportSdkRun(context, traceRecord, new ReportCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AppLog.debug("error collect " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (DeviceInfo.optInt(jsonObject, "code") != 200) {
                                AppLog.error("retry error collect failed,need to add retry queue!");
                                traceRecord.incrementRetryCount();
                                store.addRetryEvent(traceRecord);
                            }else {
                                store.saveRetryQueue();
                                AppLog.debug("retry collect " + traceRecord.getEvent() + " report success" );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        traceRecord.incrementRetryCount();
                        store.addRetryEvent(traceRecord);
                    }
                });
                break;
            // RoleTrace uses the same flow through reportRoleSubmit.
            case "RoleTrace":
                try {
                    RoleTraceProto.RoleError roleError = RoleTraceProto.RoleError.parseFrom(DeviceInfo.removeHeader(EncodeUtils.base64Decode(traceRecord.getRoleInfo())));
                    AppLog.debug("role report:" + roleError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                TrackReporter.reportRoleSubmit(context, traceRecord, new ReportCallback() {
                    @Override
                    public void onSuccess(String result) {
                        AppLog.debug("role collect " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (DeviceInfo.optInt(jsonObject, "code") != 200) {
                                AppLog.error("retry role collect failed,need to add retry queue!");
                                traceRecord.incrementRetryCount();
                                store.addRetryEvent(traceRecord);
                            }else {
                                store.saveRetryQueue();
                                AppLog.debug("retry collect " + traceRecord.getEvent() + " report success" );
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        traceRecord.incrementRetryCount();
                        store.addRetryEvent(traceRecord);
                    }
                });
                break;

        }

    }
}
