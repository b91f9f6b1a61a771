/*
 * Checks BiddingKit's static setup: argument checking and first-call-wins in init, that logging
 * gets the device idfa and SDK version, and that the debug flag gates BkLog.d.
 */
package com.facebook.biddingkit.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionConfig;
import com.facebook.biddingkit.logging.BkLog;
import com.facebook.biddingkit.utils.MultiAsyncTaskExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BiddingKitTest {

  @Test
  public void initKeepsTheFirstCallAndSetsLoggingUpWithTheIdfa() throws Exception {
    // A null context is refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> BiddingKit.init(null, "{}"));

    Application app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), "advertising_id", "idfa-1");
    BiddingKit.init(app, "first");
    BiddingKit.init(app, "second");
    // The second init is ignored, so the configuration stays the first one.
    assertEquals("first", BiddingKit.getConfiguration());

    // Logging is set up on the general executor; a task queued after it runs once it is done.
    MultiAsyncTaskExecutor.GENERAL_EXECUTOR.submit(() -> { }).get();
    // An auction with no bidders still saves an event, and that event carries the idfa read from
    // the advertising_id secure setting stored above.
    new Auction(Collections.emptyList(), new AuctionConfig(100)).startAuction("auction-1");
    List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("BiddingKitEvent");
    JSONObject event = new JSONObject(events.get(events.size() - 1).msg);
    assertEquals("idfa-1", event.getString("idfa"));
    assertEquals(BiddingKitSdkVersion.BUILD, event.getString("sdk_version"));
  }

  @Test
  public void debugBuildShowsDebugLines() {
    // Setting the flag through BiddingKit reaches the one BkLog.d reads.
    BiddingKit.setDebugBuild(true);
    BkLog.d("BiddingKitTest", "shown");
    BiddingKit.setDebugBuild(false);
    BkLog.d("BiddingKitTest", "hidden");

    List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("BiddingKitTest");
    // Only the line logged while the debug build was set appears, at DEBUG level.
    assertEquals(1, lines.size());
    assertEquals("shown", lines.get(0).msg);
    assertEquals(Log.DEBUG, lines.get(0).type);
  }
}
