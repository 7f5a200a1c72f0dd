/*
 * Checks connectivity through ConnectivityManager's active network. A null context or a missing
 * service gives false.
 */
package com.yahoo.canvass.stream.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * Gives the same result as isNetworkConnected.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = isNetworkConnected(context)

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        // The as? cast and the ?: together turn both a null context and a non-ConnectivityManager
        // service into false.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun isWifiConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = manager.activeNetworkInfo ?: return false
        // A connected network of another type, such as mobile, gives false.
        return info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
