package com.norrator.platf;

import android.widget.Toast;

/**
 * Shows the copy-unsupported toast; post it to the UI thread, since 0 is Toast.LENGTH_SHORT.
 */
class UnsupportedCopyToast implements Runnable
 {
     final PlatMr outer$0;

     UnsupportedCopyToast(final PlatMr paramPlatMr)
     {
         this.outer$0 = paramPlatMr;
     }

     public void run()
     {
         Toast.makeText(PlatMr.GContext, "不支持复制文本信息功能", 0).show();
     }
 }
