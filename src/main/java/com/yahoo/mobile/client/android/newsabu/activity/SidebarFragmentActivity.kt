/*
 * An abstract base activity that puts every subclass's screen inside a start-edge navigation
 * drawer and turns drawer menu taps into screen launches, web pages, share, rating and feedback
 * intents. onCreate inflates the drawer layout, fills the header and menu, registers an account
 * listener and schedules subclass-supplied actions on a background looper. onPostCreate then moves
 * the content view the subclass set during its own onCreate into the DrawerLayout and puts the
 * drawer into the window decor. The account listener clears follow-stream hint keys and refreshes
 * the header on every login or logout. onDestroy unregisters that listener and quits the looper,
 * undoing what onCreate set up.
 */
package com.yahoo.mobile.client.android.newsabu.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.yahoo.android.storedetect.AppStore
import com.yahoo.android.storedetect.StoreDetect
import com.yahoo.mobile.client.android.abuwebbrowser.AbuSimpleWebViewActivity
import com.yahoo.mobile.client.android.newsabu.R
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager
import com.yahoo.mobile.client.android.newsabu.account.ui.AccountInsetView
import com.yahoo.mobile.client.android.newsabu.config.ActivityResultConstants
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup
import com.yahoo.mobile.client.android.newsabu.sidebar.SidebarCreator
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import com.yahoo.mobile.common.store.SharedStore
import com.yahoo.mobile.common.util.MyFollowBucketHelper
import com.yahoo.mobile.common.util.Yi13nUtils

import io.embrace.android.embracesdk.Embrace

/**
 * Subclasses call setContentView as usual, and the drawer is wrapped around that view afterwards.
 * The drawer, navigation view and header fields are assigned in this class's onCreate, so no
 * member that touches them may run before it.
 */
abstract class SidebarFragmentActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {

    /**
     * Inflated in onCreate but only added to the window in onPostCreate, where it becomes the
     * parent of the subclass's content.
     */
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var menuNavigationView: NavigationView
    /**
     * Assigned in initSidebarHeader; onResume and both account callbacks call refreshData on it,
     * so the header must be set up before the listener is registered.
     */
    private lateinit var accountInsetView: AccountInsetView
    /**
     * Null when no post-init actions were supplied, and again after onDestroy. Otherwise it is
     * bound to the looper of a thread this activity started and must quit.
     */
    private var postDelayHandler: Handler? = null

    /**
     * Read once, in initPostRun during onCreate; an override returning an empty list means no
     * background thread is kept alive.
     */
    open val postInitActionList: List<PostInitAction>
        get() =  emptyList<PostInitAction>()
    /**
     * Registered in onCreate and removed in onDestroy. Both callbacks clear the same three store
     * keys, so the follow-stream hint and intro counters start over for whichever user is now
     * signed in.
     */
    private val accountAccountStateListener: HomerunAccountManager.AccountStateListener = object : HomerunAccountManager.AccountStateListener {
        override fun onLogin(username: String) {
            resetUserDataInSharedStore()
            accountInsetView.refreshData()
        }

        override fun onLogout() {
            // On sign-out the stream controller is told first, before the store keys are cleared
            // and the header redraws.
            StreamControllerFactory.getStreamController().handleUserSignOut()
            resetUserDataInSharedStore()
            accountInsetView.refreshData()
        }

        fun resetUserDataInSharedStore() {
            SharedStore.getInstance().remove("key_my_follow_stream_hint_last_show_timestamp",
                    "key_my_follow_stream_hint_show_count",
                    "key_my_follow_stream_intro_last_show_timestamp")
        }
    }

    /**
     * Uses the same start-edge check as toggleSidebar.
     */
    val isMenuOpen: Boolean
        get() = drawerLayout.isDrawerOpen(GravityCompat.START)

