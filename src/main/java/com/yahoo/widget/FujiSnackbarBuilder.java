package com.yahoo.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.yahoo.mobile.client.android.fuji.R;

/**
 * Builder class for creating snackbars for Fuji widget library
 */
public class FujiSnackbarBuilder {
    public enum GradientType {
        TYPE_RED,
        TYPE_GREEN
    }
    public View         parent;
    public String       text;
    public int          duration;
    public GradientType gradientType;
    public int          width;
    public int          height;
    public int          marginLeft;
    public int          marginTop;
    public int          marginRight;
    public int          marginBottom;
    public int          textColor;
    public int          backgroundResource;
    public int          actionTextColor;
    public String       actionText;
    public View.OnClickListener actionListener;

    /**
     * Constructor that takes in the context and the parent view.
     * @param context Context to query for Display Metrics and other info
     * @param parent  Parent View for adding the Snackbar into...
     */
    public FujiSnackbarBuilder(@NonNull Context context,
                               @NonNull View parent) {
        // @NonNull is not enforced at runtime, so nulls are rejected here explicitly.
        if(context == null) {
            throw new IllegalArgumentException("context cannot be null!");
        }
        if(parent == null) {
            throw new IllegalArgumentException("parent view cannot be null!");
        }
        this.parent = parent;
        this.duration = BaseTransientBottomBar.LENGTH_LONG;
        this.gradientType = GradientType.TYPE_RED;
        // The context is cast to Activity, so any other Context type throws ClassCastException.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager()
                .getDefaultDisplay().getMetrics(metrics);
        //Default to the screen width
        this.width = metrics.widthPixels;
        Resources resources = context.getResources();
        this.height = resources.getDimensionPixelSize(R.dimen
                .fuji_snackbar_height);
        // Only left and right get defaults. Top and bottom margins stay 0 until setMargins.
        this.marginLeft = resources.getDimensionPixelSize(R.dimen
                .fuji_snackbar_left_margin);
        //Making it symmetrical for a start
        this.marginRight = this.marginLeft;
        this.textColor = resources.getColor(R.color.fuji_snackbar_font_color);
    }

    /**
     * Build the Snackbar and return a reference to it
     * @return Reference to the Snackbar that is created
     */
    public Snackbar build() {
        Snackbar snackbar = Snackbar.make(parent,
                                           text,
                                           duration);
        View snackbarView = snackbar.getView();
        //Set the text attributes
        TextView snackbarTextView = (TextView) snackbarView.findViewById(
                com.google.android.material.R.id.snackbar_text);
        // Size, margins and text colour go on the text view, not the snackbar container. They are
        // skipped if that view id is absent.
        if(snackbarTextView != null) {
            //Set the width and height
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(this.width, this.height);
            params.setMargins(this.marginLeft, this.marginTop, this.marginRight,
                              this.marginBottom);
            snackbarTextView.setLayoutParams(params);
            //Set the text
            snackbarTextView.setText(this.text);
            snackbarTextView.setTextColor(this.textColor);
        }
        //set the background attributes, if any
        if(this.backgroundResource == 0) {
            // A background resource of 0 means none set, so the gradient type applies. A non-zero
            // resource overrides the gradient type. A null gradientType throws
            // NullPointerException at this switch.
            switch (this.gradientType) {
                case TYPE_RED:
                    snackbarView.setBackgroundResource(R.drawable
                            .fuji_gradient_red);
                    break;
                case TYPE_GREEN:
                    snackbarView.setBackgroundResource(R.drawable
                            .fuji_gradient_green);
                    break;
                default:
                    snackbarView.setBackgroundResource(R.drawable
                            .fuji_gradient_red);
            }
        } else {
            snackbarView.setBackgroundResource(this.backgroundResource);
        }

        //Action button settings
        if(this.actionText != null) {
            // The action is added only when actionText is non-null. A null listener is passed
            // through as-is.
            snackbar.setAction(this.actionText, this.actionListener);
            //Set the color for the same
            if(this.actionTextColor != 0) {
                // 0 counts as unset, so a colour value of 0 can never be applied here.
                snackbar.setActionTextColor(this.actionTextColor);
            }
        }
        return snackbar;
    }

    /**
     * Set the text and listener for the action button.
     * @param  actionText     Title for the button
     * @param  actionListener Listener attached to the action button
     * @return Builder object for setting other attributes
     */
    public FujiSnackbarBuilder setAction(String actionText,
                                         View.OnClickListener actionListener) {
        // Passing null actionText means build() adds no action button.
        this.actionText = actionText;
        this.actionListener = actionListener;
        return this;
    }

    /**
     * Set the color for the action text
     * @param  actionTextColor Color value to be set on the action text
     * @return Builder object for setting other attributes...
     */
    public FujiSnackbarBuilder setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    /**
     * Set the background resource to be applied on the snackbar object
     * @param  backgroundResource Resource id of the background...
     * @return Builder object for setting other attributes
     */
    public FujiSnackbarBuilder setBackground(int backgroundResource) {
        this.backgroundResource = backgroundResource;
        return this;
    }

    /**
     * Set the width and height of the snackbar that is being built
     * @param width  Width of the Snackbar
     * @param height Height of the snackbar
     * @return Builder object for setting other attributes...
     */
    public FujiSnackbarBuilder setDimens(int width, int height) {
        // Used as exact pixel LayoutParams, so MATCH_PARENT and WRAP_CONTENT also work. This
        // replaces the screen-width default.
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Set the duration for the snackbar
     * @param duration Duration for the snackbar
     * @return  Builder object for setting other attributes
     */
    public FujiSnackbarBuilder setDuration(int duration) {
        // Accepts the three Snackbar constants, including LENGTH_LONG which is 0, or any positive
        // millisecond count. Other negative values are ignored and the previous duration is kept.
        if(duration == BaseTransientBottomBar.LENGTH_INDEFINITE ||
           duration == BaseTransientBottomBar.LENGTH_LONG ||
           duration == BaseTransientBottomBar.LENGTH_SHORT ||
           duration > 0) {
            this.duration = duration;
        }
        return this;
    }

    /**
     * Set the margins for the snackbar object
     * @param left   Left margin to be set
     * @param top    Top margin to be set
     * @param right  Right margin to be set
     * @param bottom Bottom margin to be set
     * @return Builder object for setting other attributes
     */
    public FujiSnackbarBuilder setMargins(int left, int top, int right,
                                          int bottom) {
        // Replaces the symmetric left/right default set in the constructor.
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
        this.marginBottom = bottom;
        return this;
    }

    /**
     * Set the text for the snackbar
     * @param  text Text for the snackbar
     * @return Builder object for setting other attributes
     */
    public FujiSnackbarBuilder setText(@NonNull String text) {
        this.text = text;
        return this;
    }

    /**
     * Set the color for the text
     * @param  textColor Color value for the text
     * @return Builder object for setting other attributes
     */
    public FujiSnackbarBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Set the type of the gradient, enforcing to use only the allowed color
     * combos on the Snackbar
     * @param gradientType GradientType object (enum)
     * @return Builder object for setting other attributes
     */
    public FujiSnackbarBuilder setType(@NonNull GradientType gradientType) {
        // Has effect only while no background resource has been set.
        this.gradientType = gradientType;
        return this;
    }
}
