/*
 * Shows each of the app's dialog fragments from a Robolectric host activity and checks what it
 * displays and which callback it sends back. The host records every callback as one string in a
 * list, and each test compares that list with the exact sequence it expects. show() makes the
 * fragment transaction and its posted work finish before it returns the dialog's root view.
 * isShown() drains the same queues before reading isAdded, so a dismissal started by a click has
 * taken effect. Two tests also read and write keys in the SharedStore singleton.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.store.SharedStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's common dialogs, shown from an activity as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentsTest {

    /** A host that takes the dialogs' callbacks, as the screens that open them do. */
    public static class HostActivity extends AppCompatActivity implements YahooDialogFragment.Listener,
            SingleChoiceDialogFragment.SingleChoiceListener, AlertDialogFragment.OnButtonClickListener {
        /**
         * Each callback appends exactly one string, so a missing, extra or repeated callback
         * changes the list and fails the assertion. For example, picking option 1 "My follows" of
         * dialog 7 records "option 7 1 My follows".
         */
        final List<String> events = new ArrayList<>();

        @Override public void onDialogOptionClicked(int dialogId, int optionIndex, String optionText) {
            events.add("option " + dialogId + " " + optionIndex + " " + optionText);
        }

        @Override public void onDialogCancelled(int dialogId) {
            events.add("cancelled " + dialogId);
        }

        @Override public void onCanceled(int requestId, int buttonId) {
            events.add("choice cancelled " + requestId + " " + buttonId);
        }

        @Override public void onSelected(int requestId, int buttonId) {
            events.add("selected " + requestId + " " + buttonId);
        }

        @Override public void onOKClick() {
            events.add("ok");
        }

        @Override public void onCancelClick() {
            events.add("cancel");
        }
    }

    private HostActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment manager
        // accepts the dialogs' transactions.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * show() only schedules a transaction. executePendingTransactions runs it now, and idling the
     * main looper runs any posted work. Without both steps, getDialog() could still be null when
     * the window is read.
     */
    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Draining pending transactions and the looper first lets a dismissal queued by a click
     * handler finish, so isAdded reports the dialog's state after that click.
     */
    private boolean isShown(DialogFragment dialog) {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.isAdded();
    }

    @Test
    public void alertShowsMessageAndReportsOkThenCloses() {
        AlertDialogFragment dialog = AlertDialogFragment.getInstance("Title", "Reset the categories?", true);
        dialog.setOnButtonClickListener(activity);
        View root = show(dialog);

        // With the three-argument factory the title view is expected to be visible. Compare the
        // one-argument factory below, where it is expected to be gone.
        assertEquals("Reset the categories?", ((TextView) root.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.title).getVisibility());
        root.findViewById(R.id.btnOk).performClick();

        assertEquals(Arrays.asList("ok"), activity.events);
        assertFalse(isShown(dialog));
    }

    @Test
    public void alertButtonStyles() {
        // The vertical style is expected to hide the horizontal button row and show the vertical
        // one. The cancel text set before show() must appear on the vertical cancel button.
        AlertDialogFragment vertical = AlertDialogFragment.getInstance("Stacked");
        vertical.setButtonStyle(AlertDialogFragment.TYPE_TWO_BUTTON_VERTICAL);
        vertical.setOnButtonClickListener(activity);
        vertical.setCancelButtonText("Later");
        View root = show(vertical);
        assertEquals(View.GONE, root.findViewById(R.id.buttons).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.buttons_vertical).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.title).getVisibility());
        assertEquals("Later", ((TextView) root.findViewById(R.id.btnCancel_vertical)).getText().toString());
        root.findViewById(R.id.btnCancel_vertical).performClick();
        assertEquals(Arrays.asList("cancel"), activity.events);

        // No listener is set here, so this part checks only the layout: the one-button style hides
        // the cancel button.
        AlertDialogFragment oneButton = AlertDialogFragment.getInstance("Only OK");
        oneButton.setButtonStyle(AlertDialogFragment.TYPE_ONE_BUTTON);
        root = show(oneButton);
        assertEquals(View.GONE, root.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void optionDialogReportsThePickedOptionToItsHost() {
        // 7 is the dialog id that comes back in the callback. With a null title the title view is
        // expected to be gone.
        YahooDialogFragment dialog = YahooDialogFragment.getInstance(7, 0, null, "Follow this channel?",
                new String[] {"My profile", "My follows"});
        View root = show(dialog);

        assertEquals(View.GONE, root.findViewById(R.id.title).getVisibility());
        // Child 1 of the option container is the second option, so the callback carries index 1
        // and its text.
        TextView option = (TextView) ((ViewGroup) root.findViewById(R.id.optionContainer)).getChildAt(1);
        assertEquals("My follows", option.getText().toString());
        option.performClick();

        assertEquals(Arrays.asList("option 7 1 My follows"), activity.events);
        assertFalse(isShown(dialog));
    }

    @Test
    public void singleChoiceReportsTheCheckedIndex() {
        // 3 is the request id reported back in onSelected.
        SingleChoiceDialogFragment dialog = SingleChoiceDialogFragment.getInstance(3);
        dialog.setTitle("Video autoplay");
        dialog.setChoices(Arrays.asList("Always", "Wi-Fi only", "Never"));
        dialog.setDefaultSelected(1);
        View root = show(dialog);

        RadioGroup group = root.findViewById(R.id.rgSingleChoice);
        assertEquals(3, group.getChildCount());
        // The checked id equals the default index 1, so the radio buttons' ids are their
        // positions. check(2) therefore picks "Never", and OK reports it as "selected 3 2".
        assertEquals(1, group.getCheckedRadioButtonId());
        group.check(2);
        root.findViewById(R.id.btnOk).performClick();

        assertEquals(Arrays.asList("selected 3 2"), activity.events);
        assertFalse(isShown(dialog));
    }

    @Test
    public void streamTutorialHidesTheBottomBarHintAndClosesAfterFiveSeconds() {
        // Showing the stream tutorial is expected to clear this flag. The read-back uses default
        // true, so only a stored false passes.
        SharedStore.getInstance().setBoolean("IsAppOpenedForStream", true);
        TutorialDialogFragment dialog = TutorialDialogFragment.getInstance(TutorialDialogFragment.PAGE_STREAM);
        View root = show(dialog);

        assertEquals(View.VISIBLE, root.findViewById(R.id.tvSidebar).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tvBottomNavigationMessage).getVisibility());
        assertFalse(SharedStore.getInstance().getBoolean("IsAppOpenedForStream", true));
        assertTrue(isShown(dialog));

        // idleFor advances the paused main looper's clock by five seconds. This runs the delayed
        // close that the dialog posted when shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(isShown(dialog));
    }

    @Test
    public void firstSaveTipShowsOnceAndATapOutsideClosesIt() {
        // Before the tip is shown, the store has not yet marked it as seen.
        assertTrue(TipDialogFragment.shouldShowTip(TipDialogFragment.TIP_FIRST_SAVE_IN_STREAM));
        TipDialogFragment tip = TipDialogFragment.getInstance(TipDialogFragment.TIP_FIRST_SAVE_IN_STREAM, 300f, 800f, 40f);
        show(tip);

        TextView message = tip.getView().findViewById(R.id.tvBubbleMsg);
        assertEquals(activity.getString(R.string.tip_first_save_has_follow_feature), message.getText().toString());
        // After one tap on the tip's root view, both the stream and the article save tips report
        // false. Showing one tip therefore marks both as seen.
        tip.getView().performClick();

        assertFalse(isShown(tip));
        assertFalse(TipDialogFragment.shouldShowTip(TipDialogFragment.TIP_FIRST_SAVE_IN_STREAM));
        assertFalse(TipDialogFragment.shouldShowTip(TipDialogFragment.TIP_FIRST_SAVE_IN_ARTICLE));
    }

    @Test
    public void fontSizeChoiceIsStoredAndBroadcast() {
        final List<Integer> sizes = new ArrayList<>();
        // The receiver records the font-size extra from each broadcast. It uses -1 as the default,
        // so a broadcast without the extra shows up as -1, not as a size.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override public void onReceive(android.content.Context context, android.content.Intent intent) {
                        sizes.add(intent.getIntExtra("key_fontsize", -1));
                    }
                }, new android.content.IntentFilter("com.yahoo.mobile.client.android.newstw.action.ACTION_CHANGE_FONTSIZE"));
        FontSizeDialogFragment dialog = FontSizeDialogFragment.getInstance();
        View root = show(dialog);
        RadioGroup group = root.findViewById(R.id.rgFontSize);
        // With no stored size, the medium button starts checked. Choosing L is expected to store 2
        // under the font-size key, read back here with default 1.
        assertEquals(R.id.rbFontM, group.getCheckedRadioButtonId());
        group.check(R.id.rbFontL);
        root.findViewById(R.id.btnOk).performClick();
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, SharedStore.getInstance().getInt("PREFERENCE_FONT_SIZE_KEY", 1));
        assertEquals(Arrays.asList(2), sizes);
        assertFalse(isShown(dialog));
    }

    @Test
    public void notificationDialogListsTheTopicsAndReportsTheConfirmation() {
        // 9 is the dialog id. The two strings are the buttons, and child 1 is "OK", so the
        // callback is "option 9 1 OK".
        YahooNotificationDialogFragment dialog = YahooNotificationDialogFragment.getInstance(9, "Notifications",
                Arrays.asList("Later", "OK"));
        View root = show(dialog);
        androidx.recyclerview.widget.RecyclerView topics = root.findViewById(R.id.list);
        // No topics are passed to the factory, yet the list must still have at least one row when
        // shown.
        assertTrue(topics.getAdapter().getItemCount() > 0);

        ((ViewGroup) root.findViewById(R.id.optionContainer)).getChildAt(1).performClick();
        assertEquals(Arrays.asList("option 9 1 OK"), activity.events);
        assertFalse(isShown(dialog));
    }
}
