package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;

/**
 * The member entry of a tab's action bar: a tap opens the message centre, which asks for sign-in
 * first when no one is signed in. The mode picks its icon: 0 on the home and news tabs, 1 on the
 * my tab.
 */
public class MemberEntryView extends AppCompatImageView {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_COLLECTION = 1;

    private int mode = MODE_DEFAULT;

    public MemberEntryView(Context context) {
        this(context, null);
    }

    public MemberEntryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setMode(MODE_DEFAULT);
    }

    public void setMode(int mode) {
        this.mode = mode;
        setImageResource(mode == MODE_COLLECTION ? R.drawable.ic_member_entry_collection : R.drawable.ic_member_entry);
    }

    public void handleOnClick(MainActivityController controller) {
        controller.startMessageCenter();
    }
}
