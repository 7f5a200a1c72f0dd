/*
 * Drives a live-chat check-in widget: a horizontal list of options with their counts, a button
 * showing the user's avatar with a badge of the chosen option, and a bottom-sheet dialog for
 * picking an option. The constructor asks the CheckIn for its meta and wires a CheckInController,
 * which pushes count updates to onDataUpdate and selection changes to onOptionChanged. A tap in
 * the dialog flows from CheckInDialog.onItemClick to the presenter's listener, then to
 * requestSetUserOption. That method applies the choice at once, sends it through the controller,
 * and restores the old choice if the controller reports failure. A tap while logged out requests
 * login and stores the tapped index, and onUserLogin replays it. A request to open the dialog
 * before the meta is complete is held in askShowDialog until bindOptions can honour it.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.CheckInController;
import com.yahoo.mobile.client.android.livechat.core.DataObserver;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.CheckIn;
import com.yahoo.mobile.client.android.livechat.core.tracking.TrackingManager;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.android.livechat.ui.util.DisplayUtils;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;
import com.yahoo.mobile.client.android.newsabu.view.BadgeView;
import com.yahoo.mobile.client.android.newsabu.view.recyclerview.CustomLinearLayoutManager;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the presenter, the meta callback, the click handler for the selection button, and the
 * data and option-change listener of its own CheckInController, so most of its state is changed
 * from callbacks rather than direct calls.
 */
