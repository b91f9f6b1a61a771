/*
 * Runs one auction round: each bidder is asked for a bid on a shared executor, the caller waits up
 * to the auction timeout for all of them, then it collects whatever has finished. getBids shuffles
 * the bidders. getPendingBiddingRequestsMap submits one task per bidder and waits on a latch that
 * each task counts down. getBidsFromFuture reads every future, keeps the non-null bids and records
 * one result per bidder in a single event log. Bidders still running after the wait get 10 ms more
 * and are then cancelled and logged as timed out.
 */
package com.facebook.biddingkit.auction;

import android.annotation.SuppressLint;
import android.util.Pair;

import androidx.annotation.WorkerThread;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.InternalAuctionBidderWithNotifier;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.logging.BkLog;
import com.facebook.biddingkit.logging.EventLog;
import com.facebook.biddingkit.utils.MultiAsyncTaskExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class AuctionRunner {

  private static final String TAG = "AuctionRunner";

  /**
   * Returns the non-null bids in the map's iteration order, not the shuffled order. It blocks the
   * calling thread for up to the auction timeout plus about 10 ms per unfinished bidder. An empty
   * bidder list returns an empty list at once.
   */
  protected static List<Bid> getBids(String auctionId, List<Bidder> bidderList, AuctionConfig auctionConfig) {
    // Shuffles the caller's own list in place, so the order in which bidders reach the executor
    // changes from one auction to the next.
    Collections.shuffle(bidderList);

    HashMap<Bidder, Future<Pair<Bid, Long>>> bidderFutureMap =
        getPendingBiddingRequestsMap(bidderList, auctionId, auctionConfig);

    return getBidsFromFuture(bidderFutureMap, auctionId);
  }

  private static HashMap<Bidder, Future<Pair<Bid, Long>>> getPendingBiddingRequestsMap(final List<Bidder> bidderList, final String auctionId, final AuctionConfig auctionConfig) {
    final HashMap<Bidder, Future<Pair<Bid, Long>>> bidderFutureMap = new HashMap<>();

    // One count per list entry; with an empty list the count starts at zero and the wait below
    // returns at once.
    final CountDownLatch countDownLatch = new CountDownLatch(bidderList.size());

    for (final Bidder bidder : bidderList) {
      // Latency is measured inside the task, so time spent queued on the executor before the task
      // starts is not counted.
      Future<Pair<Bid, Long>> future = MultiAsyncTaskExecutor.SCHEDULED_EXECUTOR.submit(new Callable<Pair<Bid, Long>>() {
        @Override
        public Pair<Bid, Long> call() {
          long startTime = System.currentTimeMillis();
          try {
            if(bidder instanceof InternalAuctionBidderWithNotifier) {
              Bid bid = ((InternalAuctionBidderWithNotifier)bidder).requestBid(auctionId);
              return new Pair<>(bid, System.currentTimeMillis() - startTime);
            } else {
              // This runner cannot ask such a bidder for a bid, so it counts as giving none.
              return new Pair<>(null, System.currentTimeMillis() - startTime);
            }
          } finally {
            // Counts down only after the bid, an exception or no bid is known, so a released wait
            // sees this bidder's result ready.
            countDownLatch.countDown();
          }
        }
      });
      // Keyed by bidder, so a bidder that appears twice in the list keeps only its last future,
      // while the latch still counts both entries.
      bidderFutureMap.put(bidder, future);
    }

    try {
      // Blocks the calling thread for at most the auction timeout. An interrupt also ends the wait
      // and stays set for the caller. The auction then goes on with whatever has finished.
      countDownLatch.await(auctionConfig.getTimeoutMs(), TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      BkLog.d(TAG, "Auction ID: " + auctionId + " was interrupted while waiting for bids");
    }

    // Futures that have not finished are returned still running; getBidsFromFuture decides what
    // happens to them.
    return bidderFutureMap;
  }

  @SuppressLint("CatchGeneralException")
  @WorkerThread
  private static List<Bid> getBidsFromFuture(HashMap<Bidder, Future<Pair<Bid, Long>>> bidderFutureMap,
                                             String auctionId) {
    List<Bid> bidList = new LinkedList<>();
    // One event log gathers every bidder's result and is saved once after the loop.
    EventLog eventLog = new EventLog();

    for (Map.Entry<Bidder, Future<Pair<Bid, Long>>> entry : bidderFutureMap.entrySet()) {
      Bidder bidder = entry.getKey();
      Future<Pair<Bid, Long>> future = entry.getValue();
      try {
        // A future that finished before the latch was released returns at once; one still running
        // is given 10 ms before it counts as a timeout. An exception thrown by requestBid surfaces
        // here as an ExecutionException and falls to the last catch.
        Bid bid = future.get(10, TimeUnit.MILLISECONDS).first;
        if (bid != null) {
          bidList.add(bid);
          // This second get cannot block, since the first get already returned and the future is
          // done. The price goes into the log as CPM cents.
          addSuccessEventLog(eventLog, auctionId, bidder.getBidderName(), bid.getPrice(), future.get().second);
        } else {
          addErrorEventLog(eventLog, auctionId, bidder.getBidderName(), "No bid");
        }
      } catch (TimeoutException | InterruptedException e) {
        addTimeoutEventLog(eventLog, auctionId, bidder.getBidderName());
        // Asks the running task to stop by interrupting it; its result is never read after this
        // point.
        future.cancel(true);
        if (e instanceof InterruptedException) {
          // Keeps the caller's interrupt, so every bidder still running counts as timed out.
          Thread.currentThread().interrupt();
        }
      } catch (Exception e) {
        // Logs the exception's message as the bidder's error; for a failed bidder that is the
        // ExecutionException wrapping what requestBid threw.
        addExceptionEventLog(eventLog, auctionId, bidder.getBidderName(), e);
      }
    }

    // Saved even when no bid came back, so each auction writes one event.
    eventLog.saveEvent();
    return bidList;
  }

  protected static void addSuccessEventLog(EventLog eventLog,
                                           String auctionId,
                                           String bidderName,
                                           double cpmCents,
                                           long latency) {
    eventLog.addCpmCentsData(bidderName, cpmCents);
    eventLog.addLatencyMs(bidderName, latency);
    addExtraData(eventLog, auctionId, bidderName, "success");
    BkLog.d(TAG, bidderName + " succeeded to get a bid. CPM cents: " + cpmCents);
  }

  protected static void addTimeoutEventLog(EventLog eventLog,
                                           String auctionId,
                                           String bidderName) {
    addExtraData(eventLog, auctionId, bidderName, "timeout");
    BkLog.d(TAG, bidderName + " timed out while getting a bid.");
  }

  protected static void addErrorEventLog(EventLog eventLog,
                                         String auctionId,
                                         String bidderName,
                                         String error) {
    eventLog.addError(bidderName, error);
    addExtraData(eventLog, auctionId, bidderName, "error");
    BkLog.d(TAG, bidderName + " failed to get bid.");
  }

  protected static void addExceptionEventLog(EventLog eventLog,
                                             String auctionId,
                                             String bidderName,
                                             Exception e) {
    eventLog.addError(bidderName, e.getMessage());
    addExtraData(eventLog, auctionId, bidderName, "error");
    BkLog.e(TAG, bidderName + " failed to get bid. Got exception", e);
  }

  /**
   * Every outcome helper calls this, so each bidder's entry carries the auction id and one of
   * "success", "timeout" or "error".
   */
  protected static void addExtraData(EventLog eventLog,
                                     String auctionId,
                                     String bidderName,
                                     String result) {
    eventLog.addAuctionId(auctionId);
    eventLog.addResultData(bidderName, result);
  }
}
