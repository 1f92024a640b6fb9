/*
 * Wraps the HTTP library's GET call and adapts its callback to ReportCallback.
 */
package report;

import android.text.TextUtils;

import com.dalterio.open.main.OpenHttpUtils;

import core.ReportCallback;

import java.util.HashMap;

import org.json.JSONException;

public abstract class HttpRequester {

    /**
     * A missing url or null params fail at once with code 0 and a message saying the request
     * parameters must not be empty, with no network call; callback must be non-null.
     */
    public static void sendGet(String url, HashMap params, final ReportCallback callback) {
        if (TextUtils.isEmpty(url) || params == null) {
            callback.onFail(0, "请求参数不能为空");
            return;
        }
        OpenHttpUtils.getInstance().get(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, "网络请求失败:" + msg);
            }

            @Override
            public void onSuccess(String resultStr) {
                // A JSONException thrown by the caller's onSuccess is printed and dropped, and
                // onFail is not called for it.
                try {
                    callback.onSuccess(resultStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
