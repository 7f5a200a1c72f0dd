/*
 * Static helpers that fill a given Dialog with one of several custom layouts, color it from theme
 * attributes and style its buttons, plus builders for floating notifications and a progress
 * dialog. Each generate...Dialog method works in the same order: drop the title feature, set the
 * layout, make the window background transparent, tint the layout root with
 * phoenixDialogBackgroundColor, then fill its views. Colors apply only when a drawable is a
 * GradientDrawable; any other background is left as it is. Styled buttons also get a touch
 * listener built from the theme and the resolved color.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

public class CustomDialogHelper {

    /**
     * The layout must already be set, since this looks up phoenix_custom_dialog in the dialog. The
     * resolved attribute's data word is used directly as a color int.
     */
    public static void applyDialogBackground(@NonNull Dialog dialog) {
        Drawable background = dialog.findViewById(R.id.phoenix_custom_dialog).getBackground();
        TypedValue typedValue = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(R.attr.phoenixDialogBackgroundColor, typedValue, true);
        setBackgroundColor(background, typedValue.data);
    }

    /**
     * Does nothing for drawables that are not a GradientDrawable, such as a bitmap or plain color
     * drawable.
     */
    public static void setBackgroundColor(@NonNull Drawable background, @ColorInt int color) {
        if(background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        }
    }

    /**
     * Outlined style: the default button color becomes both the border and the text color, and the
     * touch listener receives the same theme and TypedValue.
     */
    @SuppressWarnings("Deprecation")
    @SuppressLint("ClickableViewAccessibility") // Not for accessibility
    public static void styleTextButton(@NonNull Button button) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = button.getContext().getTheme();
        theme.resolveAttribute(R.attr.phoenixDialogButtonDefaultColor, typedValue, true);
        CustomDialogHelper.setButtonBorderColor(button, typedValue.data);
        button.setTextColor(typedValue.data);
        button.setOnTouchListener(new ButtonStrokeTouchListener(theme, typedValue, button));
    }

    /**
     * Filled style: the default button color fills the background instead of the border, and the
     * text color is left as the layout sets it.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("ClickableViewAccessibility") // Not for accessibility
    public static void styleBackgroundButton(@NonNull Button button) {
        // Set the background to default color.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = button.getContext().getTheme();
        theme.resolveAttribute(R.attr.phoenixDialogButtonDefaultColor, typedValue, true);
        setBackgroundColor(button.getBackground(), typedValue.data);
        button.setOnTouchListener(new ButtonBackgroundTouchListener(theme, typedValue, button));
    }

    /**
     * The stroke width comes from phoenix_button_border_width in pixels; only the stroke changes,
     * not the fill.
     */
    public static void setButtonBorderColor(@NonNull Button button, @ColorInt int color) {
        Drawable background = button.getBackground();
        if(background instanceof GradientDrawable) {
            int width = button.getResources().getDimensionPixelSize(R.dimen.phoenix_button_border_width);
            ((GradientDrawable)background).setStroke(width, color);
        }
    }

    /**
     * Message-only variant: the title view is hidden, and the text is parsed as legacy-mode HTML
     * with LinkMovementMethod so links in it can be tapped.
     */
    public static void generateOneButtonDialog(final Dialog dialog, String text, String buttonText, View.OnClickListener listener) {
        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_one_button);
        dialog.findViewById(R.id.phoenix_custom_dialog_title).setVisibility(View.GONE);
        // With a transparent window, only the layout's own background, tinted just below, is drawn
        // behind the content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        CustomDialogHelper.applyDialogBackground(dialog);
        TextView textView = ((TextView) dialog.findViewById(R.id.account_custom_dialog_message));
        textView.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        Button button = ((Button) dialog.findViewById(R.id.account_custom_dialog_button));
        button.setText(buttonText);
        CustomDialogHelper.styleBackgroundButton(button);
        button.setOnClickListener(listener);
    }

    /**
     * Uses the same layout as the message-only variant, but shows the title and sets the message
     * as plain text, so HTML in it is not rendered and links are not tappable.
     */
    public static void generateOneButtonDialogWithTitle(final Dialog dialog, String title, String text, String buttonText, View.OnClickListener listener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_one_button);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        CustomDialogHelper.applyDialogBackground(dialog);
        TextView titleView = ((TextView) dialog.findViewById(R.id.phoenix_custom_dialog_title));
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        TextView textView = ((TextView) dialog.findViewById(R.id.account_custom_dialog_message));
        textView.setText(text);
        Button button = ((Button) dialog.findViewById(R.id.account_custom_dialog_button));
        button.setText(buttonText);
        CustomDialogHelper.styleBackgroundButton(button);
        button.setOnClickListener(listener);
    }

    /**
     * Two-button layout with an icon in place of a title: button one gets the outlined text style
     * and button two the filled style.
     */
    public static void generateTwoButtonDialogWithIcon(final Dialog dialog, Drawable icon, String text, String buttonOneText, View.OnClickListener oneListener, String buttonTwoText, View.OnClickListener twoListener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_two_button);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        CustomDialogHelper.applyDialogBackground(dialog);

        ImageView iconView = ((ImageView) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_icon));
        iconView.setImageDrawable(icon);
        iconView.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.phoenix_custom_dialog_two_button_title).setVisibility(View.GONE);
        TextView textView = ((TextView) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_message));
        textView.setText(text);

        Button oneButton = ((Button) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_one));
        oneButton.setText(buttonOneText);
        CustomDialogHelper.styleTextButton(oneButton);
        oneButton.setOnClickListener(oneListener);

        Button button_two = ((Button) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_two));
        button_two.setText(buttonTwoText);
        CustomDialogHelper.styleBackgroundButton(button_two);
        button_two.setOnClickListener(twoListener);
    }

    /**
     * Only button one is styled here; button two is looked up as a TextView and keeps its layout
     * styling. The title is set without changing its visibility, and the message is a
     * CharSequence, so styled spans are kept.
     */
    public static void generateTwoVerticalButtonDialog(final Dialog dialog, String title, CharSequence message, String buttonOneText, View.OnClickListener buttonOneListener, String buttonTwoText, View.OnClickListener buttonTwoListener) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phoenix_custom_dialog_two_vertical_button);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        applyDialogBackground(dialog);

        TextView titleView = dialog.findViewById(R.id.phoenix_custom_dialog_title);
        titleView.setText(title);

        TextView messageView = dialog.findViewById(R.id.account_custom_dialog_description);
        messageView.setText(message);

        Button buttonTextOne = dialog.findViewById(R.id.account_custom_dialog_button_one);
        buttonTextOne.setText(buttonOneText);
        buttonTextOne.setOnClickListener(buttonOneListener);
        styleBackgroundButton(buttonTextOne);

        TextView buttonTextTwo = dialog.findViewById(R.id.account_custom_dialog_button_two);
        buttonTextTwo.setText(buttonTwoText);
        buttonTextTwo.setOnClickListener(buttonTwoListener);
    }

    /**
     * Maps the arguments straight onto FloatingNotification.Builder; note that
     * allowInteractionWithBackground is passed to setAllowDismiss here.
     */
    public static FloatingNotification generateFloatingNotificationDialog(String notificationText, String notificationTextLearnMore, int iconResourceId, boolean isActionButtonDissmiss, int leftBackgroundResourceId, boolean allowInteractionWithBackground, int bottomOffsetRatio) {
        return FloatingNotification.Builder
                .setIconResource(iconResourceId)
                .setTitleText(notificationText)
                .setContentText(notificationTextLearnMore)
                .setShouldShowCloseButton(isActionButtonDissmiss)
                .setLeftBackgroundResource(leftBackgroundResourceId)
                .setAllowDismiss(allowInteractionWithBackground)
                .setBottomOffsetRatio(bottomOffsetRatio)
                .build();
    }

    /**
     * Sets both an icon URL and an icon resource, and the builder decides which one shows. Unlike
     * the one-button variant, this passes allowInteractionWithBackground to
     * setAllowInteractionWithBackground and sets no bottom offset.
     */
    public static FloatingNotification generateTwoButtonFloatingNotificationDialog(String notificationText, String notificationTextLearnMore, String url, int iconResourceId, int leftBackgroundResourceId, boolean isActionButtonDissmiss, boolean allowInteractionWithBackground, String buttonOneText, View.OnClickListener oneListener, String buttonTwoText, View.OnClickListener twoListener) {
        return FloatingNotification.Builder
                .setIconFromUrl(url)
                .setIconResource(iconResourceId)
                .setLeftBackgroundResource(leftBackgroundResourceId)
                .setTitleText(notificationText)
                .setContentText(notificationTextLearnMore)
                .setShouldShowCloseButton(isActionButtonDissmiss)
                .setButton1(buttonOneText, oneListener)
                .setButton2(buttonTwoText, twoListener)
                .setAllowInteractionWithBackground(allowInteractionWithBackground)
                .build();
    }

    /**
     * Returns the dialog without showing it, and not cancelable, so back presses and outside taps
     * do not close it; the caller must dismiss it.
     */
    public static Dialog generateProgressDialog(Context context) {
        Dialog progressDialog = new Dialog(context, R.style.Theme_Phoenix_Dialog);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        // As in the other builders, the feature request comes before setContentView, as Android
        // requires.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.phoenix_progress_dialog);
        return progressDialog;
    }
}
