/*
 * Checks two video pages under Robolectric, idling the main looper after each call because
 * fragment transactions post their work. FullScreenWebChromeClient puts the view it gets from
 * onShowCustomView into a YFullscreenDialogFragment tagged "fullScreen". On onHideCustomView or a
 * back press it removes that dialog and requests portrait. A VideoChatFragment whose chat room in
 * the live chat database holds an end time adds a VodFragment under ll_root. A VodFragment whose
 * view is detached and attached again refills its video root on onPageScrolledIn.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.VideoChatFragment;
import com.yahoo.mobile.client.android.newsabu.fragment.VodFragment;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdkStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Video pages: a web page's full-screen video (the article's chrome client), and the video chat page's VOD fallback. */
@RunWith(RobolectricTestRunner.class)
public class WebVideoFullscreenTest {
    @Test
    public void theVideoGoesFullScreenInADialogAndBackToPortrait() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FullScreenWebChromeClient client = new FullScreenWebChromeClient(activity);
        View video = new View(activity);

        // The callback does nothing here; the back-press test below passes one that records its
        // call.
        client.onShowCustomView(video, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        YFullscreenDialogFragment dialog =
                (YFullscreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fullScreen");
        assertTrue(dialog.getDialog().isShowing());
        // The web view's video becomes the direct child of the dialog's content view.
        assertEquals(dialog.getContentView(), video.getParent());
        // Full screen leaves the orientation unspecified so the video can rotate; hiding switches
        // it to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        client.onHideCustomView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fullScreen"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // a second video starts afresh in the same dialog
        View next = new View(activity);
        // The same dialog object from the first show must receive the second view, so the client
        // reuses its fragment instance rather than making a new one.
        client.onShowCustomView(next, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialog.getContentView(), next.getParent());
        assertFalse(activity.isFinishing());
    }

    /** Back in the full-screen dialog ends the web view's full screen and locks portrait again. */
    @Test
    public void backInTheFullScreenDialogEndsTheWebViewsFullScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FullScreenWebChromeClient client = new FullScreenWebChromeClient(activity);
        // A one-element array lets the lambda set the flag while the variable stays effectively
        // final.
        boolean[] hidden = {false};
        client.onShowCustomView(new View(activity), () -> hidden[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        YFullscreenDialogFragment dialog =
                (YFullscreenDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fullScreen");

        // A back press is sent as a down then an up event, as a device sends it.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The client called the web view's hide callback, removed the dialog, and relocked
        // portrait.
        assertTrue(hidden[0]);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fullScreen"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /** A video whose chat room has ended opens the VOD page inside the video chat page. */
    @Test
    public void aRoomThatIsNotLiveShowsTheVodPage() throws Exception {
        Map<String, Object> room = new HashMap<>();
        room.put("moderationType", "pre");
        // The room holds an end time, which the test expects to mark it as no longer live;
        // moderationType is set as a room record has it.
        room.put("endTime", 1700000000L);
        // Written under the room's path for "vod-1" before the chat page is added, so its first
        // read finds the room.
        LiveChat.getInstance().getDatabase().getReference().child(LiveChat.buildChatRoomPath("vod-1")).setValue(room);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Content content = new Content("vod-1", "Harbour at dawn", "video");
        // commitNow attaches the chat page at once, so its view exists before polling starts.
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), VideoChatFragment.newInstance(content, 0, 0, 0, null)).commitNow();

        VodFragment vod = null;
        // Polls up to 300 rounds of idle plus a 10 ms sleep, because the room read may answer off
        // the main thread. If no VodFragment appears, vod stays null and the assertion below fails
        // with a NullPointerException.
        for (int i = 0; i < 300 && vod == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A VodFragment counts only once its view is built; one added but not yet created
                // has no view.
                if (f instanceof VodFragment && f.getView() != null) {
                    vod = (VodFragment) f;
                }
            }
            Thread.sleep(10);
        }
        // The VOD page's view sits inside the chat page's ll_root, and it shows the Content's
        // title.
        assertEquals(R.id.ll_root, ((View) vod.getView().getParent()).getId());
        assertEquals("Harbour at dawn", ((TextView) vod.getView().findViewById(R.id.tvTitle)).getText().toString());
    }

    /** A VOD page whose view is built again (shown again after another screen covered it) holds its video again. */
    @Test
    public void aVodPageBuiltAgainHoldsItsVideoAgain() throws Exception {
        // The video SDK is started before the VOD page builds its player.
        YVideoSdkStartTest.startSdk();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        VodFragment vod = VodFragment.newInstance(new Content("v-news-1", "Evening news", "video"), 0, 0, 0, null);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), vod).commitNow();
        // Scrolling the page in is what puts the video views into the video root.
        vod.onPageScrolledIn();
        assertTrue(vod.getVideoRoot().getChildCount() > 0);

        // Detaching destroys the fragment's view and attaching builds a new one, so the video root
        // checked next is a fresh view that onPageScrolledIn must fill again.
        activity.getSupportFragmentManager().beginTransaction().detach(vod).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(vod).commitNow();
        vod.onPageScrolledIn();
        assertTrue(vod.getVideoRoot().getChildCount() > 0);
    }
}
