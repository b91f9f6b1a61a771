/*
 * Holds process-wide SDK settings: the application context and configuration that init sets once,
 * plus a debug flag and a default timeout that other code reads, such as ChartboostBidder's
 * builder.
 */
package com.facebook.biddingkit.bridge;

import android.content.Context;

import com.facebook.biddingkit.logging.Logging;
import com.facebook.biddingkit.utils.MultiAsyncTaskExecutor;
import com.facebook.biddingkit.utils.Utils;

public class BiddingKit {
  static final int DEFAULT_TIMEOUT_MS = 10000;
  private static boolean initialized = false;
  private static boolean sDebugBuild = false;
  /**
   * ChartboostBidder.Builder copies this when it is created, so a later change only affects
   * builders made afterwards.
   */
  private static int sGlobalTimeoutMs = DEFAULT_TIMEOUT_MS;
  private static volatile Context sAppContext;
  private static volatile String sConfiguration;

  public static synchronized void init(final Context context) {
    init(context, "");
  }

  /**
   * Only the first call takes effect, and later calls do nothing, even with another configuration
   * or a null context. Logging setup runs later on the general executor and gets the context as
   * passed, not the application context.
   */
  public static synchronized void init(final Context context, final String configuration) {
    if (!initialized) {
      if (context == null) {
        throw new IllegalArgumentException("Missing Context");
      }
      sAppContext = context.getApplicationContext();
      initialized = true;
      sConfiguration = configuration;
      MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
        @Override
        public void run() {
          Logging.initialize(context, Utils.getIdfa(context), BiddingKitSdkVersion.BUILD, configuration);
        }
      });
    }
  }

  public static synchronized void setDebugBuild(boolean debugBuild) {
    sDebugBuild = debugBuild;
    Logging.setDebugBuild(debugBuild);
  }

  public static synchronized boolean isDebugBuild() {
    return sDebugBuild;
  }

  public static synchronized void setGlobalTimeoutMs(int timeoutMs) {
    sGlobalTimeoutMs = timeoutMs;
  }

  public static synchronized int getGlobalTimeoutMs() {
    return sGlobalTimeoutMs;
  }

  /**
   * Null until init has run.
   */
  public static Context getAppContext() {
    return sAppContext;
  }

  public static String getConfiguration() {
    return sConfiguration;
  }
}
