/*
 * The smallest bidder contract: a name, which the auction runner uses in its logs.
 */
package com.facebook.biddingkit.bidders;

public interface Bidder {
  String getBidderName();
}
