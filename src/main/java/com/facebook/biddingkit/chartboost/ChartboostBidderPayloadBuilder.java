/*
 * Assembles the OpenRTB 2.5 bid request from a bidder's builder settings. The nested video,
 * impression, publisher, app and regulation objects are built first, then hung on one top-level
 * object keyed by the auction id. Boolean settings go out as 0 or 1 through toInt, except consent,
 * which is put as given. The single impression carries the placement id as tagid and the ad format
 * name in its ext.
 */
package com.facebook.biddingkit.chartboost;

import com.facebook.biddingkit.logging.BkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the OpenRTB 2.5 bid request that a Chartboost bidder posts.
 */
class ChartboostBidderPayloadBuilder {

    private static final String TAG = "ChartboostBidderPayloadBuilder";

    static JSONObject getPayload(ChartboostBidder.Builder bidderData, long startTimeMillis) {
        JSONObject payload = new JSONObject();
        try {
            JSONObject video = new JSONObject()
                    .put("minduration", bidderData.getMinVideoDuration())
                    .put("maxduration", bidderData.getMaxVideoDuration())
                    .put("skip", toInt(bidderData.getSkippable()));
            JSONObject imp = new JSONObject()
                    .put("id", bidderData.getImpressionId())
                    .put("tagid", bidderData.getPlacementId())
                    .put("displaymanagerver", bidderData.getDisplayManagerVersion())
                    .put("video", video)
                    .put("ext", new JSONObject().put("format", bidderData.getAdFormat()));
            JSONObject publisher = new JSONObject()
                    .put("id", bidderData.getPublisherId())
                    .put("name", bidderData.getPublisherName());
            JSONObject app = new JSONObject()
                    .put("id", bidderData.getAppId())
                    .put("storeurl", bidderData.getStoreUrl())
                    .put("cat", new JSONArray(bidderData.getCategories()))
                    .put("publisher", publisher);
            JSONObject regsExt = new JSONObject()
                    .put("gdpr", toInt(bidderData.getGdpr()))
                    .put("consent", bidderData.getConsent());
            payload.put("id", bidderData.getAuctionId())
                    .put("imp", new JSONArray().put(imp))
                    .put("app", app)
                    .put("device", new JSONObject().put("lmt", toInt(bidderData.getLmt())))
                    .put("regs", new JSONObject().put("coppa", toInt(bidderData.getCoppa())).put("ext", regsExt))
                    .put("test", toInt(bidderData.getTestMode()))
                    // The time left of the bidder's timeout.
                    .put("tmax", bidderData.getTimeoutMS() - (System.currentTimeMillis() - startTimeMillis));
        } catch (JSONException e) {
            // On a JSONException the error is logged and the object is still returned, holding
            // only the fields put before the failure.
            BkLog.e(TAG, "Failed to build the bid request", e);
        }
        return payload;
    }

    /**
     * Maps true to 1 and false to 0, the integer flags OpenRTB uses.
     */
    private static int toInt(boolean value) {
        return value ? 1 : 0;
    }
}
