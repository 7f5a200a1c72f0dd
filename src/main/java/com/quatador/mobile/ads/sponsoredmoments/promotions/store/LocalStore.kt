package com.quatador.mobile.ads.sponsoredmoments.promotions.store

import android.content.Context
import com.yahoo.mobile.client.share.logging.Log
import org.json.JSONObject
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader

/**
 * Class to handle promotions file related store tasks. Provides caching ability to
 * store most recent promotions data response on internal storage and
 * ability to retrieve it.
 *
 */
internal class LocalStore(val store: String) {

    /**
     * Stays null until init runs; before that, reads return null, writes do nothing and checks
     * return false.
     */
    private var context: Context? = null

    val configFileName: String
        get() = store + CONFIG_FILE_SUFFIX

    /**
     * Call Init
     *
     * @param context [Context] android application context
     */
    fun init(context: Context) {
        this.context = context
    }

    /**
     * Read the most recent promotions service response JSON, which should be cached on internal storage.
     * @return [String] JSON or null
     */
    @Synchronized
    fun readCachedData(): String? {
        var data: String? = null
        try {
            val fIs = context?.openFileInput(configFileName)
            // use accepts a null stream here: with no context, nothing is read and data stays
            // null.
            fIs.use {
                data = it?.let { stream -> InputStreamReader(stream, Charsets.UTF_8).readText() }
            }
        } catch (e: FileNotFoundException) {
            // A missing file, such as before the first store, is logged and yields null like any
            // other failure.
            Log.e(
                TAG,
                "Error in readCachedData: " + e.message
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error in readCachedData: " + e.message)
        }

        return data
    }

    /**
     * Saves the given JSON to internal storage.
     */
    @Synchronized
    fun storeObject(objectJson: JSONObject?) {

        // A null object leaves any existing cache in place rather than clearing it.
        if (objectJson == null) {
            return
        }

        try {
            context?.openFileOutput(configFileName, Context.MODE_PRIVATE)?.use {
                // Written as UTF-8, matching the charset readCachedData decodes with.
                it.write(objectJson.toString().toByteArray())
            }
        } catch (e: IOException) {
            Log.e(TAG, "Error in storeResponse: " + e.message)
        }
    }

    /**
     * Helper method to delete a file from internal storage.
     * @return [Boolean] True on success or false otherwise.
     */
    fun deleteFile(): Boolean {
        return deleteFile(configFileName)
    }

    @Synchronized
    fun deleteFile(fileName: String): Boolean {
        context?.apply {
            // Inside apply this resolves to Context.deleteFile, and the return leaves this method,
            // so the warning is logged only without a context.
            return deleteFile(fileName)
        }

        Log.w(TAG, "Failed to deleteFile: $fileName")
        return false
    }

    @Synchronized
    fun doesFileExist(fileName: String): Boolean {
        return context?.getFileStreamPath(fileName)?.exists()
            ?: false
    }

    companion object {

        val TAG = LocalStore::class.java.simpleName

        val CONFIG_FILE_SUFFIX = ".promotions"
    }
}