    private val feedbackBody: String
        get() {
            // The leading blank lines leave space above the device details for the user to write
            // their message.
            val sb = StringBuilder("\n\n\n\n")
            sb.append("\n ").append(getString(R.string.feedback_app))
            sb.append("\n OS Version: ").append(Build.VERSION.RELEASE).append(".").append(Build.VERSION.INCREMENTAL)
            sb.append("\n OS API Level: ").append(Build.VERSION.SDK_INT)
            sb.append("\n Device: ").append(Build.DEVICE)
            sb.append("\n Model (and Product): ").append(Build.MODEL).append(" (").append(Build.PRODUCT).append(")").append("\n App Version: ").append("3.56.1")
            sb.append("\n App Version Code: ").append(356112194)
            // Rebuilt on every read, so the GUID reflects the account signed in at send time; with
            // no account the safe call yields null and the text "null" is appended.
            sb.append("\n GUID: ").append(HomerunAccountManager.getInstance().account?.guid)
            // Exactly one identifier line is written: the Embrace device id if that SDK has
            // started, otherwise the crash manager's installation id.
            if (Embrace.getInstance().isStarted) {
                sb.append("\n EID: ").append(Embrace.getInstance().deviceId)
            } else {
                sb.append("\n YCM: ").append(YCrashManager.getInstallationId())
            }
            return sb.toString()
        }

