/*
 * Keeps one process-wide store of long values in a private SharedPreferences file. `getInstance`
 * creates it lazily, using double-checked locking on the class with a volatile field, so
 * concurrent first calls build a single instance.
 */
package com.quatador.mobile.ads.promotions.store

import android.content.Context
import android.content.SharedPreferences

class PromotionsSharedStore private constructor(context: Context) {
  private val preferences: SharedPreferences = context.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE)

  fun getLong(key: String?, defaultValue: Long): Long {
    return preferences.getLong(key, defaultValue)
  }

  fun setLong(key: String?, value: Long) {
    // `apply()` updates the in-memory values at once and writes to disk in the background, so a
    // `getLong` straight afterwards already sees the new value.
    preferences.edit().putLong(key, value).apply()
  }

  companion object {
    const val STORE_FILE_NAME = "promotions_global_settings"
    const val KEY_PROMOTION_LAST_SEEN_TIMESTAMP = "key_promotion_last_seen_timestamp"

    @Volatile
    private var instance: PromotionsSharedStore? = null

    /**
     * Only the first caller's Context is used to open the file; the Context passed on later calls
     * is ignored.
     */
    fun getInstance(context: Context): PromotionsSharedStore? {
      if (instance == null) {
        synchronized(PromotionsSharedStore::class.java) {
          if (instance == null) {
            instance = PromotionsSharedStore(context)
          }
        }
      }
      return instance
    }
  }
}
