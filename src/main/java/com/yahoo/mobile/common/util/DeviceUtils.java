/*
 * Reads two device facts: total RAM in whole megabytes, parsed from the kernel's memory info file,
 * and whether the system reports an active network that is connected.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device-specific utilities.
 */
public class DeviceUtils {

  /**
   * @return Total memory available on the device in MB or -1 if it could not be determined
   */
  public static int getTotalMemory() {
    int returnValue = -1;
    try {
      BufferedReader reader =
          new BufferedReader(new FileReader("/proc/meminfo"), 8 * 1024);
      String firstLine = reader.readLine();
      // The first line looks like "MemTotal: 2000000 kB", so splitting on whitespace puts the
      // number at index 1, and 2000000 / 1024 truncates to 1953 MB.
      String[] firstLineSplit = firstLine.split("\\s+");
      int totalMemoryKB = Integer.valueOf(firstLineSplit[1]);
      returnValue = totalMemoryKB / 1024;
      reader.close();
    } catch (IOException e) {
      returnValue = -1;
    }
    return returnValue;
  }
  
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE );
    NetworkInfo info = manager.getActiveNetworkInfo();
    // When there is no active network the info is null, which counts as not connected.
    if (info != null && info.isConnected()) {
      return true;
    } else {
      return false;
    }
  }
}
