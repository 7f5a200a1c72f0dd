/*
 * Tests the RecyclerView of AccountListFragment. sidebar() hosts a new fragment in a fresh
 * activity and lays the list out at 1080 by 1920, so that rows are bound and their holders can be
 * looked up. The test signs an account in and checks that the adapter reports the current account
 * as missing until CurrentAccount names it; it then reads the display name in the first row.
 */
package com.quatador.mobile.platform.phoenix.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The sidebar's account list: the current account's row, or only the sign-in rows without one. */
@RunWith(RobolectricTestRunner.class)
public class AccountListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private RecyclerView sidebar() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist when the list is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountListFragment()).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = host.findViewById(R.id.phnx_account_inset_recycler);
        // Measuring and laying out the list binds its rows, so findViewHolderForAdapterPosition
        // can return holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void theSidebarListsTheCurrentAccountAndOnlySignInWithoutOne() {
        // Clearing the AuthManager instance lets Phoenix.init start on a fresh manager.
        AuthManager.instance = null;
        Phoenix.init(app);
        // Signing in adds the account but does not make it current, as the first check shows.
        PhoenixSignInTest.signIn(app, "{\"alias\":\"ann\",\"sub\":\"G1\",\"name\":\"Ann Lee\",\"email\":\"ann@idp.example\"}");
        ShadowLooper.idleMainLooper();
        AccountSwitcherAdapter signedOut = (AccountSwitcherAdapter) sidebar().getAdapter();
        assertEquals(true, signedOut.isCurrentAccountMissing());

        // Once ann is current, a newly built sidebar shows the account at position 0 with its
        // display name.
        CurrentAccount.set(app, "ann");
        RecyclerView list = sidebar();
        AccountSwitcherAdapter adapter = (AccountSwitcherAdapter) list.getAdapter();
        assertEquals(false, adapter.isCurrentAccountMissing());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.quatador.mobile.switcher.R.id.account_name);
        assertEquals("Ann Lee", name.getText().toString());
    }
}
