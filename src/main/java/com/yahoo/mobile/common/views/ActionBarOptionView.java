/*
 * An image button that on each tap builds a popup menu from the option ids given to setup, labels
 * each item, and hands the picked option to the callback. For the stream-style option it keeps the
 * current style in streamStyle. That value is seeded from StreamStyleManager at setup and updated
 * by notifyChangeFromOutside or by a pick, and a pick also saves the new style.
 */
package com.yahoo.mobile.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatImageView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.StreamStyleManager;

/**
 * The action bar's "more" button. A tap lists the options the screen set up; picking one tells
 * the callback the option and its value. Options: 0 stream style (the value is the style picked,
 * switching between card and list), 1 font size, 2 comment settings, 3 category settings.
 */
public class ActionBarOptionView extends AppCompatImageView implements View.OnClickListener {
    public static final int OPTION_STREAM_STYLE = 0;
    public static final int OPTION_FONT_SIZE = 1;
    public static final int OPTION_COMMENT_SETTINGS = 2;
    public static final int OPTION_CATEGORY_SETTINGS = 3;

    public interface OptionCallback {
        void onOptionClicked(int option, int value);
    }

    /**
     * Empty until setup, so a tap before setup shows an empty menu.
     */
    private int[] options = new int[0];
    private OptionCallback callback;
    private int streamStyle;

    public ActionBarOptionView(Context context) {
        this(context, null);
    }

    public ActionBarOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_action_more);
        setContentDescription(context.getString(R.string.action_bar_options));
        setOnClickListener(this);
    }

    public void setup(Context context, int[] options, OptionCallback callback) {
        // Cloned so later changes to the caller's array don't change the menu.
        this.options = options.clone();
        this.callback = callback;
        this.streamStyle = StreamStyleManager.getCurrentStyle();
    }

    /** Another screen changed an option's value: show it here too. */
    public void notifyChangeFromOutside(int option, int value) {
        // Only the stream style is tracked here; outside changes to other options are ignored.
        if (option == OPTION_STREAM_STYLE) {
            streamStyle = value;
        }
    }

    private String labelOf(int option) {
        switch (option) {
            case OPTION_STREAM_STYLE:
                // The label names the style a pick would switch to: while cards show, it offers
                // the list view.
                return getContext().getString(StreamStyleManager.isOpenCardView(streamStyle)
                        ? R.string.action_option_list_view : R.string.action_option_card_view);
            case OPTION_FONT_SIZE:
                return getContext().getString(R.string.action_option_font_size);
            case OPTION_COMMENT_SETTINGS:
                return getContext().getString(R.string.action_option_comments);
            // OPTION_CATEGORY_SETTINGS and any unknown id both get the categories label.
            default:
                return getContext().getString(R.string.action_option_categories);
        }
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on each tap, so the labels reflect the current streamStyle.
        PopupMenu popup = new PopupMenu(getContext(), this);
        for (int i = 0; i < options.length; i++) {
            // Each item's id is the option constant and its order is its index, so the menu keeps
            // the order given to setup and a click hands back the option itself.
            popup.getMenu().add(Menu.NONE, options[i], i, labelOf(options[i]));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onOptionPicked(item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    public void onOptionPicked(int option) {
        // Options other than the stream style always report value 0.
        int value = 0;
        if (option == OPTION_STREAM_STYLE) {
            // Toggles the style: card becomes thumbnail and any other style becomes card; the new
            // style is saved and sent as the value.
            streamStyle = StreamStyleManager.isOpenCardView(streamStyle)
                    ? R.id.menu_item_stream_style_thumbnail : R.id.menu_item_stream_style_card;
            StreamStyleManager.setStyleByUserChange(streamStyle);
            value = streamStyle;
        }
        // Without setup a pick still changes and saves the style, but no callback is told.
        if (callback != null) {
            callback.onOptionClicked(option, value);
        }
    }
}
