package com.facebook.biddingkit.gen;

/**
 * The ad formats that a Chartboost placement serves.
 */
public enum ChartboostAdFormat {
  BANNER,
  INTERSTITIAL,
  REWARDED
}
