/*
 * Runs Auction end to end under Robolectric and checks both its return value and the event it
 * writes to the log, read back through ShadowLog. A real ChartboostBidder talking to a local bid
 * server is mixed with TestBidder instances that sleep, return no bid or throw, covering the
 * timeout, early-finish and interrupt paths.
 */
package com.facebook.biddingkit.auction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.InternalAuctionBidderWithNotifier;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.chartboost.ChartboostBidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.ChartboostAdFormat;
import com.facebook.biddingkit.stubs.ChartboostBidServer;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AuctionTest {

  private static final int TIMEOUT_MS = 1000;

  @Test
  public void auctionReturnsTheBidsReadyByItsTimeoutAndSavesEachOutcome() throws Exception {
    // The server prices this placement at 2.0 dollars, which the bidder turns into 200.0 CPM
    // cents.
    try (ChartboostBidServer server = new ChartboostBidServer(Map.of("placement-priced", 2.0))) {
      BiddingKit.init(RuntimeEnvironment.getApplication(), server.getConfiguration());
      Bidder chartboost = new ChartboostBidder.Builder("app-1", "placement-priced", "publisher-1", "Publisher One",
          ChartboostAdFormat.BANNER, "https://store.example/app-1", new String[] {"IAB1"}, "9.1").build();
      // NO_BID returns null at once and SLOW sleeps 10000 ms, so only the real bidder can
      // contribute a bid.
      List<Bidder> bidders = Arrays.asList(chartboost, new TestBidder("NO_BID", 0, false),
          new TestBidder("SLOW", TIMEOUT_MS * 10, false));

      long start = System.currentTimeMillis();
      List<Bid> bids = new Auction(bidders, new AuctionConfig(TIMEOUT_MS)).startAuction("auction-1");
      long elapsed = System.currentTimeMillis() - start;

      assertEquals(1, bids.size());
      assertEquals(200.0, bids.get(0).getPrice(), 0.0001);
      // SLOW keeps the auction waiting until the 1000 ms timeout; staying under 2000 ms shows the
      // auction does not wait for SLOW to finish.
      assertTrue("took " + elapsed + "ms", elapsed >= TIMEOUT_MS && elapsed < TIMEOUT_MS * 2);

      JSONObject event = lastEvent();
      assertEquals("auction-1", event.getString("auction_id"));
      JSONObject results = event.getJSONObject("bidders");
      JSONObject success = results.getJSONObject(ChartboostBidder.NAME);
      assertEquals("success", success.getString("result"));
      assertEquals(200.0, success.getDouble("cpm_cents"), 0.0001);
      assertTrue(success.getLong("latency_ms") >= 0);
      // A null bid is recorded as an error with the message "No bid", and a bidder still running
      // at the deadline as a timeout.
      assertEquals("error", results.getJSONObject("NO_BID").getString("result"));
      assertEquals("No bid", results.getJSONObject("NO_BID").getString("error"));
      assertEquals("timeout", results.getJSONObject("SLOW").getString("result"));
    }
  }

  @Test
  public void auctionEndsOnceEveryBidderIsDoneEvenWhenOneThrowsOrIsNotAnAuctionBidder() throws Exception {
    // Unlike TestBidder, this lambda is not an InternalAuctionBidderWithNotifier and has no
    // requestBid; the test expects it logged with the error "No bid".
    Bidder notifierOnly = () -> "NOTIFIER_ONLY";
    List<Bidder> bidders = Arrays.asList(new TestBidder("THROWING", 0, true), notifierOnly);

    long start = System.currentTimeMillis();
    List<Bid> bids = new Auction(bidders, new AuctionConfig(TIMEOUT_MS)).startAuction("auction-2");
    long elapsed = System.currentTimeMillis() - start;

    assertTrue(bids.isEmpty());
    // With every bidder finished at once, the auction must return well before its timeout instead
    // of waiting it out.
    assertTrue("took " + elapsed + "ms", elapsed < TIMEOUT_MS);
    JSONObject results = lastEvent().getJSONObject("bidders");
    assertEquals("error", results.getJSONObject("THROWING").getString("result"));
    assertTrue(results.getJSONObject("THROWING").getString("error").contains("bidder broke"));
    assertEquals("No bid", results.getJSONObject("NOTIFIER_ONLY").getString("error"));
  }

  @Test
  public void interruptedAuctionKeepsTheInterruptAndTimesOutTheUnfinishedBidders() throws Exception {
    // Sets the interrupt flag on the test thread before the auction starts, so the auction's wait
    // is cut short.
    Thread.currentThread().interrupt();
    new Auction(Arrays.asList(new TestBidder("SLOW", TIMEOUT_MS * 10, false)), new AuctionConfig(TIMEOUT_MS))
        .startAuction("auction-3");

    // Thread.interrupted both checks that the auction kept the flag and clears it, so later tests
    // on this thread do not start interrupted.
    assertTrue(Thread.interrupted());
    assertEquals("timeout", lastEvent().getJSONObject("bidders").getJSONObject("SLOW").getString("result"));
  }

  private static JSONObject lastEvent() throws Exception {
    // BiddingKitEvent is the tag Logging writes events under; the last entry is the event of the
    // auction just run.
    List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("BiddingKitEvent");
    return new JSONObject(events.get(events.size() - 1).msg);
  }

  private static class TestBidder implements InternalAuctionBidderWithNotifier {
    private final String mName;
    private final long mDelayMs;
    private final boolean mThrows;

    TestBidder(String name, long delayMs, boolean throwsException) {
      mName = name;
      mDelayMs = delayMs;
      mThrows = throwsException;
    }

    @Override
    public Bid requestBid(String auctionId) {
      // An interrupt ends the sleep early and is set again on the thread, so an interrupted bidder
      // stops sleeping and still leaves the flag set.
      try {
        Thread.sleep(mDelayMs);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      if (mThrows) {
        throw new IllegalStateException("bidder broke");
      }
      // Null stands for no bid.
      return null;
    }

    @Override
    public JSONObject getPayload(String auctionId) {
      return new JSONObject();
    }

    @Override
    public void notifyBidderWinner(String impressionID, @Nullable Waterfall bidderEntry, String auctionId) {
    }

    @Override
    public void notifyDisplayWinner(String impressionID, @Nullable WaterfallEntry bidderEntry, String auctionId) {
    }

    @Override
    public String getBidderName() {
      return mName;
    }
  }
}
