package com.facebook.biddingkit.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the Chartboost bid endpoint, an ad service that is not rebuilt here. It is a small
 * HTTP server on 127.0.0.1, on a port chosen when it starts, with a price in dollars CPM per
 * placement id. To an OpenRTB bid request it answers 200 with a bid for its first impression at
 * that placement's price, 204 for a placement it has no price for, and 400 for a body that is no
 * bid request. Tests and the example use it; the library does not.
 */
public class ChartboostBidServer implements AutoCloseable {
  private final Map<String, Double> mPricesByPlacement;
  private final HttpServer mServer;

  public ChartboostBidServer(Map<String, Double> pricesByPlacement) throws IOException {
    mPricesByPlacement = pricesByPlacement;
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    mServer.createContext("/bid", this::handle);
    mServer.start();
  }

  /**
   * The configuration string for BiddingKit.init that points Chartboost bidders at this server.
   */
  public String getConfiguration() {
    String bidUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/bid";
    return "{\"chartboost\":{\"bid_url\":\"" + bidUrl + "\"}}";
  }

  private void handle(HttpExchange exchange) throws IOException {
    int status;
    String answer = "";
    try (InputStream in = exchange.getRequestBody()) {
      JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
      String placementId = imp.getString("tagid");
      Double price = mPricesByPlacement.get(placementId);
      if (price == null) {
        status = HttpURLConnection.HTTP_NO_CONTENT;
      } else {
        JSONObject bid = new JSONObject()
            .put("impid", imp.getString("id"))
            .put("price", price)
            .put("adm", "<ad placement=\"" + placementId + "\"/>");
        JSONObject seatBid = new JSONObject().put("bid", new JSONArray().put(bid));
        answer = new JSONObject().put("id", request.optString("id"))
            .put("seatbid", new JSONArray().put(seatBid)).toString();
        status = HttpURLConnection.HTTP_OK;
      }
    } catch (JSONException e) {
      status = HttpURLConnection.HTTP_BAD_REQUEST;
    }
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  @Override
  public void close() {
    mServer.stop(0);
  }
}
