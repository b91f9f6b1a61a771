package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

/**
 * Notifies a bidder about the winner after the bidding.
 */
public interface Notifier {
  /**
   * Notifies the bidder about the auction winner.
   * @param entry - The winning entry.
   */
  void notifyBidderWinner(String impressionId, Waterfall entry);

  /**
   * Notifies the bidder about the displayed winner.
   * @param entry
   */
  void notifyDisplayWinner(String impressionId, WaterfallEntry entry);
}
