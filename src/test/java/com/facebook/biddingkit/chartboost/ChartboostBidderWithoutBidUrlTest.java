/*
 * Inits with a chartboost object that has no bid_url, so ChartboostConfig keeps a null URL, and
 * expects requestBid to give no bid rather than fail.
 */
package com.facebook.biddingkit.chartboost;

import static org.junit.Assert.assertNull;

import com.facebook.biddingkit.bridge.BiddingKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartboostBidderWithoutBidUrlTest {

  @Test
  public void requestBidWithoutBidUrlGivesNoBid() {
    BiddingKit.init(RuntimeEnvironment.getApplication(), "{\"chartboost\":{}}");
    assertNull(((ChartboostBidder) ChartboostBidderTest.builder("placement-priced").build()).requestBid("auction-1"));
  }
}
