/*
 * Receives a report's result text, or a failure code and message.
 */
package core;

import org.json.JSONException;

public interface ReportCallback {
    void onSuccess(String result) throws JSONException;

    void onFail(int code, String message);
}
