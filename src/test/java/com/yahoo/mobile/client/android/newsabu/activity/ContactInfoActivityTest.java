/*
 * Builds the contact activity through its whole start-up with Robolectric and checks three things:
 * the platform action bar carries a custom view whose back entry reads the contact title, the page
 * shows the contact mail address, and a click on that back entry finishes the activity.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The contact screen: its page under the platform action bar, whose back entry closes it. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoActivityTest {

    @Test
    public void showsTheContactsAndTheBackEntryCloses() {
        ActivityController<ContactInfoActivity> controller =
                Robolectric.buildActivity(ContactInfoActivity.class).setup();
        ContactInfoActivity activity = controller.get();

        assertNotNull(activity.getActionBar());
        // The back entry is part of the action bar's custom view rather than the activity layout,
        // so it is looked up through getCustomView(). The assertion above keeps getActionBar()
        // from being null here.
        TextView back = activity.getActionBar().getCustomView().findViewById(R.id.menu_back);
        assertEquals(activity.getString(R.string.contact_us_title), back.getText().toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The page text is found by position: the first child of the first view under
        // android.R.id.content. Any view placed ahead of it in the layout would break this cast.
        TextView page = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(page.getText().toString().contains("news@news.example"));

        // Checked before the click, so the later isFinishing() result can only come from the back
        // entry.
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
