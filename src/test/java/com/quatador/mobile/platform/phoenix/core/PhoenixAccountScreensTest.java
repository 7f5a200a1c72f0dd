package com.quatador.mobile.platform.phoenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The account screens as the app opens them, with one signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class PhoenixAccountScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the sign-in library's manager outlives each test's application: the app's account manager starts again on a
        // fresh one, as the app's start does
        AuthManager.instance = null;
        Phoenix.init(app);
        com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager.getInstance().init(app);
        PhoenixSignInTest.signIn(app, "{\"alias\":\"ann\",\"sub\":\"G1\",\"name\":\"Ann Lee\",\"email\":\"ann@idp.example\"}");
        ShadowLooper.idleMainLooper();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void theSwitcherListsTheAccountAndATapMakesItCurrent() {
        AccountSwitcherActivity switcher = open(AccountSwitcherActivity.class,
                new AccountSwitcherActivity.IntentBuilder().build(app));
        View root = switcher.getWindow().getDecorView();
        assertTrue(shows(root, "Ann Lee"));

        RecyclerView list = switcher.findViewById(com.quatador.mobile.switcher.R.id.phoenix_account_switcher_recycler);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ann", CurrentAccount.get(app));
        assertTrue(switcher.isFinishing());
    }

    @Test
    public void manageAccountsAndAccountInfoShowTheAccount() {
        Activity manage = open(ManageAccountsActivity.class, new IntentBuilder.ManageAccountsActivityIntent().build(app));
        assertFalse(manage.isFinishing());
        assertTrue(shows(manage.getWindow().getDecorView(), "Ann Lee"));

        Activity info = open(AccountInfoActivity.class, new IntentBuilder.AccountInfoActivityIntent("ann").build(app));
        assertFalse(info.isFinishing());
        assertEquals("Ann Lee", ((TextView) info.findViewById(R.id.account_info_name)).getText().toString());
        assertEquals("ann", ((TextView) info.findViewById(R.id.account_info_email)).getText().toString());
    }

    @Test
    public void securitySettingsShowTheLocksOff() {
        Activity security = open(SecurityActivity.class, new IntentBuilder.SecurityActivityIntent().build(app));
        assertFalse(security.isFinishing());
        assertFalse(((android.widget.CompoundButton) security.findViewById(R.id.account_security_switch)).isChecked());
        assertFalse(((android.widget.CompoundButton) security.findViewById(R.id.app_security_switch)).isChecked());
    }

    @Test
    public void partnerAuthAndMfaNeedACurrentAccountAndARegisteredClient() {
        Intent partner = new PartnerAuth.Authorize().setPartnerClientId("p1").setPartnerState("s")
                .setPartnerNonce("n").setPartnerRedirectUrl("https://partner.example/cb").buildIntent(app);
        assertEquals(3001, shadowOf(open(PartnerAuthActivity.class, partner)).getResultCode());
        CurrentAccount.set(app, "ann");
        assertEquals(3004, shadowOf(open(PartnerAuthActivity.class, partner)).getResultCode());

        Intent mfa = new Intent(app, MultiFactorAuthActivity.class)
                .putExtra("com.quatador.mobile.platform.phoenix.core_internalUsername", "ann");
        assertEquals(5000, shadowOf(open(MultiFactorAuthActivity.class, mfa)).getResultCode());
    }

    @Test
    public void theQrEntryOpensTheScanner() {
        Activity qr = open(QRInternalLinkActivity.class, new Intent(app, QRInternalLinkActivity.class));
        assertEquals(QrScannerActivity.class.getName(),
                shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEnabledAppLockShowsTheLockScreenOnResume() {
        AuthManager manager = (AuthManager) AuthManager.getInstance(app);
        manager.lifecycleObserver.onResume();
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsDeviceSecure(true);
        AppLockManager.getInstance().setAppLock(app, true);
        AppLockManager.getInstance().setAppLockInterval(app, 0L);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        manager.lifecycleObserver.onResume();
        assertEquals(AppLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
