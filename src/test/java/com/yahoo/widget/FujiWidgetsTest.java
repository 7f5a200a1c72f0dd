package com.yahoo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.fuji.R;
import com.yahoo.widget.dialogs.GenericConfirmationDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Toast and confirm dialog, shown over an activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // HomerunApplication is not in the build yet
public class FujiWidgetsTest {

    @Test
    public void superToastShowsItsMessageOverTheActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FujiSuperToast.getInstance().attachToastsToActivity(activity, false);
        new FujiSuperToastBuilder(activity).setMessage("Saved to your list").setDuration(3000).show();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView message = content.findViewById(R.id.toast_message);
        assertNotNull(message);
        assertEquals("Saved to your list", message.getText().toString());
        assertTrue(FujiSuperToast.getInstance().views.container.getParent() != null);

        // after its duration the toast animates out and its view is removed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(null, content.findViewById(R.id.toast_message));
    }

    @Test
    public void confirmationDialogReportsOkThenDismisses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> events = new ArrayList<>();
        GenericConfirmationDialogFragment dialog = GenericConfirmationDialogFragment.newInstance(
                "Delete", "Delete this item?", "Delete", null,
                new GenericConfirmationDialogFragment.ConfirmationDialogWithDismissListener() {
                    @Override public void onCancel() { events.add("cancel"); }
                    @Override public void onOk() { events.add("ok"); }
                    @Override public void onDismiss() { events.add("dismiss"); }
                });
        dialog.show(activity.getSupportFragmentManager(), "confirm");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals("Delete", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(android.R.string.cancel),
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok", events.get(0));
        assertTrue(events.contains("dismiss"));
    }
}
