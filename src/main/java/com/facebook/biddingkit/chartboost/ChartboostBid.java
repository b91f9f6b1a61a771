package com.facebook.biddingkit.chartboost;

import com.facebook.biddingkit.gen.Bid;

/**
 * A Chartboost bid: its price in CPM cents and the ad markup to display.
 */
public class ChartboostBid implements Bid {

    private final double mPriceCents;
    private final String mPayload;

    ChartboostBid(double priceCents, String payload) {
        mPriceCents = priceCents;
        mPayload = payload;
    }

    @Override
    public double getPrice() {
        return mPriceCents;
    }

    public String getPayload() {
        return mPayload;
    }
}
