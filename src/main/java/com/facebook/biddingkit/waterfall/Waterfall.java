package com.facebook.biddingkit.waterfall;

/**
 * The waterfall that a caller hands to a bidder when it notifies the auction winner.
 */
public interface Waterfall {
}
