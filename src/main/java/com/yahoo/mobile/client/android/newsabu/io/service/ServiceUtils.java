package com.yahoo.mobile.client.android.newsabu.io.service;

import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

/**
 * Utilities for service usage, such as exception handling.
 */
public class ServiceUtils {

  private ServiceUtils() {
    // No need to instantiate
  }

  /**
   * Returns false instead of throwing when the platform refuses the start, for example over
   * permissions or background-start limits.
   */
  public static boolean startServiceSafely(final Context context, final Intent intent) {
    try {
      context.startService(intent);
      return true;
    } catch (SecurityException | IllegalStateException e) {
      YCrashManager.logHandledException(e);
    }
    return false;
  }
}
