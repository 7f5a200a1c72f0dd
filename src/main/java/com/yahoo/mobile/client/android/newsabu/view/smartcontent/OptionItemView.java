/*
 * Shows one selectable questionnaire option as a row with an optional image, a title, a check icon
 * and a divider. bind resets the selection, loads the option's image and title, picks one of three
 * layout types and hands it to setType, which rewires the RelativeLayout rules and visibilities of
 * the child views. A click flips a selection flag held in this class, swaps the check icon and
 * reports the new state to the listener given at construction. A long click is consumed and does
 * nothing else.
 */
package com.yahoo.mobile.client.android.newsabu.view.smartcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.Questionnaire;
import com.yahoo.mobile.common.util.ImageFetcher;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

/**
 * The only constructor also takes a listener, so this view is built in code rather than inflated
 * from XML, and the lint check for the standard View constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class OptionItemView extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * setType treats 1 and 2 as image layouts, and every other value, 3 included, gets the text
     * layout.
     */
    public static final int TYPE_IMAGE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_TEXT = 3;

    @IntDef({TYPE_IMAGE_TEXT, TYPE_IMAGE, TYPE_TEXT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }



    private ImageView ivImage;
    private ImageView ivCheck;
    private TextView tvTitle;
    private View vDivider;

    /**
     * Selection is kept in this field, not in View's own selected state. isSelected and
     * setSelected read and write only this field and the check icon.
     */
    private boolean isSelected;
    private int type;
    private OnSelectedListener onSelectedListener;

    /**
     * init runs before the listener is stored. Clicks cannot arrive in between, and a null
     * listener is allowed because handleClick checks for it.
     */
    public OptionItemView(Context context, OnSelectedListener onSelectedListener) {
        super(context);
        init(context);
        this.onSelectedListener = onSelectedListener;
    }

    public void bind(Questionnaire.Question.Option option) {
        // Every bind starts unchecked, so a reused view never carries over the previous option's
        // selection.
        setSelected(false);

        boolean hasImage = !StringUtils.isEmpty(option.getImage());
        // Only null counts as no title. An option with image "a.png" and title "" still becomes
        // TYPE_IMAGE_TEXT and shows an empty title.
        boolean hasTitle = option.getTitle() != null;

        // Clear the previous image first.
        ivImage.setImageDrawable(null);
        // Scale settings are applied before the fetch, so the image is cropped when it arrives.
        if (hasImage) {
            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivImage.setAdjustViewBounds(true);
            ImageFetcher.getInstance().displayImage(option.getImage(), ivImage);
        }

        if (hasTitle) {
            tvTitle.setText(option.getTitle());
        } else {
            tvTitle.setText("");
        }

        // No image gives TYPE_TEXT whatever the title is. Image plus title gives TYPE_IMAGE_TEXT,
        // and image alone gives TYPE_IMAGE. For example, image "" and title "A" give TYPE_TEXT.
        if (!hasImage) {
            type = TYPE_TEXT;
        } else {
            if (hasTitle) {
                type = TYPE_IMAGE_TEXT;
            } else {
                type = TYPE_IMAGE;
            }
        }

        // setType also resets the divider, so any setDividerVisibility call must come after bind.
        setType(type);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_questionnaire_question_option, this);
        setBackgroundResource(R.drawable.bg_questionnaire_option_item);

        ivImage = (ImageView) findViewById(R.id.ivImage);
        ivCheck = (ImageView) findViewById(R.id.ivCheck);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        vDivider = findViewById(R.id.vDivider);

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * The flag and icon are updated first, so the listener receives the new state, and
     * isSelected() already returns it.
     */
    private void handleClick(View view) {
        setSelected(!isSelected);

        if (null != onSelectedListener) {
            onSelectedListener.onOptionSelectionStateChanged(this, isSelected);
        }
    }

    /**
     * Returning true marks the long press as consumed.
     */
    private boolean handleLongClick(View view) {
        return true;
    }


    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        ivCheck.setImageResource(selected ? R.drawable.ic_select : R.drawable.ic_unselect);
    }

    public int getType() {
        return type;
    }

    /**
     * addRule(rule, 0) clears a rule, so each branch first removes the rules the other branch set
     * and then adds its own. This lets the type switch either way on a reused view.
     */
    public void setType(@Type int type) {
        Resources resources = getContext().getResources();
        if (type == TYPE_IMAGE_TEXT || type == TYPE_IMAGE) {
            RelativeLayout.LayoutParams lpCheck = (LayoutParams) ivCheck.getLayoutParams();
            lpCheck.addRule(BELOW, 0);
            lpCheck.addRule(CENTER_VERTICAL, 0);
            lpCheck.addRule(ALIGN_BOTTOM, ivImage.getId());

            RelativeLayout.LayoutParams lpTitle = (LayoutParams) tvTitle.getLayoutParams();
            lpTitle.addRule(RIGHT_OF, 0);
            lpTitle.addRule(CENTER_VERTICAL, 0);
            lpTitle.bottomMargin = 0;
            lpTitle.topMargin = 0;

            ivImage.setVisibility(View.VISIBLE);
            // TYPE_IMAGE hides the title entirely, so it takes no space.
            tvTitle.setVisibility(type == TYPE_IMAGE_TEXT ? View.VISIBLE : View.GONE);
            vDivider.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams lpCheck = (LayoutParams) ivCheck.getLayoutParams();
            lpCheck.addRule(ALIGN_BOTTOM, 0);
            // The check is centred vertically and placed below the image. The image is GONE in
            // this branch.
            lpCheck.addRule(CENTER_VERTICAL);
            lpCheck.addRule(BELOW, ivImage.getId());

            RelativeLayout.LayoutParams lpTitle = (LayoutParams) tvTitle.getLayoutParams();
            lpTitle.addRule(RIGHT_OF, ivCheck.getId());
            lpTitle.addRule(CENTER_VERTICAL);
            // Text-only rows get equal top and bottom title margins from a dimension resource. The
            // image branch sets both margins to 0.
            lpTitle.topMargin = lpTitle.bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.question_option_title_margin_vertical_for_type_text);

            ivImage.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overrides the divider visibility that setType chose, until the next bind or setType.
     */
    public void setDividerVisibility(int visibility) {
        vDivider.setVisibility(visibility);
    }

    /**
     * After this, clicks still toggle the check icon, but nobody is notified.
     */
    public void clearSelectedListener() {
        this.onSelectedListener = null;
    }

    public interface OnSelectedListener {
        void onOptionSelectionStateChanged(OptionItemView view, boolean isSelected);
    }

    /**
     * Public, static and mutable. onClick and onLongClick compare getClassId() against it.
     */
    public static long classId = 3644943655L;

    public long getClassId() {
        return classId;
    }

    @Override
    public void onClick(android.view.View view) {
        // The pre-click hook runs only while getClassId() returns the static classId, and
        // handleClick runs in both cases.
        if (getClassId() == classId) {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
            handleClick(view);
        } else {
            // Hook skipped when a subclass overrides the class id.
            handleClick(view);
        }
    }

    @Override
    public boolean onLongClick(android.view.View view) {
        // Same rule as onClick: only the hook call depends on the class id, and the long click is
        // consumed either way.
        if (getClassId() == classId) {
            ViewSwazzledHooks.OnLongClickListener._preOnLongClick(this, view);
            return handleLongClick(view);
        } else {
            // Hook skipped when a subclass overrides the class id.
            return handleLongClick(view);
        }
    }
}
