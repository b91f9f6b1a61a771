/*
 * Holds process-wide state in volatile statics, so any thread sees the latest idfa, SDK version
 * and debug flag. initialize stores the first two, and logEvent stamps them onto each event before
 * writing it as one info line under the BiddingKitEvent tag.
 */
package com.facebook.biddingkit.logging;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps what every event carries and writes the events, one JSON line each, to the Android log.
 */
public class Logging {
  private static final String TAG = "BiddingKitEvent";
  /**
   * Off until setDebugBuild(true); BkLog.d checks it on every call.
   */
  private static volatile boolean sDebugBuild = false;
  private static volatile String sIdfa;
  private static volatile String sSdkVersion;

  public static void initialize(Context context, @Nullable String idfa, String sdkVersion, String configuration) {
    sIdfa = idfa;
    sSdkVersion = sdkVersion;
  }

  public static void setDebugBuild(boolean debugBuild) {
    sDebugBuild = debugBuild;
  }

  static boolean isDebugBuild() {
    return sDebugBuild;
  }

  static void logEvent(JSONObject event) {
    try {
      event.put("idfa", sIdfa);
      event.put("sdk_version", sSdkVersion);
    } catch (JSONException e) {
      BkLog.e(TAG, "Failed to add the device data to an event", e);
    }
    Log.i(TAG, event.toString());
  }
}
