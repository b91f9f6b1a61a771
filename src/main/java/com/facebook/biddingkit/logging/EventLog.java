/*
 * Collects one auction's event as JSON: the auction id at the top, and under "bidders" one object
 * per bidder name that the add calls fill. saveEvent attaches the bidder objects and hands the
 * whole event to Logging, which adds device fields and writes it.
 */
package com.facebook.biddingkit.logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event of an auction: its id, and per bidder its result, price, latency and error.
 */
public class EventLog {
  private static final String TAG = "EventLog";
  private final JSONObject mEvent = new JSONObject();
  private final JSONObject mBidders = new JSONObject();

  public void addAuctionId(String auctionId) {
    put(mEvent, "auction_id", auctionId);
  }

  public void addCpmCentsData(String bidderName, double cpmCents) {
    put(bidder(bidderName), "cpm_cents", cpmCents);
  }

  public void addLatencyMs(String bidderName, long latencyMs) {
    put(bidder(bidderName), "latency_ms", latencyMs);
  }

  public void addResultData(String bidderName, String result) {
    put(bidder(bidderName), "result", result);
  }

  public void addError(String bidderName, String error) {
    put(bidder(bidderName), "error", error);
  }

  public void saveEvent() {
    put(mEvent, "bidders", mBidders);
    Logging.logEvent(mEvent);
  }

  private JSONObject bidder(String bidderName) {
    // Creates the bidder's object on first use, so later calls for the same name add to it instead
    // of replacing it.
    JSONObject bidder = mBidders.optJSONObject(bidderName);
    if (bidder == null) {
      bidder = new JSONObject();
      put(mBidders, bidderName, bidder);
    }
    return bidder;
  }

  private static void put(JSONObject object, String name, Object value) {
    try {
      object.put(name, value);
    } catch (JSONException e) {
      // A failed put is logged and skipped; the rest of the event is still saved.
      BkLog.e(TAG, "Failed to add " + name + " to an event", e);
    }
  }
}
