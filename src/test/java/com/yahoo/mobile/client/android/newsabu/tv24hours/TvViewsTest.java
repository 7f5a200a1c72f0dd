/*
 * Builds the TV tab's views inside a Robolectric FragmentActivity and checks their behaviour by
 * clicking them. One test binds a channel and checks its follow label and click listeners. Two
 * test a program card: its remind button against the exact-alarm permission toggled through
 * ShadowAlarmManager, and its chat and share buttons. Another rebinds a medium row from a live
 * program to an upcoming one. The shared program helper builds a one-video program whose video
 * type each test chooses.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Channel;
import com.yahoo.mobile.client.android.newsabu.tv24hours.model.Program;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ChannelView;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ProgramCardView;
import com.yahoo.mobile.client.android.newsabu.tv24hours.ui.ProgramMediumRowView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The TV tab's cards: a channel with its follow state and videos, a program card with its reminder or chat. */
@RunWith(RobolectricTestRunner.class)
public class TvViewsTest {

    /**
     * Builds a program with a single video whose type is spliced into the JSON, so the type must
     * not contain a single quote.
     */
    private static Program program(String type) throws Exception {
        Program program = new Program(true);
        program.fillFromJson(new JSONObject("{uuid:'pg-cup',title:'Cup final',start_time:'20:00',countdown_timer:3600,"
                + "current_video_index:0,total_video_count:1,videos:[{scheduled_time:'20:00',type:'" + type + "',"
                + "uuid:'v-cup',title:'Cup final live',publisher:'TV Sport',"
                + "main_image:{original_url:'https://img.example/v-cup.jpg',original_width:640,original_height:360}}]}"));
        return program;
    }

    @Test
    public void aChannelShowsItsFollowStateAndHandsItsVideosAndFollowToTheListeners() throws Exception {
        // setup takes the activity through create, start and resume, so the view can be attached
        // and clicked.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Channel channel = new Channel();
        channel.fillFromJson(new JSONObject("{uuid:'ch-news24',alias:'news24',title:'News 24',provider:'TV Desk',"
                + "url:'https://tv.example/news24',banner:{},avatar:{resolutions:[{tag:'original',url:'https://img.example/news24.png',width:64,height:64}]},"
                + "videos:[{uuid:'v-news-1',type:'cavideo',title:'Evening news',publisher:'TV Desk',"
                + "main_image:{original_url:'https://img.example/v-news-1.jpg',original_width:640,original_height:360}}]}"));
        ChannelView view = new ChannelView(activity);
        List<Object> clicked = new ArrayList<>();
        // Each listener records the clicked view's uuid tag; the third prefixes "follow", which
        // tells follow clicks apart from the other two.
        view.setListeners(v -> clicked.add(v.getTag(R.id.uuid)), v -> clicked.add(v.getTag(R.id.uuid)),
                v -> clicked.add("follow " + v.getTag(R.id.uuid)));
        view.bind("cc-news", 0, channel);
        activity.setContentView(view);

        TextView follow = view.findViewById(R.id.tvFollow);
        // An unfollowed channel shows the R.string.track label.
        assertEquals(activity.getString(R.string.track), follow.getText().toString());
        follow.performClick();
        view.findViewById(R.id.title_wrapper).performClick();
        // The follow click reaches the third listener, and the title click reaches one of the
        // first two with the channel's uuid.
        assertEquals(List.of("follow ch-news24", "ch-news24"), clicked);
    }

    @Test
    public void anUpcomingProgramsReminderWaitsForTheExactAlarmPermission() throws Exception {
        // Nulling the static "instance" field drops reminders kept by an earlier test's
        // ReminderHelper.
        java.lang.reflect.Field helper = ReminderHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgramCardView card = new ProgramCardView(activity);
        card.bind(program("live-upcoming"), activity, null, null);
        activity.setContentView(card);
        View remind = card.findViewById(R.id.ivRemind);

        // Without exact-alarm permission, a click shows a dialog, leaves the button unselected and
        // stores no reminder.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        remind.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertFalse(remind.isSelected());
        // The lookup key is the VIDEO_LIVE type's string and the video uuid "v-cup".
        assertNull(ReminderHelper.getInstance(activity).getInfo(ReminderHelper.Type.VIDEO_LIVE.toString(), "v-cup"));

        // Once the permission is granted, the same click selects the button and stores a reminder
        // carrying the video's title.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        remind.performClick();
        assertTrue(remind.isSelected());
        assertEquals("Cup final live",
                ReminderHelper.getInstance(activity).getInfo(ReminderHelper.Type.VIDEO_LIVE.toString(), "v-cup").getTitle());
    }

    @Test
    public void aLiveProgramHandsItsVideoToTheChatAndShareButtons() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgramCardView card = new ProgramCardView(activity);
        List<Object> clicked = new ArrayList<>();
        // Both listeners record the clicked view's uuid tag, so each button must carry the video's
        // uuid "v-cup".
        card.bind(program("live"), activity, v -> clicked.add("chat " + v.getTag(R.id.uuid)),
                v -> clicked.add("share " + v.getTag(R.id.uuid)));
        activity.setContentView(card);
        card.findViewById(R.id.iv_btn1).performClick();
        card.findViewById(R.id.iv_btn2).performClick();
        assertEquals(List.of("chat v-cup", "share v-cup"), clicked);
    }

    /** A row of the live list that showed a live program and then an upcoming one offers the upcoming one's reminder. */
    @Test
    public void aReusedRowOffersTheReminderOfTheUpcomingProgramItShowsNext() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProgramMediumRowView row = new ProgramMediumRowView(activity);
        activity.setContentView(row);
        row.bind(program("live"), activity);
        // Rebinding the row that showed a live program with an upcoming one must make the remind
        // icon visible again.
        row.bind(program("live-upcoming"), activity);
        // isShown is true only when the icon and every ancestor are visible and attached to a
        // window.
        assertTrue(row.findViewById(R.id.ivRemind).isShown());
    }
}
