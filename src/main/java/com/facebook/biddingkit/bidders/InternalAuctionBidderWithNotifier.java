/*
 * Bidder contract the auction runner can query: it asks for a bid or a request payload and hears
 * about winners.
 */
package com.facebook.biddingkit.bidders;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import org.json.JSONObject;

public interface InternalAuctionBidderWithNotifier extends Bidder {
  /**
   * AuctionRunner calls this on an executor thread, and a null return means no bid.
   */
  Bid requestBid(String auctionId);

  JSONObject getPayload(String auctionId);

  void notifyBidderWinner(String impressionID, @Nullable Waterfall bidderEntry, String auctionId);

  void notifyDisplayWinner(String impressionID, @Nullable WaterfallEntry bidderEntry, String auctionId);

}
