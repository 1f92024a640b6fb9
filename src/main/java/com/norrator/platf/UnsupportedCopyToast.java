package com.norrator.platf;

import android.widget.Toast;

/**
 * Shows the copy-unsupported toast; post it to the UI thread.
 */
class UnsupportedCopyToast implements Runnable
 {
     final PlatMr platMr;

     UnsupportedCopyToast(final PlatMr platMr)
     {
         this.platMr = platMr;
     }

     public void run()
     {
         Toast.makeText(PlatMr.GContext, "不支持复制文本信息功能", Toast.LENGTH_SHORT).show();
     }
 }
