/*
 * Login listener: onSuccess gets a Bundle of details, and onFail gets an error text.
 */
package com.dalterio.framework.callback;

import android.os.Bundle;

public interface RSCLoginCallback {
    void onSuccess(Bundle info);

    void onFail(String error);
}
