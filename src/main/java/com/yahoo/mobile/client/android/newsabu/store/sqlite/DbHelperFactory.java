/*
 * Hands out one shared HomerunDBHelper for the current user name, closing the old helper and
 * replacing it when the name changes. Both methods lock on the class, so the helper and its name
 * change together.
 */
package com.yahoo.mobile.client.android.newsabu.store.sqlite;

import android.content.Context;
import android.util.Log;

import com.quatador.mobile.platform.phoenix.core.IAccount;

public class DbHelperFactory {

   private static final String TAG = "DbHelperFactory";
   private static HomerunDBHelper dbHelper;
   private static String dbHelperUsername;

   public static synchronized HomerunDBHelper getDbHelper(Context context, IAccount account) {
      String userName = account == null ? null : account.getUserName();
      return getDbHelper(context, userName);
   }

   public static synchronized HomerunDBHelper getDbHelper(Context context, String username) {
      // Examples: cached "a" with request "b" or null recreates; cached null with request null
      // reuses; cached null with request "a" recreates.
      if (dbHelper == null || (dbHelperUsername == null && username != null)
         || (dbHelperUsername != null && !dbHelperUsername.equals(username))) {
         Log.d(TAG, "Creating database. username=" + username);
         if (dbHelper != null) {
            Log.d(TAG, "Closing database. username=" + dbHelperUsername);
            // Closes the previous user's database before the new helper takes its place.
            dbHelper.close();
         }
         dbHelperUsername = username;
         dbHelper = new HomerunDBHelper(context, username);
      }
      return dbHelper;
   }
}
