/*
 * Requests one bid from Chartboost per call: requestBid builds a JSON request from the Builder's
 * settings, posts it to the bid URL from the SDK configuration with the Builder's timeout, and
 * turns the HTTP response into a Bid. The Builder collects publisher, placement, format, privacy
 * and video settings. build() hands that same Builder object to the bidder, which keeps it and
 * reads from it on every request. Each request first writes its auction id onto the Builder before
 * the payload is built. Both winner callbacks do nothing.
 */
package com.facebook.biddingkit.chartboost;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.bidders.InternalAuctionBidderWithNotifier;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.ChartboostAdFormat;
import com.facebook.biddingkit.http.client.HttpResponse;
import com.facebook.biddingkit.http.util.RequestSender;
import com.facebook.biddingkit.utils.Utils;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;

import org.json.JSONObject;

/**
 * Bidder that requests bids from Chartboost.
 * It is built with publisher settings and posts a bid request payload to the configured bid URL.
 */
public class ChartboostBidder implements InternalAuctionBidderWithNotifier {

    private static final String TAG = "ChartboostBidder";

    public static String NAME = "CHARTBOOST_BIDDER";

    /**
     * Built once in the constructor from the SDK configuration at that moment; it supplies the bid
     * URL for every request.
     */
    private final ChartboostConfig mConfiguration;
    /**
     * The same Builder that build() was called on, not a copy, so setters called on it after
     * build() change later requests.
     */
    protected final Builder mBidderData;

    public static class Builder {

        /**
         * Read from the SDK's global timeout when the Builder is created; setTimeoutMs overrides
         * it for this bidder's HTTP request.
         */
        private int mTimeoutMs = BiddingKit.getGlobalTimeoutMs();
        static protected final String IMPRESSION_ID = "FB Ad Impression";
        private String mAppId;
        private String mPlacementId;
        private ChartboostAdFormat mAdFormat;
        private boolean mTestMode;
        private boolean mCoppa;
        private String mAuctionId;
        private boolean mSkippable;
        private boolean mConsent;
        private boolean mGdpr;
        private String mStoreUrl;
        private String[] mCategories;
        private String mPublisherName;
        private String mPublisherId;
        private final String mDisplayManagerVersion;
        /**
         * Default video length bounds are 5 to 30; each setter below stores its value as given.
         */
        private int mMinVideoDuration = 5;
        private int mMaxVideoDuration = 30;

        public Builder(String appId, String placementId, String publisherId, String publisherName,
        ChartboostAdFormat adFormat,
                String storeUrl,
                String[] categories, String displayManagerVersion) {
            // Defaults: skippable and consent on, GDPR off; test mode and COPPA stay false until
            // their setters are called. The categories array is stored as passed in.
            mSkippable = true;
            mConsent = true;
            mGdpr = false;
            mAppId = appId;
            mPlacementId = placementId;
            mAdFormat = adFormat;
            mStoreUrl = storeUrl;
            mPublisherId = publisherId;
            mCategories = categories;
            mPublisherName = publisherName;
            mDisplayManagerVersion = displayManagerVersion;
        }

        public Builder setTestMode(boolean testMode) {
            mTestMode = testMode;
            return this;
        }

        /**
         * Maximum timeout for this particular bid request
         */

        public Builder setTimeoutMs(int timeout) {
            mTimeoutMs = timeout;
            return this;
        }

        public Builder setCoppa(boolean coppa) {
            mCoppa = coppa;
            return this;
        }

        public Builder setConsent(boolean consent) {
            mConsent = consent;
            return this;
        }

        public Builder setGdpr(boolean gdpr) {
            mGdpr = gdpr;
            return this;
        }

        public Builder setSkippable(boolean skippable) {
            mSkippable = skippable;
            return this;
        }

        public Builder setMinVideoDuration(int minVideoDuration) {
            mMinVideoDuration = minVideoDuration;
            return this;
        }

        protected int getMinVideoDuration() {
            return mMinVideoDuration;
        }

