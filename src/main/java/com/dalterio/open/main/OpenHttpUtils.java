/*
 * HTTP GET client shared as one instance. get runs each request on a pool thread, reads the whole
 * body and then posts one callback to the main looper. That callback is onSuccess only for status
 * 200, and onFail for any other status or an exception. encode builds the query string from the
 * params map.
 */
package com.dalterio.open.main;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP GET off the main thread; the answer comes back on the main thread.
 */
public class OpenHttpUtils {

    private static OpenHttpUtils instance;

    /**
     * A cached pool: a thread for each concurrent request, with idle threads reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OpenCallBack {
        void onFail(int code, String msg);

        void onSuccess(String result);
    }

    public static synchronized OpenHttpUtils getInstance() {
        if (instance == null) {
            instance = new OpenHttpUtils();
        }
        return instance;
    }

    public void get(final String url, final HashMap<?, ?> params, final OpenCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when connecting or reading the status throws, so onFail gets -1 and the
                // exception text.
                int code = -1;
                String body;
                try {
                    // The "?" is added even when params give an empty string.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + encode(params)).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    code = conn.getResponseCode();
                    // Status 400 and above reads the error stream, which can be null; the loop
                    // checks for that.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    body = out.toString("UTF-8");
                    conn.disconnect();
                } catch (Exception e) {
                    // The exception text becomes the body, and code keeps whatever value it had
                    // reached.
                    body = e.toString();
                }
                final int resultCode = code;
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 200 counts as success; 201 or 204 go to onFail with the body.
                        if (resultCode == HttpURLConnection.HTTP_OK) {
                            callBack.onSuccess(result);
                        } else {
                            callBack.onFail(resultCode, result);
                        }
                    }
                });
            }
        });
    }

    private static String encode(HashMap<?, ?> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                // Null values drop the pair entirely. {a:"1 2", b:null} gives "a=1+2", in HashMap
                // iteration order.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
