/*
 * Starts a local bid server that prices two placements and initialises BiddingKit with that
 * server's configuration, so the bidders post their requests there. It then runs one auction over
 * a banner bidder and a rewarded bidder, and prints the request payload and every bid returned.
 * The server is stopped when the try block ends, whether or not the auction succeeds.
 */
package com.facebook.biddingkit.example;

import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionConfig;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.chartboost.ChartboostBid;
import com.facebook.biddingkit.chartboost.ChartboostBidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.ChartboostAdFormat;
import com.facebook.biddingkit.stubs.ChartboostBidServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs an auction between two Chartboost placements on the stand-in bid endpoint, with Robolectric
 * as the Android host: mvn -B test -Dtest=ChartboostAuctionExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChartboostAuctionExample {

  @Test
  public void runAuction() throws Exception {
    // Prices are in dollars CPM, so the bids printed below come out as 125.0 and 350.0 CPM cents.
    try (ChartboostBidServer server = new ChartboostBidServer(Map.of("banner-home", 1.25, "video-level-end", 3.5))) {
      BiddingKit.init(RuntimeEnvironment.getApplication(), server.getConfiguration());

      Bidder banner = bidder("banner-home", ChartboostAdFormat.BANNER);
      Bidder rewarded = bidder("video-level-end", ChartboostAdFormat.REWARDED);
      System.out.println("Bid request: " + ((ChartboostBidder) banner).getPayload("auction-1").toString(2));

      // Waits at most 2000 ms; a bidder that has not answered by then is left out of the returned
      // list.
      List<Bid> bids = new Auction(Arrays.asList(banner, rewarded), new AuctionConfig(2000)).startAuction("auction-1");
      for (Bid bid : bids) {
        System.out.println("Bid: " + bid.getPrice() + " CPM cents, markup " + ((ChartboostBid) bid).getPayload());
      }
    }
  }

  private static Bidder bidder(String placementId, ChartboostAdFormat adFormat) {
    return new ChartboostBidder.Builder("example-app", placementId, "example-publisher", "Example Publisher",
        adFormat, "https://example.com/app", new String[] {"IAB9"}, "1.0")
        .build();
  }
}
