/*
 * Listener that is handed an integer result code through onResult.
 */
package com.dalterio.framework.callback;

public interface RSPolicyResult {
    void onResult(int code);
}
