/*
 * Adds to a named bidder a way to report its bid through a BidResponseCallback.
 */
package com.facebook.biddingkit.bidders;

public interface BidderWithNotifier extends Bidder {
  void retrieveBidWithNotificationCompleted(BidResponseCallback callback);
}
