package com.facebook.biddingkit.logging;

import android.util.Log;

/**
 * SDK log. Debug lines are written only while the debug build is set; errors always are.
 */
public class BkLog {
  public static void d(String tag, String message) {
    if (Logging.isDebugBuild()) {
      Log.d(tag, message);
    }
  }

  public static void e(String tag, String message, Throwable throwable) {
    Log.e(tag, message, throwable);
  }
}
