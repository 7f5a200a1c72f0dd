/*
 * Shows an upgrade prompt dialog built from intent extras, then sends the user to a store page or
 * a take-over app when they confirm. onCreate copies the extras into fields and finishes at once
 * if there are none. onResume then rebuilds the dialog from those fields each time the activity
 * comes to the front. Confirming opens another activity without finishing this one, so coming back
 * here shows the dialog again. Cancelling tells UpgradeHelper to drop an ignorable upgrade and
 * closes the activity.
 */
package com.yahoo.mobile.client.android.newsabu.upgrade

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.android.newsabu.fragment.AlertDialogFragment

@Suppress("DEPRECATION")
class ForceUpgradeActivity : AppCompatActivity() {

    private var ignorable: Boolean = false
    private var title: String? = null
    private var message: String? = null
    private var confirm: String? = null
    private var cancel: String? = null

    private var takeOverApplicationId: String? = null
    private var takeOverDeepLink: String? = null


    companion object {

        /**
         * Lets showDialog find and remove a dialog left from an earlier onResume, so only one is
         * attached at a time.
         */
        private val UPDATE_DIALOG_TAG = "force_upgrade_dialog"

        /**
         * These keys name the intent extras. The two take-over keys also name the fields
         * UpgradeHelper reads from the config JSON, and KEY_TAKE_OVER_OBJ is used only as a config
         * key.
         */
        const val KEY_IGNORABLE = "ignorable"
        const val KEY_TITLE = "title"
        const val KEY_MESSAGE = "message"
        const val KEY_CONFIRM = "confirm"
        const val KEY_TAKE_OVER_APPLICATION = "take_over_application"
        const val KEY_TAKE_OVER_DEEPLINK = "take_over_deeplink"
        const val KEY_TAKE_OVER_OBJ = "eol_take_over_obj"

    }

    private fun showDialog() {
        try {

            val ft=supportFragmentManager.beginTransaction()

            val prev = supportFragmentManager.findFragmentByTag(UPDATE_DIALOG_TAG)

            if (prev != null) {
                ft.remove(prev)
            }

            ft.addToBackStack(null)

            val dialog = AlertDialogFragment.getInstance(title, message, false)
            // Ignorable upgrades show a cancel button as well
            dialog.setButtonStyle(if (ignorable) 2 else 0)

            // An empty or missing confirm text keeps the dialog's default OK label.
            if (!TextUtils.isEmpty(confirm)) {
                dialog.setOkButtonText(confirm)
            }

            dialog.setCancelButtonText(cancel)

            dialog.setOnButtonClickListener(object:AlertDialogFragment.OnButtonClickListener {

                override fun onOKClick() {

                    // A take-over application ID takes priority over upgrading this app.
                    if (takeOverApplicationId != null) {
                        transitToTakeOverApp()
                    } else {
                        upgradeThisApp()
                    }
                }

                override fun onCancelClick() {
                    UpgradeHelper.getInstance(applicationContext).ignoreSoftUpgrade()
                    finish()
                }
            })

            dialog.show(ft, UPDATE_DIALOG_TAG)
        } catch (ise: IllegalStateException) {
            // dialog.show commits the fragment transaction, which can throw once the activity
            // state has been saved; the prompt is then skipped for this resume instead of
            // crashing.
            ise.printStackTrace()
        }

    }

    private fun transitToTakeOverApp() {

        var success = false

        if (takeOverDeepLink != null) {

            var deepLink: String? = takeOverDeepLink

            // An empty deep link is treated like a missing one, so the store fallback below is
            // used.
            if(deepLink!!.isEmpty()) deepLink = null

            if (deepLink != null) {
                // Any failure to open the deep link, not only a missing handler, falls through to
                // the store page.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)))
                    success = true
                } catch (e: Exception) {
                }
            }
        }

        if(!success) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$takeOverApplicationId")))
            } catch (anf: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$takeOverApplicationId")))
            }
        }
    }

    private fun upgradeThisApp(){
        try {
            // Uses the same store fallback as the take-over path, but for this app's own package
            // name.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anf: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        val bundle: Bundle? = intent?.extras
        if (bundle == null){
            finish()
            return
        }

        // A missing ignorable extra counts as true, matching the default UpgradeHelper uses when
        // reading the config.
        this.ignorable = bundle.getBoolean(KEY_IGNORABLE, true)
        this.title = bundle.getString(KEY_TITLE)
        this.message = bundle.getString(KEY_MESSAGE)
        this.confirm = bundle.getString(KEY_CONFIRM)

        takeOverApplicationId = bundle.getString(KEY_TAKE_OVER_APPLICATION)
        takeOverDeepLink =  bundle.getString(KEY_TAKE_OVER_DEEPLINK)

        cancel = getString(R.string.cancel)

        setContentView(R.layout.activity_force_upgrade)
    }

    public override fun onResume() {
        super.onResume()
        showDialog()
    }
}
