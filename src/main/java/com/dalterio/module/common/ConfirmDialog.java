/*
 * Wraps an AlertDialog builder whose OK and Cancel buttons call the listener's onConfirm and
 * onCancel. setMessage returns this for chaining, and show builds a dialog from the builder and
 * shows it.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 确认 / 取消 对话框
 */
public class ConfirmDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog.Builder builder;

    public ConfirmDialog(Activity activity, final Listener listener) {
        // The dialog is not cancelable, so back and outside taps do not close it and only the two
        // buttons do. AlertDialog buttons dismiss the dialog after the listener runs.
        builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                });
    }

    public ConfirmDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public void show() {
        builder.show();
    }
}
