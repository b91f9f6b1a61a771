/*
 * Looks both values up in Settings.Secure under fixed keys on each call.
 */
package com.facebook.biddingkit.utils;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.Nullable;

/**
 * Reads the advertising id and the limit-ad-tracking flag from the device's secure settings.
 */
public class Utils {
  private static final String ADVERTISING_ID = "advertising_id";
  private static final String LIMIT_AD_TRACKING = "limit_ad_tracking";

  @Nullable
  public static String getIdfa(Context context) {
    // Null when the setting is absent.
    return Settings.Secure.getString(context.getContentResolver(), ADVERTISING_ID);
  }

  public static boolean getLimitAdTrackingEnabled(Context context) {
    // An absent setting reads as 0, so tracking counts as not limited; only exactly 1 means
    // enabled.
    return Settings.Secure.getInt(context.getContentResolver(), LIMIT_AD_TRACKING, 0) == 1;
  }
}
