/*
 * Reads the bid URL out of the configuration once, at construction, and keeps it for getBidUrl.
 */
package com.facebook.biddingkit.chartboost;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.logging.BkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Chartboost part of the configuration string given to BiddingKit.init, a JSON object:
 * {"chartboost":{"bid_url":"..."}}.
 */
class ChartboostConfig {

    private static final String TAG = "ChartboostConfig";

    @Nullable
    private final String mBidUrl;

    ChartboostConfig(String configuration) {
        String bidUrl = null;
        // Unparsable JSON, a missing chartboost object or a missing bid_url all land in the catch,
        // which logs and leaves the URL null.
        try {
            bidUrl = new JSONObject(configuration).getJSONObject("chartboost").getString("bid_url");
        } catch (JSONException e) {
            BkLog.e(TAG, "The configuration has no Chartboost bid URL", e);
        }
        mBidUrl = bidUrl;
    }

    @Nullable
    String getBidUrl() {
        return mBidUrl;
    }
}