    /**
     * Blanks the title so only the action view shows, then listens for that view attaching to the
     * window. On attach, the view two levels above it is switched to WRAP_CONTENT so the footer
     * layout can take its own height; its previous height is saved and put back on detach.
     */
    private fun fillActionView(item: MenuItem) {
        item.title = null
        val actionView: View = item.actionView
        actionView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            private var originalHeight: Int? = null
            override fun onViewAttachedToWindow(v: View?) {
                // Ignore attach events for any view but this item's action view.
                if (v !== actionView) {
                    return
                }
                val itemView = if (v != null && v.parent != null) v.parent.parent else null
                val actionViewContainer = if (itemView is View) itemView else null
                if (actionViewContainer != null) {
                    val params = actionViewContainer.layoutParams
                    originalHeight = params.height
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    actionViewContainer.layoutParams = params
                }
            }

            override fun onViewDetachedFromWindow(v: View?) {
                // Copied into a local val so the nullable property can be smart-cast in the check
                // below.
                val originalHeight = originalHeight
                val itemView = if (v != null && v.parent != null) v.parent.parent else null
                val actionViewContainer = if (itemView is View) itemView else null
                if (originalHeight != null && actionViewContainer != null) {
                    val params = actionViewContainer.layoutParams
                    params.height = originalHeight
                    // Cleared so a second detach without a new attach does not reapply a stale
                    // height.
                    this.originalHeight = null
                    actionViewContainer.layoutParams = params
                }
            }
        })
    }

    /**
     * Posts each action to one HandlerThread, so the runnables run off the main thread in posting
     * order. A positive delay uses postDelayed and zero or less runs as soon as possible; for
     * example, (A, 0) and (B, 500) run A at once and B about 500 ms later.
     */
    private fun initPostRun() {
        val postRunThread = HandlerThread("postRunThread")
        postRunThread.start()
        postDelayHandler = Handler(postRunThread.looper)
        val actionList = postInitActionList
        if (actionList.isNotEmpty()) {
            for (i in actionList) {
                if (i.delayMillis > 0) {
                    postDelayHandler?.postDelayed(i.runnable, i.delayMillis)
                } else {
                    postDelayHandler?.post(i.runnable)
                }
            }
        } else {
            // With no actions the looper thread is stopped and the handler reference is dropped.
            postRunThread.quit()
            postDelayHandler = null
        }
    }

    private fun initSidebarContent() {
        // Cleared first so rebuilding the menu does not duplicate items.
        menuNavigationView.menu.clear()

        // Sidebar Main Menu
        SidebarCreator.createMenu(menuNavigationView.menu)

        // Sidebar Footer
        val footerMenu = menuNavigationView.menu.add(SideBarGroup.SIDEBAR_GROUP_FOOTER.groupId, R.id.menu_item_section_footer, SideBarGroup.SIDEBAR_GROUP_FOOTER.order, null)
        // The footer row carries no title and shows its layout through an action view; its id
        // sends taps to showDrawerFooterDialog in onNavigationItemSelected.
        footerMenu.setActionView(R.layout.sidebar_footer)
        footerMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        fillActionView(footerMenu)
    }

    private fun initSidebarHeader() {
        // Expects the navigation view's layout to supply a header at index 0.
        val headerView = menuNavigationView.getHeaderView(0)
        headerView.fitsSystemWindows = true
        accountInsetView = headerView.findViewById(R.id.yahoo_account_identity_view)
        // Action 1 from the header closes the sidebar
        accountInsetView.setActionCallback { action ->
            if (action == 1) {
                openOrCloseSidebar(false)
            }
        }
    }

    /**
     * If sign-on is required and nobody is signed in, the sign-in screen opens instead and the
     * page is not loaded. The sharing extra is only added when disableShare is true.
     */
    private fun loadWebPage(url: String, requiredSignOn: Boolean, disableShare: Boolean) {
        if (requiredSignOn && !HomerunAccountManager.getInstance().isUserLoggedIn) {
            showLoginScreen()
        } else {
            val intent = MiniBrowserActivity.getIntent(this, url)
            if (disableShare) {
                intent.putExtra("Disable_Sharing", true)
            }
            startActivity(intent)
        }
    }

    /**
     * Tries the store app through a market URI first; if no activity handles it, the web store
     * page for the same package opens instead.
     */
    private fun rateThisApp() {
        try {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            startActivity(i)
        } catch (intentException: ActivityNotFoundException) {
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
            startActivity(intent)
        }
    }

    private fun shareThisApp() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"

        // Add data to the intent, the receiving app will decide what to do with it.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sidebar_share_this_app_subject))
        // If the detected installer or store is not matched by AppStore.find, the link falls back
        // to the GOOGLE store entry.
        val storeName = AppStore.find(StoreDetect.detectInstallerOrAvailableAppStore(this)) ?: AppStore.GOOGLE
        val storeUrl = storeName.getWebUrl(packageName)
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sidebar_share_this_app_content, storeUrl))
        startActivity(Intent.createChooser(intent, getString(R.string.sidebar_share_this_app_via)))
    }

    /**
     * The dialog's which argument is an index into menuItemArr, so the array order (terms,
     * privacy, credits) must stay in step with the 0, 1 and 2 branches. The drawer is closed for
     * any choice before the screen opens.
     */
    private fun showDrawerFooterDialog() {
        val menuItemArr = arrayOf<CharSequence>(
                getString(R.string.sidebar_terms),
                getString(R.string.sidebar_privacy),
                getString(R.string.sidebar_credits))
        AlertDialog.Builder(this)
                .setItems(menuItemArr) { dialog, which ->
                    openOrCloseSidebar(false)
                    when (which) {
                        0 -> HomerunAccountManager.getInstance().openTermOfServiceScreen()
                        1 -> HomerunAccountManager.getInstance().openPrivacyPolicyScreen()
                        2 -> {
                            val title = getString(R.string.sidebar_credits)
                            // Credits come from a page bundled in the app's assets, titled with
                            // the same string as the dialog entry.
                            val intent = AbuSimpleWebViewActivity.getIntent(this, title, CREDITS_LINK, null, false,
                                    false)
                            startActivity(intent)
                        }
                    }
                }
                .setNegativeButton(android.R.string.cancel) { dialog, which -> dialog.dismiss() }.create().show()
    }

    private fun showLoginScreen() {
        HomerunAccountManager.getInstance().openSignInScreen()
    }



    /**
     * Slides the screen in from the bottom; the drawer is closed by the caller.
     */
    private fun startContactUsActivity() {
        startActivity(Intent(this, ContactInfoActivity::class.java))
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation)
    }

    /**
     * Public, so subclasses can open it too; the result returns to the activity's onActivityResult
     * under the EDIT_CATEGORY request code.
     */
    fun startCategorySettingActivity() {
        startActivityForResult(Intent(this, CategorySettingActivity::class.java), ActivityResultConstants.EDIT_CATEGORY)
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation)
    }


    /**
     * isFunCard only picks the enter animation played when the browser finishes; the exit
     * animation is always slide_right_out. The drawer is closed after the launch and a click event
     * is logged.
     */
    private fun startPollListActivity(isFunCard: Boolean) {

        val intent = MiniBrowserActivity.getIntent(this, "https://news.example/poll")
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("USE_FINISH_ANIMATION", true)
        val animEnterId = if (isFunCard) R.anim.fade_in_scale_small_to_full else R.anim.slide_left_in
        intent.putExtra("FINISH_ENTER_ANIMATION_ID", animEnterId)
        intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_right_out)

        startActivity(intent)
        openOrCloseSidebar(false)
        Yi13nUtils.logEvent("Click_Poll_List", true, "Stream_List")
    }

    private fun startSendFeedBack() {
        // ACTION_SENDTO with a bare mailto URI limits the choice to email apps, while recipient,
        // subject and diagnostic body go in as extras.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.feedback_mail)))
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject))
        intent.putExtra(Intent.EXTRA_TEXT, feedbackBody)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no app can take the intent, a short toast is shown instead; the feedback event below
        // is logged either way.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.feedback_sending)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.feedback_error_nomail), Toast.LENGTH_SHORT).show()
        }
        Yi13nUtils.logEvent("feedback", true, "Stream_List")
    }

    /**
     * The result returns under the SETTINGS request code; isFunCard picks a flip transition
     * instead of the slide from the bottom.
     */
    private fun startSettingsActivity(isFunCard: Boolean) {
        startActivityForResult(Intent(this, SettingsActivity::class.java), ActivityResultConstants.SETTINGS)
        if (isFunCard) {
            overridePendingTransition(R.anim.flipin, R.anim.flipout)
        } else {
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation)
        }
    }

    /**
     * Does nothing when no menu item is checked.
     */
    fun clearMenuItemSelection() {
        val checkedItem = menuNavigationView.checkedItem
        if (checkedItem != null) {
            checkedItem.isChecked = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so views inflated from here on can load vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)

        // finds DrawerLayout from view
        val layout = layoutInflater.inflate(R.layout.activity_sidebar, null)
        drawerLayout = layout.findViewById(R.id.sidebar_drawerlayout)
        drawerLayout.addDrawerListener(this)
        menuNavigationView = drawerLayout.findViewById(R.id.sidebar_nv_view)

        // Remove the tint from NavigationMenu
        menuNavigationView.itemIconTintList = null
        // This activity handles every menu tap itself, through onNavigationItemSelected.
        menuNavigationView.setNavigationItemSelectedListener(this)

        // Init Sidebar Header and Content
        initSidebarHeader()
        initSidebarContent()

        // Registered only after initSidebarHeader, because the callbacks use accountInsetView.
        HomerunAccountManager.getInstance().addListener(accountAccountStateListener)
        // Runs last, so scheduled actions start after the drawer and listener are in place.
        initPostRun()
    }

    override fun onDestroy() {
        HomerunAccountManager.getInstance().removeListener(accountAccountStateListener)
        // Quitting the looper ends the background thread; delayed actions that have not yet run
        // are dropped.
        postDelayHandler?.looper?.quit()
        postDelayHandler = null
        super.onDestroy()
    }

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
    }

    override fun onDrawerStateChanged(newState: Int) {}

    /**
     * Returns true for every item, so the navigation view treats each tap as handled. Some
     * branches close the drawer first, while share, rate, feedback and the footer dialog leave it
     * open; any id not listed goes to MyFollowBucketHelper with the fragment manager.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_section_search -> startSearchActivity(false)
            R.id.menu_item_section_poll -> startPollListActivity(false)
            R.id.menu_item_section_category -> {
                openOrCloseSidebar(false)
                startCategorySettingActivity()
            }
            R.id.menu_item_section_smart_content_quiz_list -> {
                var intent = MiniBrowserActivity.getIntent(this, "https://news.example/ybrain")
                intent.action = Intent.ACTION_VIEW
                intent.putExtra("USE_FINISH_ANIMATION", true)
                intent.putExtra("FINISH_ENTER_ANIMATION_ID", R.anim.slide_left_in)
                intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_right_out)
                startActivity(intent)
                openOrCloseSidebar(false)
            }
            R.id.menu_item_section_share_this_app -> shareThisApp()
            R.id.menu_item_section_rate_this_app -> rateThisApp()
            R.id.menu_item_section_send_feedback -> startSendFeedBack()
            R.id.menu_item_section_contact_us -> {
                openOrCloseSidebar(false)
                startContactUsActivity()
            }
            R.id.menu_item_section_settings -> {
                openOrCloseSidebar(false)
                startSettingsActivity(false)
            }
            R.id.menu_item_section_footer -> showDrawerFooterDialog()
            else -> MyFollowBucketHelper.openSettingDialog(item.itemId, supportFragmentManager)
        }
        return true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after the subclass's onCreate has set its content, so the decor's first child is
        // that content.
        val decor = window.decorView as ViewGroup
        // we obtain the content view, which is actually index 0 of the decor
        val contentView = decor.getChildAt(0) as ViewGroup
        // A view can have only one parent, so the content leaves the decor before joining the
        // drawer. Index 0 keeps it below the drawer panel; then the drawer itself goes into the
        // decor.
        decor.removeView(contentView)
        drawerLayout.addView(contentView, 0)
        decor.addView(drawerLayout)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so account changes made while the activity was paused show in
        // the header.
        accountInsetView.refreshData()
    }

    fun openOrCloseSidebar(open: Boolean) {
        if (open) {
            // Only opening is logged; closing sends no event.
            Yi13nUtils.logEvent("Open_Sidebar", true, "Stream_List")
            drawerLayout.openDrawer(GravityCompat.START)
        } else {
            drawerLayout.closeDrawer(GravityCompat.START)
        }
    }

    fun setMenuItemSelected(id: Int) {
        menuNavigationView.setCheckedItem(id)
    }



    /**
     * LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, but code can still open
     * it.
     */
    fun setMenuSwipeToToggleEnabled(enabled: Boolean) {
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * prompt picks the enter animation played when the browser finishes; afterwards the drawer
     * closes and a search click is logged.
     */
    fun startSearchActivity(prompt: Boolean) {
        val intent = MiniBrowserActivity.getIntent(this, "https://search.example")
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("USE_FINISH_ANIMATION", true)
        val animEnterId = if (prompt) R.anim.fade_in_scale_small_to_full else R.anim.slide_left_in
        intent.putExtra("FINISH_ENTER_ANIMATION_ID", animEnterId)
        intent.putExtra("FINISH_EXIT_ANIMATION_ID", R.anim.slide_right_out)

        startActivity(intent)
        openOrCloseSidebar(false)
        Yi13nUtils.logEvent("Click_Search", true, "Stream_List")
    }

    fun toggleSidebar() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            openOrCloseSidebar(false)
        } else {
            openOrCloseSidebar(true)
        }
    }

    /**
     * Work a subclass schedules for after onCreate; a delayMillis of zero or less means post
     * without delay.
     */
    class PostInitAction(val runnable: Runnable, val delayMillis: Long)

    companion object {
        /**
         * Bundled credits page, loaded by the credits entry of the footer dialog.
         */
        const val CREDITS_LINK = "file:///android_asset/credits.html?region=AU"
    }
}
