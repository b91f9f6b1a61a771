package com.facebook.biddingkit.auction;

/**
 * Settings of an auction: how long it waits for the bidders, in milliseconds.
 */
public class AuctionConfig {
  private final int mTimeoutMs;

  public AuctionConfig(int timeoutMs) {
    mTimeoutMs = timeoutMs;
  }

  public int getTimeoutMs() {
    return mTimeoutMs;
  }
}
