/*
 * Receives a bid result: either the bid with its notification or an error message.
 */
package com.facebook.biddingkit.bidders;

import com.facebook.biddingkit.gen.BidWithNotification;

public interface BidResponseCallback {
  void handleBidResponse(BidWithNotification bid);

  void handleBidResponseFailure(String error);
}
