/*
 * Holds the SDK build string that BiddingKit.init passes to logging setup.
 */
package com.facebook.biddingkit.bridge;

public class BiddingKitSdkVersion {
  public static final String BUILD = "3.0.0";
}
