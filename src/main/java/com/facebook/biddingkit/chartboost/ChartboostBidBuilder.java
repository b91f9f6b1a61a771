package com.facebook.biddingkit.chartboost;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.http.client.HttpResponse;
import com.facebook.biddingkit.logging.BkLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Turns the answer to a bid request, in OpenRTB 2.5 form, into a bid.
 */
class ChartboostBidBuilder {

    private static final String TAG = "ChartboostBidBuilder";

    /**
     * Gives null when there is no bid: no answer, a status other than 200, or a body with no bid.
     */
    @Nullable
    static ChartboostBid get(@Nullable HttpResponse httpResponse, long startTimeMillis) {
        BkLog.d(TAG, "Bid request took " + (System.currentTimeMillis() - startTimeMillis) + "ms");
        if (httpResponse == null || httpResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
            BkLog.d(TAG, "No bid: " + (httpResponse == null ? "no answer" : "status " + httpResponse.getStatusCode()));
            return null;
        }
        try {
            JSONObject bid = new JSONObject(httpResponse.getBody())
                    .getJSONArray("seatbid").getJSONObject(0)
                    .getJSONArray("bid").getJSONObject(0);
            // The price comes in dollars CPM.
            return new ChartboostBid(bid.getDouble("price") * 100, bid.getString("adm"));
        } catch (JSONException e) {
            BkLog.e(TAG, "No bid in the answer", e);
            return null;
        }
    }
}
