/*
 * Gates Android logging behind a static flag and tag. build() runs the private constructor, which
 * copies the builder's values into static fields shared by every caller. As a result, debug and
 * error stay silent until a Builder with setEnabled(true) has been built.
 */
package app.crypto;

import android.util.Log;

public class AppLog {
    private static boolean enabled = false;
    private static String tag = "AppEventLog";

    public static class Builder {
        private String tag = "AppEventLog";
        private boolean enabled = false;

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public AppLog build() {
            return new AppLog(this);
        }
    }

    private AppLog(Builder builder) {
        tag = builder.tag;
        enabled = builder.enabled;
    }

    public static void debug(String str) {
        if (enabled) {
            Log.d(tag, str);
        }
    }

    public static void error(String str) {
        if (enabled) {
            Log.e(tag, str);
        }
    }
}
