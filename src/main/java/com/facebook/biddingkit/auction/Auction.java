package com.facebook.biddingkit.auction;

import androidx.annotation.WorkerThread;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;

import java.util.ArrayList;
import java.util.List;

/**
 * An auction among the given bidders.
 */
public class Auction {
  private final List<Bidder> mBidders;
  private final AuctionConfig mAuctionConfig;

  public Auction(List<Bidder> bidders, AuctionConfig auctionConfig) {
    mBidders = bidders;
    mAuctionConfig = auctionConfig;
  }

  /**
   * Blocks for at most the auction timeout and gives the bids that are ready by then.
   */
  @WorkerThread
  public List<Bid> startAuction(String auctionId) {
    // AuctionRunner shuffles the list it is given, so it gets a copy.
    return AuctionRunner.getBids(auctionId, new ArrayList<>(mBidders), mAuctionConfig);
  }
}