class CheckInUiPresenter
        implements IUiPresenter,
                CheckIn.Callback,
                View.OnClickListener,
                DataObserver.DataUpdateListener<CheckIn>,
                CheckInController.CheckInChangeListener {

    private static final String TAG = "CheckInUiPresenter";

    /**
     * Set by inflateView; stays null until the view is inflated.
     */
    private LinearLayout root;
    /**
     * Null until inflateView runs, which is why bindOptions checks it before building an adapter.
     */
    private RecyclerView rvOptions;
    private Activity activity;

    /**
     * The presenter's own instance: onMetaReady replaces it, and setSelected and
     * requestSetUserOption change its selection, while the dialog only ever receives clones of it.
     */
    private CheckIn checkIn;
    private CheckInController checkInController;

    private CheckInChangeListener checkInChangeListener;

    /**
     * Rebuilt on every bindOptions call, so row notifications must go to the current adapter and
     * not one held elsewhere.
     */
    private CheckInAdapter checkInAdapter;

    /**
     * Kept after dismissal; launchSelectionDialog checks isDetached and isDismissed to decide
     * whether to reuse it or build a new one.
     */
    private CheckInSelectionDialog selectionDialog;
    /**
     * Inflated once and reused; a later inflateSelectionBtn detaches it from its old parent before
     * handing it out again.
     */
    private View selectionRoot;
    /**
     * True while a request to open the dialog waits for complete meta; bindOptions and
     * onOptionChanged consume it, and abort and dismissSelectionDialog clear it.
     */
    private boolean askShowDialog;
    /**
     * Index the user tapped while logged out, or -1 for none; onUserLogin replays it once and then
     * resets it.
     */
    private int pendingSelectionIndex;

    private ImageView ivIcon;

    /**
     * May be null; requestUserLogin does nothing without it.
     */
    private IPresenterController presenterController;

    /**
     * Used only as a tracking argument in logClick, together with parentUuid.
     */
    private long spaceId;

    private String parentUuid;

    /**
     * Set by abort and cleared by inflateView; while set, resetBadge leaves the button untouched.
     */
    private boolean abort;

    public CheckInUiPresenter(Activity activity, CheckIn checkIn, String parentUuid, String spaceUuid, long spaceId) {
        this.activity = activity;

        this.checkIn = checkIn;
        // Starts the meta fetch; the result comes back through onMetaReady or getMetaError with
        // this presenter as the callback.
        this.checkIn.getMeta(this);

        this.parentUuid = parentUuid;
        this.spaceId = spaceId;
        this.askShowDialog = false;

        // The controller gets the same CheckIn instance, and the presenter registers for both its
        // data updates and its option changes.
        checkInController = new CheckInController(activity, checkIn);
        checkInController.setDataUpdateListener(this);
        checkInController.setCheckInChangeListener(this);

        pendingSelectionIndex = -1;
    }

    @Override
    public void onMetaReady(CheckIn checkIn) {
        // Adopts the instance delivered with the meta, so later selection changes act on that
        // object rather than the one passed to the constructor.
        this.checkIn = checkIn;
        // Rebuilds the list with the new options and, if meta is complete and a dialog request is
        // waiting, opens the dialog.
        bindOptions();

        if (checkInChangeListener != null) {
            checkInChangeListener.onCheckInChanged(checkIn);
        }
    }

    /**
     * A failed meta fetch leaves askShowDialog as it is, so a waiting dialog request stays
     * pending.
     */
    @Override
    public void getMetaError(CheckIn checkIn) {
        // Do nothing
    }

    /**
     * Starts or stops the controller's live updates; no other state in the presenter changes here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            checkInController.start();
        } else {
            checkInController.stop();
        }
    }

    @Override
    public View inflateView(ViewGroup container) {
        // Inflated without attaching, so the caller decides where the returned view goes.
        root = (LinearLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.view_checkin_display_list, container, false);

        rvOptions = root.findViewById(R.id.list_options);

        LayoutManager lm = new CustomLinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvOptions.setLayoutManager(lm);

        // Re-enables badge drawing for a presenter that is inflated again after abort.
        abort = false;

        // Shows the options right away if the meta arrived before inflation; otherwise onMetaReady
        // fills them in later.
        bindOptions();
        return root;
    }

    private void bindOptions() {
        // Called both from onMetaReady, possibly before inflation, and from inflateView, possibly
        // before meta, so either side may still be missing.
        if (rvOptions != null && checkIn != null) {
            checkInAdapter = new CheckInAdapter(activity, checkIn.getOptions(), CheckInAdapter.TYPE_LIST);
            rvOptions.setAdapter(checkInAdapter);

            // A waiting dialog request is honoured only with complete meta; with partial meta the
            // list still binds but askShowDialog stays set.
            if (checkIn.hasCompleteMeta()) {
                if (askShowDialog) {
                    // Cleared before launching so the request fires only once.
                    askShowDialog = false;
                    launchSelectionDialog();
                }
            }
        }
    }

    @Override
    public void setPresenterController(IUiPresenter.IPresenterController presenterController) {

        this.presenterController = presenterController;
    }

    @Override
    public void abort() {
        // Set first so badge refreshes triggered by the steps below are skipped.
        abort = true;

        // remove data
        checkInController.abort();

        // Drops any waiting dialog request so a late onMetaReady cannot reopen the dialog.
        askShowDialog = false;

        // remove view
        if (selectionDialog != null) {
            Activity activity = selectionDialog.getActivity();
            // Dismissal needs a live activity and an attached fragment manager; the state-loss
            // variant avoids the IllegalStateException that a normal dismiss throws after the
            // activity saved its state.
            if (activity != null && !activity.isDestroyed() && selectionDialog.getFragmentManager() != null) {
                selectionDialog.dismissAllowingStateLoss();
            }
        }

        // Detaches the owner so no further change callbacks reach it after the abort.
        checkInChangeListener = null;
    }

    private boolean isLogin() {
        return LiveChat.getInstance().isLogin();
    }

    /**
     * Applies the new choice locally first and reverts it if the controller reports failure.
     * Nothing happens when the user is logged out, because callers route that case to login
     * instead.
     */
    private void requestSetUserOption(final int pos) {
        if (isLogin()) {
            // Marks a removal: a choice existed and pos is -1. Example: selected 2 and pos -1
            // gives true, so no toast is shown; selected -1 and pos 3 gives false.
            final boolean delete = checkIn.getSelected() != -1 && pos == -1;
            // Kept so onFailed can restore the exact earlier choice.
            final int preSelection = checkIn.getSelected();

            checkIn.setSelected(pos);
            // Redraws the badge without animation to show the local change immediately.
            resetBadge(false);

            checkInController.resetOption(pos, new CheckInController.OptionChangeCallback() {
                @Override
                public void onSuccess(int newPos) {
                    // All follow-up work, including the listener call and the toast, is skipped
                    // when the dialog is no longer showing by the time the controller answers.
                    if (selectionDialog != null && selectionDialog.getDialog() != null
                            && selectionDialog.getDialog().isShowing()) {
                        // Pushes the current user and the confirmed CheckIn into the open dialog
                        // before closing it.
                        selectionDialog.resetUserInfo(LiveChat.getInstance().getCurrentUser());
                        selectionDialog.resetCheckIn(checkIn);
                        // Calls CheckInDialog.cancel, which plays the close animation first and
                        // then really cancels.
                        selectionDialog.getDialog().cancel();
                        if (checkInChangeListener != null) {
                            checkInChangeListener.onOptionChanged();
                        }
                        if (!delete) {
                            Toast.makeText(activity, R.string.livechat_checkin_change_success, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }

                @Override
                public void onFailed() {
                    // Rolls back to the earlier choice and redraws the badge; the dialog is left
                    // as it is.
                    checkIn.setSelected(preSelection);
                    resetBadge(false);
                    if (!delete) {
                        Toast.makeText(activity, R.string.livechat_checkin_change_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void requestUserLogin() {
        if (presenterController != null) {
            presenterController.requestUserLogin();
        }
    }

    /**
     * Returns the selection button, reusing the same view across calls. It refreshes the avatar
     * and the animated badge each time and wires the tap to open the dialog.
     */
    public View inflateSelectionBtn(ViewGroup container) {
        if (selectionRoot != null) {
            // A reused view may still sit in an earlier container and must be detached before the
            // caller can add it elsewhere.
            ViewGroup parent = (ViewGroup) selectionRoot.getParent();
            parent.removeView(selectionRoot);
        } else {
            selectionRoot =
                    LayoutInflater.from(container.getContext()).inflate(R.layout.view_avatar_badge, container, false);
            View ivUnknown = selectionRoot.findViewById(R.id.avatarUnknown);
            // Set unknown default circle bg
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.OVAL);
            Resources res = selectionRoot.getContext().getResources();
            // The oval is sized to the avatar diameter so it occupies the same space as the avatar
            // it replaces.
            int rim = res.getDimensionPixelSize(R.dimen.chat_avatar_diam);
            gd.setSize(rim, rim);
            gd.setColor(res.getColor(R.color.chat_checkin_default));
            ivUnknown.setBackground(gd);
        }
        // Set Avatar Info
        resetAvatar();

        // Set current checkIn change state
        resetBadge(true);
        selectionRoot.setOnClickListener(this);

        int paddingHorizontal =
                container.getResources().getDimensionPixelSize(R.dimen.softinput_padding);
        selectionRoot.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);

        return selectionRoot;
    }

    /**
     * Shows the current user's avatar when logged in and the placeholder circle otherwise; does
     * nothing before the button exists.
     */
    private void resetAvatar() {

        if (selectionRoot == null) {
            return;
        }

        View ivUnknown = selectionRoot.findViewById(R.id.avatarUnknown);
        AvatarView avatarView = selectionRoot.findViewById(R.id.avatar);

        if (isLogin()) {
            UserInfo info = LiveChat.getInstance().getCurrentUser();
            ivUnknown.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            // Assumes getCurrentUser returns a user whenever isLogin is true.
            avatarView.bind(info.avatar(), info.id(), info.nickName());
        } else {
            ivUnknown.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the round badge on the selection button from checkIn's current selection. With
     * animate false, Glide is told not to animate, so frequent refreshes after a selection change
     * show the icon at once.
     */
    private void resetBadge(boolean animate) {
        // Glide.with throws for a destroyed activity, so the badge is left alone when the activity
        // is going away, when the button is not yet inflated, or after abort.
        if (selectionRoot == null
                || activity.isFinishing()
                || activity.isDestroyed()
                || abort) {
            return;
        }

        final Resources res = selectionRoot.getResources();
        View flBadge = selectionRoot.findViewById(R.id.fl_badge);
        TextView tvUnknown = flBadge.findViewById(R.id.tvUnknown);
        // Stored in a field so the latest badge icon view is at hand.
        ivIcon = flBadge.findViewById(R.id.ivIcon);

        // Set unknown default circle bg
        final GradientDrawable gd = new GradientDrawable();
        int rim = res.getDimensionPixelSize(R.dimen.chat_checkin_diam);
        gd.setSize(rim, rim);
        gd.setShape(GradientDrawable.OVAL);

        if (checkIn.getSelected() >= 0) {
            ivIcon.setVisibility(View.VISIBLE);
            tvUnknown.setVisibility(View.GONE);

            // The selection is used directly as an index into the options, so it must be below the
            // option count whenever it is 0 or more.
            final CheckIn.Option option = checkIn.getOptions().get(checkIn.getSelected());
            // Prefers the tinted icon and falls back to the plain icon URL when no tinted one
            // exists.
            final String iconUrl = option.getTintIconUrl() == null ? option.getIconUrl() : option.getTintIconUrl();
            gd.setColor(option.getColor());

            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            if (!animate) {
                options.dontAnimate();
            }

            Glide.with(activity).asBitmap().load(iconUrl).apply(options).into(ivIcon);
        } else {
            ivIcon.setVisibility(View.GONE);
            tvUnknown.setVisibility(View.VISIBLE);

            gd.setColor(ContextCompat.getColor(selectionRoot.getContext(), R.color.chat_checkin_default_bg));
            // The empty state gets a 1 dp white ring around the default background with a "?"
            // label in place of the icon.
            gd.setStroke(DisplayUtils.toPixels(selectionRoot.getContext(), 1), Color.WHITE);

            tvUnknown.setText("?");
        }
        flBadge.setBackground(gd);
    }

    /**
     * Moves the selection in the list: the previous row and the new row are notified so both
     * rebind with their new state.
     */
    private void setSelected(int pos) {
        int pre = checkIn.getSelected();
        // Notified before the change; the adapter rebinds on a later layout pass, by which point
        // the new selection is in place.
        if (pre > -1) {
            checkInAdapter.notifyItemChanged(pre);
        }
        checkIn.setSelected(pos);
        // With pos -1 only the previous row refreshes, and neither the scroll nor the badge redraw
        // runs.
        if (pos > -1) {
            checkInAdapter.notifyItemChanged(pos);

            // The 350 ms delay lets the row changes settle before the list scrolls the chosen
            // option into view.
            rvOptions.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rvOptions.smoothScrollToPosition(pos);
                }
            }, 350);

            resetBadge(false);
        }
    }

    /**
     * Opens the selection dialog, or refreshes the one already open. The dialog always works on a
     * clone, so its local edits do not touch the presenter's checkIn until the controller confirms
     * a change.
     */
    private void launchSelectionDialog() {
        // A new dialog is built when none exists or the old one was detached or dismissed;
        // otherwise the visible one just receives a fresh clone.
        boolean showAnim = selectionDialog == null || selectionDialog.isDetached() || selectionDialog.isDismissed();

        // update UI
        if (!showAnim) {
            selectionDialog.resetCheckIn(checkIn.getClone());
        } else {
            selectionDialog = CheckInSelectionDialog.newInstance(
                    checkIn.getClone(), selectionRoot, LiveChat.getInstance().getCurrentUser(), new
                            CheckInAdapter.OnItemClickListener() {
                                @Override
                                public boolean onItemClick(int pos) {
                                    // The returned boolean tells CheckInDialog whether to apply
                                    // the tap locally: true after sending the change, false when
                                    // login is needed so the dialog keeps its old selection.
                                    if (isLogin()) {
                                        requestSetUserOption(pos);
                                        logClick();
                                    } else {
                                        requestUserLogin();
                                        // Remembered so onUserLogin can send this choice once the
                                        // login completes.
                                        pendingSelectionIndex = pos;
                                        return false;
                                    }
                                    return true;
                                }
                            });

            try {
                // Requires the activity passed to the constructor to be a FragmentActivity.
                selectionDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "checkIn");
            } catch (IllegalStateException e) {
                // Don't crash if the state has already been saved
                selectionDialog = null;
            }
        }
    }

    /**
     * Opens the dialog now if the meta is complete; otherwise records the request for bindOptions
     * to fulfil when the meta arrives.
     */
    public void showSelectionDialog() {
        if (checkIn == null || !checkIn.hasCompleteMeta()) {
            askShowDialog = true;
        } else {
            launchSelectionDialog();
        }
    }

    /**
     * Also clears a waiting request, so a dialog that has not opened yet will not appear later.
     */
    public void dismissSelectionDialog() {
        if (isDialogShowing()) {
            selectionDialog.dismiss();
        }
        askShowDialog = false;
    }

    public boolean isDialogShowing() {
        return selectionDialog != null && selectionDialog.getDialog() != null
                && selectionDialog.getDialog().isShowing();
    }

    /**
     * Called by the controller when the selection changes remotely or by its own logic.
     */
    @Override
    public void onOptionChanged(int pre, int newOption) {
        // for notify from checkin controller
        if (pre == -1 && newOption == -1 && askShowDialog) {
            launchSelectionDialog();
        }
        setSelected(newOption);
    }

    @Override
    public void onClick(View view) {
        // Reuses launchSelectionDialog, so tapping the button while the dialog is open refreshes
        // it rather than opening a second one.
        launchSelectionDialog();
    }

    @Override
    public void onUserLogin(UserInfo info) {
        // Swaps the placeholder for the newly logged-in user's avatar.
        resetAvatar();
        if (checkIn != null) {
            // A pending tap is sent and logged exactly once and then cleared; with none pending
            // the list is rebound, which can also open a waiting dialog.
            if (pendingSelectionIndex > -1) {
                requestSetUserOption(pendingSelectionIndex);
                logClick();
                pendingSelectionIndex = -1;
            } else {
                bindOptions();
            }
        }
    }

    /**
     * Copies only the counts from the update into the matching options of the presenter's own
     * checkIn, found by id, so the local selection and other fields are kept. Example: an update
     * with option 7 at 120 sets option 7's count to 120 whatever it was before.
     */
    @Override
    public void onDataUpdate(CheckIn checkIn) {
        for (CheckIn.Option op : checkIn.getOptions()) {
            this.checkIn.getOption(op.getId()).setNumber(op.getNumber());
        }
        // Redraws every row, since any number of counts may have changed.
        checkInAdapter.notifyDataSetChanged();
    }

    public CheckIn getCheckIn() {
        return checkIn;
    }

    public void setCheckInChangeListener(CheckInChangeListener checkInChangeListener) {
        this.checkInChangeListener = checkInChangeListener;
    }

    /**
     * Logs a check-in click tagged with the space id, passing parentUuid under the "pstaid" key.
     */
    private void logClick() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pstaid", parentUuid);
        TrackingManager.logEvent("Livechatsdk_Check-in_Click", spaceId, true, params);
    }

    /**
     * onCheckInChanged fires after the meta arrives; onOptionChanged fires after a successful
     * change while the dialog was showing.
     */
    public interface CheckInChangeListener {

        void onCheckInChanged(CheckIn checkIn);

        void onOptionChanged();
    }

    /**
     * Hosts CheckInDialog as a DialogFragment. The CheckIn travels in the arguments bundle and
     * survives recreation, while the view and listener are passed to a private constructor. When
     * the framework rebuilds the fragment through the no-argument constructor, those fields are
     * null, and onResume dismisses it.
     */
    @SuppressLint("ValidFragment")
    public static class CheckInSelectionDialog extends DialogFragment {

        private static final String ARG_CHECKIN = "arg_checkIn";

        private CheckIn checkIn;
        private View selectionRoot;
        private UserInfo userInfo;
        /**
         * Set once the dialog has been dismissed; the presenter reads it to decide on reuse.
         */
        private boolean dismissed = false;

        private CheckInAdapter.OnItemClickListener itemClickListener;

        public CheckInSelectionDialog() {
        }

        public static CheckInSelectionDialog newInstance(
                @NonNull CheckIn checkIn,
                @NonNull View selectionRoot,
                @Nullable UserInfo userInfo,
                @Nullable CheckInAdapter.OnItemClickListener itemClickListener) {
            CheckInSelectionDialog checkInSelectionDialog =
                    new CheckInSelectionDialog(selectionRoot, userInfo, itemClickListener);

            Bundle b = new Bundle();
            // The CheckIn is stored as a parcelable argument so onCreate can read it back after a
            // recreation.
            b.putParcelable(ARG_CHECKIN, checkIn);
            checkInSelectionDialog.setArguments(b);

            return checkInSelectionDialog;
        }

        private CheckInSelectionDialog(
                @NonNull View selectionRoot,
                @Nullable UserInfo userInfo,
                @Nullable CheckInAdapter.OnItemClickListener itemClickListener) {
            this.userInfo = userInfo;
            this.selectionRoot = selectionRoot;
            this.itemClickListener = itemClickListener;
        }

        public boolean isDismissed() {
            return dismissed;
        }

        /**
         * The sheet is closed when the device turns to landscape; it stays open in portrait.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dismiss();
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads the CheckIn from the arguments each time the fragment is created, including
            // after a recreation.
            checkIn = getArguments().getParcelable(ARG_CHECKIN);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Hands the original button over so the dialog can animate its own copy from that
            // on-screen position.
            CheckInDialog dialog = new CheckInDialog(getContext(), checkIn, userInfo, selectionRoot);
            dialog.setItemClickListener(itemClickListener);
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
                Bundle savedInstanceState) {
            // Only configures the dialog window and returns null, so the content set in
            // CheckInDialog.onCreate is what shows; the no-title feature has to be requested
            // before that content is set.
            Window window = getDialog().getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setGravity(Gravity.BOTTOM);
            // A bitmap drawable with no bitmap gives the window an empty background, so only the
            // sheet layout is drawn.
            window.setBackgroundDrawable(new BitmapDrawable(getResources()));
            return null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            dismissed = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Either field is null after recreation through the no-argument constructor, and the
            // dialog cannot work without them.
            if (selectionRoot == null || checkIn == null) {
                dismiss();
            }
        }

        /**
         * Stores the CheckIn and forwards it to the live dialog; the cast relies on onCreateDialog
         * always returning a CheckInDialog.
         */
        public void resetCheckIn(CheckIn checkIn) {
            this.checkIn = checkIn;
            if (getDialog() != null) {
                ((CheckInDialog) getDialog()).resetCheckIn(checkIn);
            }
        }

        /**
         * Updates the fragment's field first, which is the field CheckInDialog.resetAvatar reads,
         * then refreshes the avatar.
         */
        public void resetUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
            if (getDialog() != null) {
                ((CheckInDialog) getDialog()).resetUserInfo(userInfo);
            }
        }

        /**
         * Bottom sheet whose copy of the selection button flies from the original button's
         * position and whose option panel slides up. Closing reverses both animations before the
         * real cancel. An inner class, so it reads the fragment's activity and userInfo.
         */
        public class CheckInDialog extends Dialog implements CheckInAdapter.OnItemClickListener {

            /**
             * The presenter's button; hidden while the copy is on screen and shown again on close
             * or detach.
             */
            private View originSelectionBtn;
            /**
             * Set by the close animation's end listener so the following cancel call goes straight
             * to the real cancel.
             */
            private boolean canceled;
            /**
             * While the close animation runs, further cancel calls such as repeated back presses
             * are ignored.
             */
            private boolean animating;
            /**
             * Set by onItemClick when a tap was applied, so cancel reports a cleared selection
             * only after a real user action.
             */
            private boolean interacWithUser;

            private CheckIn checkIn;
            private UserInfo userInfo;

            private TextView tvTitle;
            private RecyclerView listOptions;
            private CheckInAdapter adapter;

            private View selectionBtn;
            private View rlSelection;

            private CheckInAdapter.OnItemClickListener itemClickListener;

            private ImageView ivIcon;

            public CheckInDialog(Context context, @NonNull CheckIn checkIn, @Nullable UserInfo userInfo, @NonNull
                    View originSelectionBtn) {
                super(context);
                this.checkIn = checkIn;
                this.userInfo = userInfo;
                this.originSelectionBtn = originSelectionBtn;
            }

            public void setItemClickListener(CheckInAdapter.OnItemClickListener itemClickListener) {
                this.itemClickListener = itemClickListener;
            }

            /**
             * Two-phase close. The first call starts the animation, and its end listener sets
             * canceled and calls cancel again, which then runs the real cancel.
             */
            @Override
            public void cancel() {
                if (canceled) {
                    super.cancel();
                    return;
                }

                if (animating) {
                    return;
                }

                animating = true;

                int[] selectionBtnLocation = new int[2];
                selectionBtn.getLocationOnScreen(selectionBtnLocation);
                int[] originBtnLocation = new int[2];
                originSelectionBtn.getLocationOnScreen(originBtnLocation);

                // Moves the copy back onto the original. Example: with the copy at screen y 1800
                // and no translation, and the original at y 1700, it animates to -100.
                ObjectAnimator animSelectionBtn = ObjectAnimator.ofFloat(
                        selectionBtn, "translationY",
                        selectionBtn.getTranslationY(), originBtnLocation[1] - selectionBtnLocation[1]);

                // Slides the panel down by its own height, taking it just off the bottom.
                ObjectAnimator animRlSelection = ObjectAnimator.ofFloat(rlSelection, "translationY", 0, rlSelection
                        .getHeight());

                AnimatorSet anim = new AnimatorSet();
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        canceled = true;
                        animating = false;
                        cancel();
                    }
                });
                anim.playTogether(animSelectionBtn, animRlSelection);
                anim.start();

                // The user cleared the selection: report it to the listener.
                if (checkIn.getSelected() == -1 && interacWithUser && itemClickListener != null) {
                    itemClickListener.onItemClick(-1);
                }
                interacWithUser = false;

                // The original reappears as the close animation starts, not when it ends.
                originSelectionBtn.setVisibility(View.VISIBLE);
            }

            /**
             * Sets up the entrance animation. Screen positions and heights are only known after
             * the first layout, so each step runs in a layout listener that removes itself to run
             * just once.
             */
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                interacWithUser = false;
                selectionBtn.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        v.removeOnLayoutChangeListener(this);
                        int[] selectionBtnLocation = new int[2];
                        v.getLocationOnScreen(selectionBtnLocation);
                        int[] originBtnLocation = new int[2];
                        originSelectionBtn.getLocationOnScreen(originBtnLocation);

                        // The copy starts over the original button and animates to its laid-out
                        // spot after 100 ms.
                        float dstTranslation = originBtnLocation[1] - selectionBtnLocation[1];
                        v.setTranslationY(dstTranslation);
                        ObjectAnimator selectionBtnTranslation = ObjectAnimator.
                                ofFloat(v, "translationY", dstTranslation, 0);
                        selectionBtnTranslation.setStartDelay(100);
                        selectionBtnTranslation.start();

                        selectionBtnTranslation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // The original is hidden only when the copy starts moving, so
                                // exactly one button is visible at any time.
                                originSelectionBtn.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                });

                rlSelection.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        v.removeOnLayoutChangeListener(this);
                        // The panel starts pushed down by its own height and then slides up into
                        // place.
                        float dstTranslation = bottom - top;
                        v.setTranslationY(dstTranslation);
                        ObjectAnimator selectionBtnTranslation = ObjectAnimator.
                                ofFloat(v, "translationY", dstTranslation, 0);
                        selectionBtnTranslation.setStartDelay(100);
                        selectionBtnTranslation.start();
                    }
                });
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.view_checkin_selection);

                // Full width with content height; window animations are turned off so only the
                // custom translations play.
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
                getWindow().setWindowAnimations(0);

                // The button must exist before initSelectionContainer and the first resetBadge,
                // since both rely on views found here.
                initBtn();
                initSelectionContainer();

                tvTitle = findViewById(R.id.tvTitle);
                tvTitle.setText(checkIn.getTitle());

                listOptions = findViewById(R.id.list_options);
                // Uses the fragment's activity for Glide loads in the rows and routes row taps to
                // this dialog's onItemClick.
                adapter = new CheckInAdapter(getActivity(), checkIn.getOptions(), CheckInAdapter.TYPE_SELECTION);
                listOptions.setAdapter(adapter);
                adapter.setItemClickListener(this);

                LayoutManager lm = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                listOptions.setLayoutManager(lm);

                int pos = checkIn.getSelected();
                // Scrolls only when an option is already chosen; a selection of -1 keeps the list
                // at its start.
                if (pos >  -1) {
                    listOptions.smoothScrollToPosition(pos);
                }
            }

            private void initBtn() {
                selectionBtn = findViewById(R.id.btn_selection);
                View ivUnknown = selectionBtn.findViewById(R.id.avatarUnknown);
                // Set unknown default circle bg
                GradientDrawable gd = new GradientDrawable();
                gd.setShape(GradientDrawable.OVAL);
                Resources res = getResources();
                int rim = res.getDimensionPixelSize(R.dimen.chat_avatar_diam);
                gd.setSize(rim, rim);
                gd.setColor(res.getColor(R.color.chat_checkin_default));
                ivUnknown.setBackground(gd);
                resetAvatar();
                resetBadge();
            }

            private void initSelectionContainer() {
                rlSelection = findViewById(R.id.rl_selection);
            }

            /**
             * Reads the fragment's userInfo, not this dialog's field; a null user shows the
             * placeholder circle.
             */
            private void resetAvatar() {
                View ivUnknown = selectionBtn.findViewById(R.id.avatarUnknown);
                AvatarView avatarView = selectionBtn.findViewById(R.id.avatar);
                UserInfo userInfo = CheckInSelectionDialog.this.userInfo;
                if (userInfo == null) {
                    ivUnknown.setVisibility(View.VISIBLE);
                    avatarView.setVisibility(View.GONE);
                } else {
                    ivUnknown.setVisibility(View.GONE);
                    avatarView.setVisibility(View.VISIBLE);
                    avatarView.bind(userInfo.avatar(), userInfo.id(), userInfo.nickName());
                }
            }

            /**
             * Same badge logic as the presenter's resetBadge, but the Glide load is skipped when
             * the fragment's activity is missing or going away.
             */
            private void resetBadge() {
                View flBadge = selectionBtn.findViewById(R.id.fl_badge);
                TextView tvUnknown = flBadge.findViewById(R.id.tvUnknown);
                ivIcon = flBadge.findViewById(R.id.ivIcon);

                // Set unknown default circle bg
                GradientDrawable gd = new GradientDrawable();
                int rim = getResources().getDimensionPixelSize(R.dimen.chat_checkin_diam);
                gd.setSize(rim, rim);
                gd.setShape(GradientDrawable.OVAL);

                if (checkIn.getSelected() >= 0) {
                    // The selection indexes into the options, so it must be within range whenever
                    // it is 0 or more.
                    CheckIn.Option op = checkIn.getOptions().get(checkIn.getSelected());
                    String iconUrl = op.getTintIconUrl() == null ? op.getIconUrl() : op.getTintIconUrl();

                    ivIcon.setVisibility(View.VISIBLE);
                    tvUnknown.setVisibility(View.GONE);

                    gd.setColor(op.getColor());
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        Glide.with(activity).asBitmap().load(iconUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivIcon);
                    }
                } else {
                    ivIcon.setVisibility(View.GONE);
                    tvUnknown.setVisibility(View.VISIBLE);

                    gd.setColor(ContextCompat.getColor(selectionBtn.getContext(), R.color.chat_checkin_default_bg));
                    gd.setStroke(DisplayUtils.toPixels(getContext(), 1), Color.WHITE);

                    tvUnknown.setText("?");
                }
                flBadge.setBackground(gd);
            }

            /**
             * Only the badge is redrawn; the option rows keep their current binding.
             */
            private void resetCheckIn(CheckIn checkIn) {
                this.checkIn = checkIn;
                resetBadge();
            }

            private void resetUserInfo(UserInfo userInfo) {
                this.userInfo = userInfo;
                resetAvatar();
            }

            @Override
            public void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                // Restores the original button even if the dialog closes without the cancel
                // animation.
                originSelectionBtn.setVisibility(View.VISIBLE);
                // Stops any pending icon load into the badge that is leaving the screen.
                Glide.with(ivIcon).clear(ivIcon);
            }

            /**
             * Applies a tap locally and always reports it as handled. A different option asks the
             * outer listener, whose answer decides whether anything changes. Tapping the current
             * option clears the selection without asking the listener, and the sheet stays open.
             * Example: selected 1, tap 3 while logged in: listener true, selection 3, sheet
             * closes, rows 1 and 3 refresh. Tap 1 instead: selection -1, sheet stays, row 1
             * refreshes.
             */
            @Override
            public boolean onItemClick(int pos) {
                boolean jobDone = false;
                int pre = checkIn.getSelected();
                int newOption;
                if (pre != pos) {
                    newOption = pos;
                    // With no listener, a tap on a different option changes nothing.
                    if (itemClickListener != null) {
                        boolean jobActive = itemClickListener.onItemClick(pos);
                        jobDone = jobActive;
                    }
                } else {
                    // Selected option clicked again: clear the selection
                    jobDone = true;
                    newOption = -1;
                }

                if (jobDone) {
                    // Lets cancel later report a cleared selection as -1 to the listener.
                    interacWithUser = true;
                    checkIn.setSelected(newOption);
                    if (newOption != -1) {
                        // if none, do not dismiss dialog
                        cancel();
                    }

                    if (pre >= 0) {
                        adapter.notifyItemChanged(pre);
                    }
                    if (newOption >= 0) {
                        adapter.notifyItemChanged(newOption);
                    }

                    resetBadge();
                }

                return true;
            }
        }
    }

    /**
     * Binds CheckIn options for both the presenter's list and the dialog; one viewType covers
     * every row of an instance. Positions are stored as view tags on bind, so one click listener
     * per holder always reads the current position.
     */
    public static class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.SelectableViewHolder> {

        private final static int TYPE_LIST = 0;
        private final static int TYPE_SELECTION = 1;

        /**
         * Holds the list given to the constructor; rows show changes to it only after a notify
         * call.
         */
        public List<CheckIn.Option> options;
        private int viewType;
        private final Activity activity;

        public CheckInAdapter(Activity activity, List<CheckIn.Option> options, int viewType) {
            this.activity = activity;
            this.options = options;
            this.viewType = viewType;
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row of an instance uses the type given to its constructor.
            return viewType;
        }

        public interface OnItemClickListener {

            boolean onItemClick(int pos);
        }

        public OnItemClickListener itemClickListener;

        public void setItemClickListener(CheckInAdapter.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onBindViewHolder(SelectableViewHolder holder, int position) {
            holder.bind(options.get(position));
            // Rewritten on every bind so a recycled view reports its new position when clicked.
            holder.itemView.setTag(R.id.livechat_position, position);
        }

        @Override
        public SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            SelectableViewHolder holder;

            if (viewType == TYPE_LIST) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_checkin_item, parent, false);
                holder = new ListViewHolder(activity, view);
            } else {
                view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.view_checkin_selection_item, parent, false);
                holder = new SelectionViewHolder(activity, view);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag(R.id.livechat_position);
                    if (itemClickListener != null) {
                        // The listener's boolean result is ignored here.
                        itemClickListener.onItemClick(pos);
                    }
                }
            });

            return holder;
        }

        public static abstract class SelectableViewHolder extends RecyclerView.ViewHolder {

            public final Activity activity;

            public SelectableViewHolder(@NonNull Activity activity, View itemView) {
                super(itemView);
                this.activity = activity;
            }

            public abstract void bind(@NonNull CheckIn.Option option);
        }

        /**
         * Row for the dialog: name plus icon, with the chosen option drawn in its colour.
         */
        public static class SelectionViewHolder extends SelectableViewHolder {

            private View iconContainer;
            private ImageView ivIcon;
            private TextView tvName;

            public SelectionViewHolder(Activity activity, View itemView) {
                super(activity, itemView);

                iconContainer = itemView.findViewById(R.id.fl_avatar);
                ivIcon = itemView.findViewById(R.id.ivIcon);
                tvName = itemView.findViewById(R.id.tvName);
            }

            @Override
            public void bind(@NonNull CheckIn.Option option) {
                tvName.setText(option.getName());

                String iconUrl = option.getIconUrl();
                final Resources res = iconContainer.getResources();
                // A selected option uses its tinted icon when there is one and a coloured oval at
                // avatar diameter; an unselected one uses the plain icon on a shared drawable.
                if (option.isSelected()) {
                    if (option.getTintIconUrl() != null) {
                        iconUrl = option.getTintIconUrl();
                    }

                    int size = res.getDimensionPixelSize(R.dimen.chat_avatar_diam);
                    GradientDrawable d = new GradientDrawable();
                    d.setShape(GradientDrawable.OVAL);
                    d.setSize(size, size);
                    d.setColor(option.getColor());
                    iconContainer.setBackground(d);
                } else {
                    iconContainer.setBackground(res
                            .getDrawable(R.drawable.bg_checkin_icon_selection));
                }

                // Glide.with fails on a destroyed activity, so the icon load is skipped then while
                // the text and background are still set.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                Glide.with(activity).asBitmap().load(iconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivIcon);
            }
        }

        /**
         * Row for the presenter's list: icon, name and the option's count.
         */
        public static class ListViewHolder extends SelectableViewHolder {

            private View iconContainer;
            private ImageView ivIcon;
            private TextView tvName;
            private TextView tvNumber;

            public ListViewHolder(Activity activity, @NonNull View itemView) {
                super(activity, itemView);
                iconContainer = itemView.findViewById(R.id.fl_avatar);
                ivIcon = itemView.findViewById(R.id.ivIcon);
                tvName = itemView.findViewById(R.id.tvName);
                tvNumber = itemView.findViewById(R.id.tvNumber);
            }

            @Override
            public void bind(@NonNull CheckIn.Option option) {
                final Resources res = iconContainer.getResources();

                tvName.setText(option.getName());
                String favouriteNumber;
                // Counts up to 9999 print as-is; larger ones are divided by 10000 and formatted
                // with the favor_count_ten_k pattern. Example: 25000 becomes 2.5 passed to that
                // pattern.
                if (option.getNumber() < 10000) {
                    favouriteNumber = Long.toString(option.getNumber());
                } else {
                    float number = option.getNumber() / 10000F;
                    favouriteNumber = String.format(res.getString(R.string.favor_count_ten_k), number);
                }
                tvNumber.setText(favouriteNumber);

                // Selected rows get a coloured oval; unselected rows with a tinted icon use a
                // drawable, and those without one get a white oval with a 1 dp stroke.
                if (option.isSelected()) {
                    int size = res.getDimensionPixelSize(R.dimen.chat_checkin_diam);
                    GradientDrawable d = new GradientDrawable();
                    d.setShape(GradientDrawable.OVAL);
                    d.setSize(size, size);
                    d.setColor(option.getColor());
                    iconContainer.setBackground(d);
                } else {
                    if (option.getTintIconUrl() != null) {
                        iconContainer.setBackground(res
                                .getDrawable(R.drawable.bg_checkin_icon));
                    } else {
                        int size = res.getDimensionPixelSize(R.dimen.chat_checkin_diam);
                        GradientDrawable d = new GradientDrawable();
                        d.setShape(GradientDrawable.OVAL);
                        d.setSize(size, size);
                        d.setColor(Color.WHITE);
                        d.setStroke(DisplayUtils.toPixels(iconContainer.getContext(), 1),
                                res.getColor(R.color.chat_checkin_default_stroke));
                        iconContainer.setBackground(d);
                    }
                }

                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The tinted icon is preferred whether or not the option is selected, falling back
                // to the plain icon URL.
                Glide.with(activity).asBitmap().load(
                        option.getTintIconUrl() == null ? option.getIconUrl() : option.getTintIconUrl()
                ).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivIcon);
            }
        }
    }

    /**
     * Supplies BadgeView's look for one option; the icon size is read once here, and the colours
     * and URL are read from the option on each call.
     */
    public static class CheckInOptionBadgePresent implements BadgeView.BadgePresent {

        private CheckIn.Option option;
        private int[] iconSize;
        private Context context;

        public CheckInOptionBadgePresent(@NonNull Context context, @NonNull CheckIn.Option option) {
            this.context = context;
            this.option = option;

            final Resources res = context.getResources();
            int size = res.getDimensionPixelSize(R.dimen.chat_checkin_icon);
            iconSize = new int[]{size, size};
        }

        @Override
        public int getUnknownTextSizeDp() {
            return 12;
        }

        @Override
        public int[] getIconSize() {
            return iconSize;
        }

        @Override
        public int getStrokeColor() {
            final Resources res = context.getResources();
            // White stroke for a selected option or one with a tinted icon; otherwise the default
            // stroke colour.
            if (option.isSelected() || option.getTintIconUrl() != null) {
                return Color.WHITE;
            }
            return res.getColor(R.color.chat_checkin_default_stroke);
        }

        @Override
        public int getStrokeWidth() {
            return DisplayUtils.toPixels(context, 1);
        }

        @Override
        public String getIconUrl() {
            // Both branches resolve the same way: the tinted URL if present, else the plain one.
            return option.isSelected() ?
                    (option.getTintIconUrl() != null ? option.getTintIconUrl() : option.getIconUrl())
                    : (option.getTintIconUrl() != null ? option.getTintIconUrl() : option.getIconUrl());
        }

        @Override
        public int getBackgroundColor() {
            final Resources res = context.getResources();
            // Selected gives the option's colour; unselected gives white without a tinted icon and
            // the default background with one.
            return option.isSelected() ? option.getColor() :
                    (option.getTintIconUrl() == null ? Color.WHITE : ContextCompat.getColor(context, R.color
                                    .chat_checkin_default_bg));
        }
    }
}
