package com.facebook.biddingkit.gen;

/**
 * A bid that one bidder made in an auction.
 */
public interface Bid {
  /**
   * The price in CPM cents.
   */
  double getPrice();
}
