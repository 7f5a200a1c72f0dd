/*
 * Static helpers that build and show modal dialogs for account and connectivity problems; no state
 * is kept between calls, and each call creates its own Dialog on the given context. Most methods
 * fill the dialog through CustomDialogHelper, lock it against back-press and outside taps, and
 * show it only while the activity is not finishing. showNoInternetDialog checks the airplane-mode
 * setting and hands off to showAirplaneModeDialog when it is on. showInvalidAccountDialog instead
 * wires the two-button layout itself, tints an alert icon from the theme, and passes analytics
 * parameters and the account id to the Continue button's listener.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ads.ui.clicks.ActionClickListener;

import java.util.Map;

/**
 * Helper class that shows dialogs for account errors
 */
public class AccountErrorHelper {

    /**
     * Offers Cancel, which only dismisses, and a second button that opens the system Settings
     * screen and then dismisses.
     */
    public static void showAirplaneModeDialog(final Activity context) {

        final Dialog dialog = new Dialog(context);
        CustomDialogHelper.generateTwoVerticalButtonDialog(dialog,
                                                           context.getString(R.string.phoenix_login_airplane_title),
                                                           context.getString(R.string.phoenix_login_airplane_mode),
                                                           context.getString(R.string.phoenix_cancel),
                                                           view -> dialog.dismiss(),
                                                           context.getString(R.string.phoenix_android_settings),
                                                           view -> {
                                                               final Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                                                               // The new-task flag makes the Settings activity
                                                               // launch into its own task instead of onto this
                                                               // activity's back stack.
                                                               settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                               context.startActivity(settingsIntent);
                                                               dialog.dismiss();
                                                           });

        // Back and outside taps are disabled, so one of the two buttons is the only way to close
        // the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // A dialog shown on a finishing activity would attach a window to one that is being torn
        // down, so showing is skipped and the dialog is simply dropped.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Single OK button; whether the activity also finishes on OK is left to
     * DismissAndFinishListener, which receives the dialog, the isFinished flag and the activity.
     */
    public static void showMessageDialog(Activity context, String errorMessage, boolean isFinished) {
        final Dialog dialog = new Dialog(context);

        CustomDialogHelper.generateOneButtonDialog(dialog,
                                                   errorMessage,
                                                   context.getString(R.string.phoenix_ok),
                                                   new DismissAndFinishListener(dialog, isFinished, context));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Like showMessageDialog with finishing forced on, but written inline: OK dismisses the dialog
     * and then finishes the activity.
     */
    public static void showFinishingMessageDialog(Activity context, String errorMessage) {
        final Dialog dialog = new Dialog(context);

        CustomDialogHelper.generateOneButtonDialog(dialog,
                                                   errorMessage,
                                                   context.getString(R.string.phoenix_ok),
                                                   v -> {
                                                       dialog.dismiss();
                                                       context.finish();
                                                   });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Takes any Context rather than an Activity, so there is no finishing check and the dialog is
     * shown unconditionally; OK goes to DialogDismissClickListener with 0.
     */
    public static void showTitledMessageDialog(Context context, String title, String errorMessage) {
        final Dialog dialog = new Dialog(context);

        CustomDialogHelper.generateOneButtonDialogWithTitle(dialog,
                                                            title,
                                                            errorMessage,
                                                            context.getString(R.string.phoenix_ok),
                                                            new DialogDismissClickListener(dialog, 0));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same titled one-button dialog, but OK is handled by ActionClickListener, which is given the
     * dialog, the activity and 5.
     */
    public static void showTitledMessageDialogWithCallback(Activity context, String title, String errorMessage) {
        final Dialog dialog = new Dialog(context);

        CustomDialogHelper.generateOneButtonDialogWithTitle(dialog,
                                                            title,
                                                            errorMessage,
                                                            context.getString(R.string.phoenix_ok),
                                                            new ActionClickListener(dialog, context, 5));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    public static void showInvalidAccountDialog(Activity context, final String accountId) {
        // Resolves the theme's alert-color attribute to a color resource id, used below to tint
        // the icon; passing true follows attribute references to the final resource.
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.phoenixAlertColor, value, true);
        int colorFilterResId = value.resourceId;

        // Analytics parameters travel with the Continue listener; pl1 is added only when
        // AppLinkChecker says app links should be used.
        Map<String, Object> params = AnalyticsTracker.createParams(null, "invalid_account_alert");
        if (AppLinkChecker.shouldUseAppLink(context)) {
            params.put("pl1", "useAppLink");
        }

        final Dialog dialog = new Dialog(context);

        // two-button alert layout with a tinted icon and a title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature request just before this must stay ahead of setContentView, since
        // window features cannot be requested once content has been set.
        dialog.setContentView(R.layout.phoenix_custom_dialog_two_button);
        CustomDialogHelper.applyDialogBackground(dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView icon = (ImageView) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_icon);
        // The icon height is overridden from a dimension resource; the changed layout params take
        // effect when the dialog is laid out on show().
        icon.getLayoutParams().height = (int) icon.getResources().getDimension(R.dimen.phoenix_alert_icon_height);
        icon.setImageResource(R.drawable.phoenix_alert);
        icon.setVisibility(View.VISIBLE);
        // SRC_IN keeps the icon's shape and alpha but replaces its color with the resolved alert
        // color.
        icon.setColorFilter(ContextCompat.getColor(icon.getContext(), colorFilterResId), PorterDuff.Mode.SRC_IN);

        TextView titleView = (TextView) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_title);
        titleView.setText(context.getString(R.string.phoenix_unable_to_use_this_account));
        titleView.setVisibility(View.VISIBLE);

        ((TextView) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_message))
                .setText(context.getString(R.string.phoenix_invalid_refresh_token_error));

        Button cancelButton = (Button) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_one);
        cancelButton.setText(context.getString(R.string.phoenix_cancel));
        // Cancel only closes the dialog through DialogDismissClickListener with 1; Continue below
        // is the button that acts on the account.
        cancelButton.setOnClickListener(new DialogDismissClickListener(dialog, 1));
        CustomDialogHelper.styleTextButton(cancelButton);

        Button continueButton = (Button) dialog.findViewById(R.id.phoenix_custom_dialog_two_button_two);
        continueButton.setText(context.getString(R.string.phoenix_continue));
        CustomDialogHelper.styleBackgroundButton(continueButton);
        // Continue receives the dialog, analytics params, account id and activity; the follow-up
        // action lives in InvalidAccountClickListener.
        continueButton.setOnClickListener(new InvalidAccountClickListener(dialog, params, accountId, context));

        // Unlike the other dialogs here, this one can be cancelled by back or an outside tap, and
        // it is shown without a finishing check.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showNoInternetDialog(Activity activity, String errorTitle) {
        // Reads the airplane-mode flag, treating a missing value as 0 (off); only a stored 1
        // counts as on.
        boolean airPlaneModeOn = Settings.System.getInt(activity.getContentResolver(),
                                                        Settings.Global.AIRPLANE_MODE_ON, 0) == 1;

        // With airplane mode on, the settings-offering dialog replaces the no-internet message, so
        // the caller's errorTitle is not shown in that case.
        if (airPlaneModeOn) {
            showAirplaneModeDialog(activity);
        } else {
            String noInternet = activity.getString(R.string.phoenix_no_internet_connection);

            final Dialog dialog = new Dialog(activity);
            CustomDialogHelper.generateOneButtonDialogWithTitle(dialog,
                                                                errorTitle,
                                                                noInternet,
                                                                activity.getString(R.string.phoenix_ok),
                                                                new DialogDismissClickListener(dialog, 2));

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
    }

    public static void showSecuritySettingsDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);

        TypedValue value = new TypedValue();
        // The security icon is looked up through the theme of the dialog's own context, then
        // loaded as a Drawable from the activity.
        dialog.getContext().getTheme().resolveAttribute(R.attr.phoenixSecurityIcon, value, true);
        Drawable drawable = ContextCompat.getDrawable(activity, value.resourceId);

        CustomDialogHelper.generateTwoButtonDialogWithIcon(dialog,
                                                           drawable,
                                                           activity.getString(R.string.phoenix_security_settings_dialog_message),
                                                           activity.getString(R.string.phoenix_cancel),
                                                           (v) -> {
                                                               // cancel() rather than dismiss() also fires any
                                                               // cancel listener before the dialog is dismissed.
                                                               dialog.cancel();
                                                           },
                                                           activity.getString(R.string.phoenix_android_settings),
                                                           (v) -> {
                                                               // The dialog is cancelled before Security settings
                                                               // is launched, so it is already gone when the user
                                                               // comes back.
                                                               dialog.cancel();
                                                               Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                                                               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                               activity.startActivity(intent);
                                                           });

        // Back may cancel this dialog, but a tap outside it may not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

}
