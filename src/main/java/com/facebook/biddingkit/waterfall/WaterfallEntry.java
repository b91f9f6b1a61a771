package com.facebook.biddingkit.waterfall;

/**
 * The waterfall entry that a caller hands to a bidder when it notifies the displayed winner.
 */
public interface WaterfallEntry {
}
