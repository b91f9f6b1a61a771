/*
 * Tests ChartboostBidder against one local bid server shared by the whole class, which prices only
 * placement-priced, at 1.5 dollars. init runs before each test with that server's configuration.
 * Covers the request payload field by field, how the global timeout reaches builders, and what
 * requestBid gives for a priced and an unpriced placement.
 */
package com.facebook.biddingkit.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.gen.ChartboostAdFormat;
import com.facebook.biddingkit.stubs.ChartboostBidServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChartboostBidderTest {

  private static ChartboostBidServer sServer;

  @BeforeClass
  public static void startServer() throws Exception {
    sServer = new ChartboostBidServer(Map.of("placement-priced", 1.5));
  }

  @AfterClass
  public static void stopServer() {
    sServer.close();
  }

  @Before
  public void init() {
    BiddingKit.init(RuntimeEnvironment.getApplication(), sServer.getConfiguration());
  }

  /**
   * Package-private so ChartboostBidderWithoutBidUrlTest builds the same bidder; only the
   * placement id varies.
   */
  static ChartboostBidder.Builder builder(String placementId) {
    return new ChartboostBidder.Builder("app-1", placementId, "publisher-1", "Publisher One",
        ChartboostAdFormat.REWARDED, "https://store.example/app-1", new String[] {"IAB1", "IAB9"}, "9.1");
  }

  @Test
  public void payloadCarriesTheAuctionIdAndEveryBuilderSetting() throws Exception {
    ChartboostBidder bidder = (ChartboostBidder) builder("placement-priced")
        .setTestMode(true).setTimeoutMs(700).setCoppa(true).setConsent(false).setGdpr(true)
        .setSkippable(false).setMinVideoDuration(6).setMaxVideoDuration(60).build();
    JSONObject payload = bidder.getPayload("auction-7");

    assertEquals("auction-7", payload.getString("id"));
    JSONObject imp = payload.getJSONArray("imp").getJSONObject(0);
    assertEquals("FB Ad Impression", imp.getString("id"));
    assertEquals("placement-priced", imp.getString("tagid"));
    assertEquals("9.1", imp.getString("displaymanagerver"));
    assertEquals("REWARDED", imp.getJSONObject("ext").getString("format"));
    JSONObject video = imp.getJSONObject("video");
    assertEquals(6, video.getInt("minduration"));
    assertEquals(60, video.getInt("maxduration"));
    assertEquals(0, video.getInt("skip"));
    JSONObject app = payload.getJSONObject("app");
    assertEquals("app-1", app.getString("id"));
    assertEquals("https://store.example/app-1", app.getString("storeurl"));
    assertEquals("[\"IAB1\",\"IAB9\"]", app.getJSONArray("cat").toString());
    assertEquals("publisher-1", app.getJSONObject("publisher").getString("id"));
    assertEquals("Publisher One", app.getJSONObject("publisher").getString("name"));
    // Booleans go out as 1 or 0, but consent stays a JSON boolean.
    assertEquals(1, payload.getJSONObject("regs").getInt("coppa"));
    assertEquals(1, payload.getJSONObject("regs").getJSONObject("ext").getInt("gdpr"));
    assertEquals(false, payload.getJSONObject("regs").getJSONObject("ext").getBoolean("consent"));
    assertEquals(1, payload.getInt("test"));
    // tmax is what is left of the 700 ms timeout when the payload was built, so it is positive and
    // at most 700.
    assertTrue(payload.getInt("tmax") > 0 && payload.getInt("tmax") <= 700);
    assertEquals(0, payload.getJSONObject("device").getInt("lmt"));

    // Limit ad tracking is turned on after the bidder was built, and the next payload still shows
    // lmt 1, so the flag is read per payload.
    Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "limit_ad_tracking", 1);
    assertEquals(1, bidder.getPayload("auction-8").getJSONObject("device").getInt("lmt"));
  }

  @Test
  public void globalTimeoutReachesBuildersCreatedAfterIt() throws Exception {
    ChartboostBidder.Builder before = builder("placement-priced");
    // The global timeout is taken when a Builder is constructed: after picks up 1234, before keeps
    // the earlier value, and the reset to 10000 leaves after unchanged.
    BiddingKit.setGlobalTimeoutMs(1234);
    ChartboostBidder.Builder after = builder("placement-priced");
    BiddingKit.setGlobalTimeoutMs(10000);

    int tmax = ((ChartboostBidder) after.build()).getPayload("auction-1").getInt("tmax");
    assertTrue(tmax > 0 && tmax <= 1234);
    // The test expects the earlier global timeout to exceed 1234 by more than the time spent, so
    // before's tmax stays above 1234.
    assertTrue(((ChartboostBidder) before.build()).getPayload("auction-1").getInt("tmax") > 1234);
  }

  @Test
  public void requestBidGivesThePlacementPriceInCentsAndItsMarkup() {
    ChartboostBid bid = (ChartboostBid) ((ChartboostBidder) builder("placement-priced").build()).requestBid("auction-1");
    // 1.5 dollars CPM times 100 gives 150.0 cents, and the server's markup names the placement.
    assertEquals(150.0, bid.getPrice(), 0.0001);
    assertTrue(bid.getPayload().contains("placement-priced"));

    // The server answers 204 for an unpriced placement, and any status but 200 comes back as a
    // null bid.
    assertNull(((ChartboostBidder) builder("placement-unpriced").build()).requestBid("auction-2"));
  }
}
