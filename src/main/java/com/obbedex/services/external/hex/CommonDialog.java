/*
 * Thin wrapper over AlertDialog.Builder that offers only a message, cancelability and a positive
 * button; each setter returns this for chaining.
 */
package com.obbedex.services.external.hex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's message dialog: a message and one confirm button.
 */
public class CommonDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /**
         * The button text is a string resource id, not a literal.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public AlertDialog show() {
            // Creates and shows the dialog in one step, returning it so the caller can dismiss it
            // later.
            return builder.show();
        }
    }
}
