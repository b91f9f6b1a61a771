package com.facebook.biddingkit.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Executors shared by the whole SDK.
 */
public class MultiAsyncTaskExecutor {
  private static final int SCHEDULED_POOL_SIZE = 10;

  /**
   * Runs the bidders of an auction, all at once, so it keeps several threads.
   */
  public static final ScheduledExecutorService SCHEDULED_EXECUTOR =
      Executors.newScheduledThreadPool(SCHEDULED_POOL_SIZE);

  /**
   * Runs background work such as setting logging up, one task after another.
   */
  public static final ExecutorService GENERAL_EXECUTOR = Executors.newSingleThreadExecutor();
}
