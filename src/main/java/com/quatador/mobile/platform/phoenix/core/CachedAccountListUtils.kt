/*
 * Converts a list of CachedAccount to and from a JSON string shaped as {"AccountList":[...]}. The
 * guid, id token and device secret are each encrypted through EncryptionService with
 * AES/GCM/NoPadding, and the two flags are stored as plain booleans. serialize and deserialize
 * must agree on key names and cipher spec, so a change to one needs the same change in the other.
 * Some key failures are logged to AnalyticsTracker and give an empty result instead of an
 * exception.
 */
package com.quatador.mobile.platform.phoenix.core

import android.os.Build
import androidx.annotation.RequiresApi
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.UnrecoverableKeyException
import org.json.JSONArray
import org.json.JSONObject

@RequiresApi(Build.VERSION_CODES.O)
class CachedAccountListUtils {
    companion object {

        /**
         * Serialize the accounts into a JSON string, encrypting the guid, id token and device secret.
         * Returns an empty string if encryption fails.
         */
        @JvmStatic
        fun serialize(listOfAccounts: List<CachedAccount>): String {
            val jsonObject = JSONObject()
            // Stays empty unless every account is encrypted and the JSON is built, so a key
            // failure on any one account discards the whole list.
            var accountList = ""

            try {
                val accountListJsonArray = JSONArray()

                for (account in listOfAccounts) {
                    val accountJsonObject = JSONObject()
                    accountJsonObject.put("AccountGUID", EncryptionService.encryptString(account.guid, "AES/GCM/NoPadding"))
                    accountJsonObject.put("AccountIdToken", EncryptionService.encryptString(account.idToken, "AES/GCM/NoPadding"))
                    accountJsonObject.put("AccountDeviceSecret", EncryptionService.encryptString(account.deviceSecret, "AES/GCM/NoPadding"))
                    accountJsonObject.put("AccountDeviceSessionState", account.deviceSessionValidState)
                    accountJsonObject.put("AccountAutoLoggedIn", account.autoLoggedIn)
                    accountListJsonArray.put(accountJsonObject)
                }

                jsonObject.put("AccountList", accountListJsonArray)
                accountList = jsonObject.toString()
            } catch (e: KeyStoreException) {
                AnalyticsTracker.getInstance().logEvent("phnx_authenticator_recovery_fail_serialize", e.message)
            } catch (e: UnrecoverableKeyException) {
                AnalyticsTracker.getInstance().logEvent("phnx_authenticator_recovery_fail_serialize", e.message)
            } catch (e: InvalidKeyException) {
                AnalyticsTracker.getInstance().logEvent("phnx_authenticator_recovery_fail_serialize", e.message)
            }
            return accountList
        }

        /**
         * Deserialize the cached JSON string into a list of CachedAccount objects that can be used.
         */
        @JvmStatic
        fun deserialize(cacheList: String): ArrayList<CachedAccount> {
            val accounts = ArrayList<CachedAccount>()

            try {
                // An empty string, such as the one serialize returns on failure, yields an empty
                // list without any parsing.
                if (cacheList.isNotEmpty()) {
                    val jsonObject = JSONObject(cacheList)
                    val jsonArray = jsonObject.getJSONArray("AccountList")
                    // Accounts are rebuilt in array order, so the list keeps the order that
                    // serialize was given.
                    for (i in 0 until jsonArray.length()) {
                        val temp = jsonArray.getJSONObject(i)
                        val accountGuid = EncryptionService.decryptString(temp.getString("AccountGUID"), "AES/GCM/NoPadding")
                        val idToken = EncryptionService.decryptString(temp.getString("AccountIdToken"), "AES/GCM/NoPadding")
                        val deviceSecret = EncryptionService.decryptString(temp.getString("AccountDeviceSecret"), "AES/GCM/NoPadding")
                        // A missing session state defaults to true, the same as the CachedAccount
                        // default, while a missing AccountAutoLoggedIn makes getBoolean throw a
                        // JSONException that this method does not catch.
                        val deviceSessionState = temp.optBoolean("AccountDeviceSessionState", true)
                        val autoLoggedIn = temp.getBoolean("AccountAutoLoggedIn")
                        accounts.add(CachedAccount(accountGuid, idToken, deviceSecret, deviceSessionState, autoLoggedIn))
                    }
                }
            } catch (e: KeyStoreException) {
                AnalyticsTracker.getInstance().logEvent("phnx_authenticator_recovery_fail_deserialize", e.message)
                // Accounts already decrypted before the failure are dropped, so the caller gets
                // either every account or none.
                accounts.clear()
            }
            return accounts
        }
    }
}
