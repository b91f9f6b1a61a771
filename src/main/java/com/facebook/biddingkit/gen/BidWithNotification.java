package com.facebook.biddingkit.gen;

import com.facebook.biddingkit.bidders.Notifier;

/**
 * Bid that can be told which entry won the auction and which was displayed.
 */
public interface BidWithNotification extends Bid, Notifier {
}
