/*
 * Holds two in-memory FIFO queues of TraceRecord: pending records waiting for a first report, and
 * failed records waiting for a retry. Only the retry queue is persisted, as a JSON array in
 * event.config inside an rsEvent folder under the app's files directory. It is reloaded in the
 * constructor and rewritten whole on each addRetryEvent and saveRetryQueue. Polling removes a
 * record only in memory, so the file still lists it until the next save.
 */
package app.report;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import app.crypto.AppLog;
import app.trace.TraceRecord;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 上报队列存储类
 * 1、把待上报的事件放入待上报队列
 * 2、把失败的事件放入失败队列
 * 3、失败队列持久化到文件
 */
public class EventQueueStore {

    private Context context;
    //上报的队列新增、上报完成移除，不需要持久化
    private LinkedBlockingQueue<TraceRecord> pendingQueue;
    //上报失败的队列
    private LinkedBlockingQueue<TraceRecord> retryQueue;

    public EventQueueStore(Context context) {
        this.context = context;
        pendingQueue = new LinkedBlockingQueue<>();
        retryQueue = new LinkedBlockingQueue<>();
        // Runs after both queues exist and replaces retryQueue with the records read from disk, so
        // retries survive a restart.
        loadRetryQueue();
    }

    /**
     * Creates the folder if it is missing; returns null if creation or the path lookup throws.
     */
    private String getEventDirPath() {
        File file = new File(context.getFilesDir() + File.separator + "rsEvent");
        String path;
        try {
            if (!file.exists() && !file.isFile()) {
                file.mkdirs();
            }
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }
        return path;

    }

    /**
     * Creates an empty file on first use, so the first load reads zero characters and returns an
     * empty queue.
     */
    private File getConfigFile() {
        File file = new File(getEventDirPath() + File.separator + "event.config");
        try {
            if (!file.exists())
                file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;

    }

    private void loadRetryQueue() {
        retryQueue = loadQueue(getConfigFile().getAbsolutePath());

    }


    /**
     * 从文件中读取json并反序列化成事件队列
     *
     * @param filePath 队列文件路径
     * @return 事件队列
     */
    public static LinkedBlockingQueue<TraceRecord> loadQueue(String filePath) {
        // Lines are joined without separators before parsing. Entries for which fromJson returns
        // null are skipped. On an IO or JSON error, the records added before the error are kept
        // and returned.
        LinkedBlockingQueue<TraceRecord> queue = new LinkedBlockingQueue<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            if (content.length() == 0) {
                return queue;
            }
            AppLog.debug("重试队列内容：" + content.toString());
            JSONArray queueArray = new JSONArray(content.toString());
            for (int i = 0; i < queueArray.length(); i++) {
                TraceRecord traceRecord = TraceRecord.fromJson(queueArray.getJSONObject(i));
                if (traceRecord != null) {
                    queue.add(traceRecord);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return queue;
    }

    /**
     * 序列化json到文件队列中
     *
     * @param queue    事件队列
     * @param filePath 队列文件路径
     */
    private void saveQueue(LinkedBlockingQueue<TraceRecord> queue, String filePath) {
        JSONArray traceQueueArray = new JSONArray();
        for (TraceRecord element : queue) {
            traceQueueArray.put(TraceRecord.toJson(element));
        }
        AppLog.debug("写入队列：" + traceQueueArray.toString());
        // FileWriter truncates the file, so each save replaces it with the current queue contents,
        // indented by 4.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
            writer.write(traceQueueArray.toString(4));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public void addPendingEvent(TraceRecord record) {
        pendingQueue.add(record);
    }

    public void addRetryEvent(TraceRecord record) {
        retryQueue.add(record);
        saveRetryQueue();
    }

    public TraceRecord pollPendingEvent() {
        return pendingQueue.poll();
    }

    public TraceRecord pollRetryEvent() {
        return retryQueue.poll();
    }

    public int retrySize() {
        return retryQueue.size();
    }

    public boolean isPendingEmpty() {
        return pendingQueue.isEmpty();
    }

    public boolean isRetryEmpty() {
        return retryQueue.isEmpty();
    }

    /**
     * Synchronized on this store, which is the same monitor EventReporter locks around enqueue and
     * dispatch. Call it after polling a retry record that should not come back, so the file drops
     * that record too.
     */
    public synchronized void saveRetryQueue() {
        File file = getConfigFile();
        saveQueue(this.retryQueue, file.getAbsolutePath());
    }
}
