/*
 * Base for the everyday card views: subclasses inflate their layout into root and set moreUrl and
 * shareUrl, then call init(), which wires the More, share and settings controls to this view's
 * click handler and applies padding. Clicks are forwarded to the single OnButtonsClickListener
 * with the card view attached as the clicked view's tag. The settings defaults give an empty
 * option list, option 0, and empty ids and key, and loadSettings/saveSettings read and write
 * string values in the SharedStore singleton.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.common.store.SharedStore;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.List;

public abstract class CardView extends LinearLayout implements View.OnClickListener,
        EverydayCardViewSettingsInterface {
    /**
     * Value compared with $_getClassId() in onClick to decide whether the Embrace SDK click hook
     * runs.
     */
    public static long $_classId = 1983909424L;
    public View root;
    public String moreUrl;
    public String shareUrl;
    public Context context;
    public OnButtonsClickListener onButtonsClickListener;

    public ImageView ivSetting;
    public ImageView ivShare;
    private View vMore;

    public CardView(Context context, OnButtonsClickListener onButtonsClickListener) {
        super(context);
        this.onButtonsClickListener = onButtonsClickListener;
    }

    /**
     * Return true if the More click has been handled, false otherwise.
     */
    public boolean onMoreClicked() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // When $_getClassId() returns something other than $_classId, the click is handled without
        // the hook.
        if ($_getClassId() != $_classId) {
            handleClick(v);
            return;
        }

        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        handleClick(v);
    }

    private void handleClick(View v) {
        if (null != onButtonsClickListener) {
            // Tags the clicked view with this card so the listener can tell which card the button
            // belongs to; with no listener the click is ignored.
            v.setTag(this);
            onButtonsClickListener.onButtonsClick(v);
        }
    }

    public abstract boolean bind(EverydayCard model);

    public abstract EverydayCard getCard();

    public String getMoreUrl() {
        return moreUrl;
    }

    /**
     * Returns a new empty list on each call; cards with settings override it.
     */
    public List<String> getSettingOptions() {
        return new ArrayList<String>();
    }

    @Override
    public int getSettingsDefaultOption() {
        return 0;
    }

    @Override
    @NonNull
    public String getSettingsOptionId(int option) {
        return "";
    }

    @Override
    @NonNull
    public String getSettingsSaveKey() {
        return "";
    }

    public String getShareUrl() {
        return shareUrl;
    }

    abstract public String getTitle();

    public void init() {
        // vMore may be absent from a layout and is null-checked, while ivShare and ivSetting are
        // used directly and must be present.
        vMore = root.findViewById(R.id.vMore);
        ivShare = (ImageView) root.findViewById(R.id.ivShare);
        ivSetting = (ImageView) root.findViewById(R.id.ivSetting);
        if (null != vMore) {
            vMore.setOnClickListener(this);
        }
        ivSetting.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        // Called after the footer views are found, since subclasses set their visibility here.
        initFooterIcons();
        int padding = getResources().getDimensionPixelSize(R.dimen.everyday_card_parent_padding);
        // Zero top padding, with the card padding dimension on the other three sides.
        root.setPadding(padding, 0, padding, padding);
    }

    public abstract void initFooterIcons();

    @NonNull
    public String loadSettings(@NonNull String key) {
        // Both methods fall back when SharedStore.getInstance() returns null: loading gives an
        // empty string and saving reports false.
        SharedStore ss = SharedStore.getInstance();
        if (null != ss) {
            return ss.getString(key, "");
        }
        return "";
    }

    public boolean saveSettings(@NonNull String key, @NonNull String value) {
        SharedStore ss = SharedStore.getInstance();
        if (null != ss) {
            ss.setString(key, value);
            return true;
        }
        return false;
    }

    public long $_getClassId() {
        return $_classId;
    }

    /**
     * Refreshes the view from the bound card.
     */
    public abstract void updateUI();

    /**
     * Callback for buttons click
     */
    public interface OnButtonsClickListener {

        /**
         * Button(s) clicked
         *
         * @param v
         *         Clicked icon
         */
        void onButtonsClick(View v);
    }

}