        public Builder setMaxVideoDuration(int maxVideoDuration) {
            mMaxVideoDuration = maxVideoDuration;
            return this;
        }

        protected int getMaxVideoDuration() {
            return mMaxVideoDuration;
        }

        /**
         * Protected and called by the bidder on each request, overwriting the id left by the
         * previous request.
         */
        protected Builder setAuctionId(String auctionId) {
            mAuctionId = auctionId;
            return this;
        }

        protected boolean getSkippable() {
            return mSkippable;
        }

        protected boolean getConsent() {
            return mConsent;
        }

        protected boolean getGdpr() {
            return mGdpr;
        }

        protected String getAppId() {
            return mAppId;
        }

        protected String getPlacementId() {
            return mPlacementId;
        }

        @Nullable
        protected ChartboostAdFormat getAdFormat() {
            return mAdFormat;
        }

        /**
         * Not stored; reads the limit-ad-tracking setting from the app context each time it is
         * called.
         */
        protected boolean getLmt() {
            return Utils.getLimitAdTrackingEnabled(BiddingKit.getAppContext());
        }

        protected boolean getTestMode() {
            return mTestMode;
        }

        protected boolean getCoppa() {
            return mCoppa;
        }

        protected String getPublisherId() {
            return mPublisherId;
        }

        /**
         * Every request uses the same fixed impression id.
         */
        protected String getImpressionId() {
            return IMPRESSION_ID;
        }

        protected int getTimeoutMS() {
            return mTimeoutMs;
        }

        protected String getAuctionId() {
            return mAuctionId;
        }

        protected String getStoreUrl() {
            return mStoreUrl;
        }

        protected String[] getCategories() {
            return mCategories;
        }

        protected String getPublisherName() {
            return mPublisherName;
        }

        protected String getDisplayManagerVersion() {
            return mDisplayManagerVersion;
        }

        /**
         * Each call makes a new bidder sharing this Builder, so bidders built from one Builder see
         * each other's setter changes and auction ids.
         */
        public Bidder build() {
            return new ChartboostBidder(this);
        }
    }

    public ChartboostBidder(Builder dataBuilder) {
        mBidderData = dataBuilder;
        mConfiguration = new ChartboostConfig(BiddingKit.getConfiguration());
    }

    // Winner notifications are not sent for this bidder.
    @Override
    public void notifyBidderWinner(String impressionId, @Nullable Waterfall winnerEntry, String auctionId) {

    }

    @Override
    public void notifyDisplayWinner(String impressionId, @Nullable WaterfallEntry winnerEntry, String auctionId) {

    }

    /**
     * Uses the current time as the request start; requestBid instead passes its own start time so
     * payload and bid share it.
     */
    public JSONObject getPayload(String auctionID) {
        return getPayload(auctionID, System.currentTimeMillis());
    }

    private JSONObject getPayload(String auctionID, long startTimeMillis) {
        // Comes before the payload is built, so the Builder handed to the payload builder carries
        // this auction's id.
        mBidderData.setAuctionId(auctionID);
        return ChartboostBidderPayloadBuilder.getPayload(mBidderData, startTimeMillis);
    }

    public Bid requestBid(String auctionID) {
        // Taken once and passed to both the payload and ChartboostBidBuilder, so both use one
        // start point for this request.
        long startTimeMillis = System.currentTimeMillis();
        // Runs on the calling thread; AuctionRunner calls requestBid from an executor task and
        // stops waiting after the auction timeout, which is separate from this HTTP timeout.
        HttpResponse httpResponse = RequestSender.post(mConfiguration.getBidUrl(), mBidderData.getTimeoutMS(), getPayload(auctionID, startTimeMillis).toString());
        return ChartboostBidBuilder.get(httpResponse, startTimeMillis);
    }

    /**
     * The fixed name AuctionRunner uses as the key for this bidder's latency, price and result in
     * the event log.
     */
    public String getBidderName() {
        return NAME;
    }
}
