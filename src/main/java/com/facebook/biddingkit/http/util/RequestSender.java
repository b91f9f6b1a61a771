/*
 * Posts a UTF-8 JSON body over HttpURLConnection on the caller's thread and wraps the status and
 * the whole answer body in an HttpResponse. post reads that body through read, which drains the
 * stream into memory.
 */
package com.facebook.biddingkit.http.util;

import androidx.annotation.Nullable;

import com.facebook.biddingkit.http.client.HttpResponse;
import com.facebook.biddingkit.logging.BkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends HTTP requests on the calling thread.
 */
public class RequestSender {
  private static final String TAG = "RequestSender";

  /**
   * Posts a JSON body. Gives the answer whatever its status, or null when the request failed.
   */
  @Nullable
  public static HttpResponse post(String url, int timeoutMs, String body) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      // Connecting and each read get timeoutMs apiece; the two limits are not shared.
      connection.setConnectTimeout(timeoutMs);
      connection.setReadTimeout(timeoutMs);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      int statusCode = connection.getResponseCode();
      // Below 400 the normal stream carries the body; for 400 and above only the error stream
      // does, and reading the normal one would throw instead.
      InputStream in = statusCode < HttpURLConnection.HTTP_BAD_REQUEST
          ? connection.getInputStream() : connection.getErrorStream();
      return new HttpResponse(statusCode, read(in));
    } catch (IOException e) {
      BkLog.e(TAG, "Request to " + url + " failed", e);
      return null;
    } finally {
      if (connection != null) {
        // Runs on success and on failure alike, releasing the connection.
        connection.disconnect();
      }
    }
  }

  private static String read(@Nullable InputStream in) throws IOException {
    // getErrorStream can give null when the server sent no body, and that becomes an empty string.
    if (in == null) {
      return "";
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    try (InputStream stream = in) {
      for (int n; (n = stream.read(buffer)) != -1; ) {
        bytes.write(buffer, 0, n);
      }
    }
    return bytes.toString("UTF-8");
  }
}
