package com.facebook.biddingkit.http.client;

/**
 * The status code and body of an HTTP answer.
 */
public class HttpResponse {
  private final int mStatusCode;
  private final String mBody;

  public HttpResponse(int statusCode, String body) {
    mStatusCode = statusCode;
    mBody = body;
  }

  public int getStatusCode() {
    return mStatusCode;
  }

  public String getBody() {
    return mBody;
  }
}
