/*
 * Feeds a RecyclerView with the rows of an account panel. It shows a single sign-in row when there
 * is no current account or no username, and otherwise the current account row followed by action
 * rows. getItemViewType picks each row's type from fixed type arrays and the expanded flag,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills account rows from
 * mAccountList. The action rows share the adapter's HideViewCallback, which forwards HIDE_VIEW to
 * the client callback before they open an account manager screen. Tapping the current account row
 * flips the expanded flag, redraws the list and rotates the chevron.
 */
package com.yahoo.mobile.client.android.newsabu.account.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.yahoo.mobile.client.android.fuji.widget.OrbImageView;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.mobile.common.util.DeviceUtils;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

public class AccountInsetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "AccountInsetAdapter";

    /**
     * Type codes returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value, such as 2, makes onCreateViewHolder throw.
     */
    public static final int ACTIVE_ACCOUNT_VIEW_HOLDER = 0;
    public static final int INACTIVE_ACCOUNT_VIEW_HOLDER = 1;
    public static final int ACCOUNT_KEY_VIEW_HOLDER = 3;
    public static final int MANAGE_ACCOUNT_VIEW_HOLDER = 4;
    public static final int SIGN_IN_DEFAULT_VIEW_HOLDER = 5;

    /**
     * Rows shown while collapsed: position 0 is the current account and position 1 the account key
     * row, so getItemCount returns 2.
     */
    public static final int[] COLLAPSED_LIST_ITEMS = new int[]{
            ACTIVE_ACCOUNT_VIEW_HOLDER, ACCOUNT_KEY_VIEW_HOLDER
    };

    /**
     * The only row shown while hasAccountsToDisplay is false.
     */
    private static final int[] SIGN_IN_LIST_ITEMS = new int[]{
            SIGN_IN_DEFAULT_VIEW_HOLDER
    };

    /**
     * Only refreshData assigns this list, so it holds at most one entry, the manager's current
     * account, always at index 0 when present.
     */
    private List<IAccount> mAccountList;

    /**
     * Used to remove the View from the Layout when an action is completed
     */
    public interface HideViewCallback {
        void hideView();
    }

    /**
     * Shared by every holder that can close the panel. It forwards HIDE_VIEW to mActionCallback
     * and does nothing until setActionCallback has supplied one.
     */
    public HideViewCallback mHideViewCallback = new HideViewCallback() {
        @Override
        public void hideView() {
            if (mActionCallback != null) {
                mActionCallback.performAction(AccountInsetView.HIDE_VIEW);
            }
        }
    };

    /**
     * Callback to use when an action needs to be performed in the Client App
     */
    private AccountInsetView.ActionCallback mActionCallback;

    /**
     * Rows appended after the account rows while expanded, so its length feeds getItemCount;
     * enableActivityMode replaces it with the manage row alone.
     */
    private int[] EXPANDED_LIST_EXTRA_ITEMS = new int[]{
            MANAGE_ACCOUNT_VIEW_HOLDER, ACCOUNT_KEY_VIEW_HOLDER
    };

    private boolean mIsExpanded;
    /**
     * ActiveAccountViewHolder reads these two fields in its constructor, so a change reaches only
     * holders created afterwards.
     */
    private int mCheckMarkVisibility = View.GONE;
    private int mChevronVisibility = View.VISIBLE;
    /**
     * Captured in onCreateViewHolder and read by InactiveAccountViewHolder.onClick; both stay
     * unset until the first holder is created.
     */
    private Context mContext;
    private HomerunAccountManager accountManager;
    private RecyclerView mRecyclerView;

    /**
     * Takes the shared manager and loads the list at once, so counts are valid before the adapter
     * is attached.
     */
    public AccountInsetAdapter() {
        this.accountManager = HomerunAccountManager.getInstance();
        refreshData();
    }

    /**
     * Needs both a current account and a non-empty username; if either is missing, the whole list
     * switches to the single sign-in row.
     */
    private boolean hasAccountsToDisplay() {
        return !Util.isEmpty(mAccountList) && !Util.isEmpty(accountManager.getUsername());
    }

    /**
     * Fixes the list in expanded form, with a check mark in place of the chevron, and drops the
     * account key row. It does not notify the adapter, and the visibility fields are read when
     * holders are built, so it has to run before any row is created.
     */
    public void enableActivityMode() {
        this.mIsExpanded = true;
        this.mChevronVisibility = View.GONE;
        this.mCheckMarkVisibility = View.VISIBLE;
        this.EXPANDED_LIST_EXTRA_ITEMS = new int[]{
                MANAGE_ACCOUNT_VIEW_HOLDER
        };
    }

    /**
     * With one account: collapsed gives 2, expanded gives 2 extras + 1 = 3, and after
     * enableActivityMode gives 1 + 1 = 2. Without accounts it gives 1.
     */
    @Override
    public int getItemCount() {
        if (hasAccountsToDisplay()) {
            return this.mIsExpanded ? this.EXPANDED_LIST_EXTRA_ITEMS.length + this.mAccountList.size()
                    : COLLAPSED_LIST_ITEMS.length;
        } else {
            return SIGN_IN_LIST_ITEMS.length;
        }
    }

    /**
     * While expanded, positions below the account count are account rows and the rest index into
     * the extras at position minus that count. With one account and both extras, position 0 is the
     * current account, 1 maps to extras[0] (manage) and 2 to extras[1] (account key).
     */
    @Override
    public int getItemViewType(int position) {
        if (hasAccountsToDisplay()) {
            if (mIsExpanded) {
                // Checked first so that position 0 is the current account even though it is also
                // below the account count.
                if (position == 0) {
                    return ACTIVE_ACCOUNT_VIEW_HOLDER;
                }
                if (position >= mAccountList.size()) {
                    return EXPANDED_LIST_EXTRA_ITEMS[position - mAccountList.size()];
                } else {
                    return INACTIVE_ACCOUNT_VIEW_HOLDER;
                }
            } else {
                return COLLAPSED_LIST_ITEMS[position];
            }
        } else {
            return SIGN_IN_LIST_ITEMS[position];
        }
    }

    /**
     * Account rows take the account at their own position, and the account key row always gets
     * index 0, the current account. Manage and sign-in rows carry no per-position data and are not
     * bound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        int itemViewType = holder.getItemViewType();
        if (itemViewType == ACTIVE_ACCOUNT_VIEW_HOLDER) {
            ((ActiveAccountViewHolder) holder).bindData(mAccountList.get(position));
        }
        if (itemViewType == INACTIVE_ACCOUNT_VIEW_HOLDER) {
            ((InactiveAccountViewHolder) holder).bindData(mAccountList.get(position));
        }
        if (itemViewType == ACCOUNT_KEY_VIEW_HOLDER) {
            ((AccountKeyViewHolder) holder).setAccountKeyAccount(mAccountList.get(0));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        mContext = parent.getContext();
        // Casts parent, so the adapter only works inside a RecyclerView; inactive rows later use
        // the stored list and context.
        mRecyclerView = (RecyclerView) parent;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root;
        switch (viewType) {
            case ACTIVE_ACCOUNT_VIEW_HOLDER:
                root = inflater.inflate(R.layout.view_account_viewholder_active, parent, false);
                holder = new ActiveAccountViewHolder(root, accountManager);
                break;

            case INACTIVE_ACCOUNT_VIEW_HOLDER:
                root = inflater.inflate(R.layout.view_account_viewholder_inactive, parent, false);
                holder = new InactiveAccountViewHolder(root, mHideViewCallback, accountManager);
                break;

            case ACCOUNT_KEY_VIEW_HOLDER:
                // The account key and manage rows share one layout, and each holder sets its own
                // label and icon.
                root = inflater.inflate(R.layout.view_account_viewholder_insetview_action_item, parent, false);
                holder = new AccountKeyViewHolder(root, mHideViewCallback, accountManager);
                break;

            case MANAGE_ACCOUNT_VIEW_HOLDER:
                root = inflater.inflate(R.layout.view_account_viewholder_insetview_action_item, parent, false);
                holder = new ManageAccountViewHolder(root, mHideViewCallback, accountManager);
                break;

            case SIGN_IN_DEFAULT_VIEW_HOLDER:
                root = inflater.inflate(R.layout.view_account_viewholder_signin, parent, false);
                holder = new SignInAccountViewHolder(root, mHideViewCallback, accountManager);
                break;

            default:
                throw new IllegalArgumentException("Invalid View Type");
        }

        return holder;
    }

    /**
     * Replaces the list instead of clearing it, and callers must notify the adapter afterwards, as
     * AccountInsetView.refreshData does. When getAccount returns null, the list stays empty and
     * the sign-in row shows.
     */
    public void refreshData() {
        mAccountList = new ArrayList<>();
        IAccount credential = this.accountManager.getAccount();
        if (credential != null) { //Active Account Mode
            mAccountList.add(credential);
        }
    }

    public void setActionCallback(AccountInsetView.ActionCallback actionCallback) {
        mActionCallback = actionCallback;
    }

    /**
     * Returns the new state so the caller can pick the chevron direction. notifyDataSetChanged
     * rebinds every row, which also updates the chevron's content description.
     */
    public boolean toggleExpand() {
        mIsExpanded = !mIsExpanded;
        notifyDataSetChanged();
        return mIsExpanded;
    }

    /**
     * Sign-in row; it binds no data, so its labels are set once in the constructor.
     */
    public static class SignInAccountViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private final TextView mTextSignIn;
        private final HideViewCallback mHideViewCallback;
        private final HomerunAccountManager mAccountManager;

        public SignInAccountViewHolder(View rootView, HideViewCallback callback,
                                       HomerunAccountManager accountManager) {
            super(rootView);

            Context context = rootView.getContext();
            mHideViewCallback = callback;
            mAccountManager = accountManager;

            mTextSignIn = rootView.findViewById(R.id.account_sign_in);

            String signInLabel = context.getString(R.string.account_sign_in);
            String signUpLabel = context.getString(R.string.account_sign_up);
            // The shown text joins the two labels with a slash, while the content description
            // joins them with a space.
            mTextSignIn.setText(String.format("%1$s / %2$s", signInLabel, signUpLabel));
            mTextSignIn.setContentDescription(signInLabel + " " + signUpLabel);
            mTextSignIn.setOnClickListener(this);
        }

        /**
         * Closes the panel first, then opens sign-in when the manager holds no accounts at all, or
         * the account switcher otherwise.
         */
        @Override
        public void onClick(View v) {
            mHideViewCallback.hideView();
            if (mAccountManager.getAllAccounts().isEmpty()) {
                mAccountManager.openSignInScreen();
            } else {
                mAccountManager.openAccountSwitcherScreen();
            }

        }
    }

    /**
     * Action row that closes the panel and opens the account key screen; onBindViewHolder stores
     * the current account in mAccount.
     */
    public static class AccountKeyViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mTextAccountKey;
        private IAccount mAccount;
        private final HideViewCallback mHideViewCallback;
        private final HomerunAccountManager mAccountManager;

        public AccountKeyViewHolder(View itemView, HideViewCallback callback,
                                    HomerunAccountManager accountManager) {
            super(itemView);

            Context context = itemView.getContext();
            mHideViewCallback = callback;
            mAccountManager = accountManager;

            mTextAccountKey = itemView.findViewById(R.id.yahoo_account_txt_menu_item);

            mTextAccountKey.setText(context.getString(R.string.account_key_label));
            String accessibilityText = context.getString(R.string.account_accessibility_button);
            // Screen readers hear the label followed by the button text.
            mTextAccountKey.setContentDescription(mTextAccountKey.getText() + " " + accessibilityText);

            // The whole row takes the click, not just the label.
            itemView.setOnClickListener(this);

            ImageView partialAccountKeyImageView = itemView.findViewById(R.id.yahoo_account_img_icon);
            // VectorDrawableCompat loads the vector icon on platform versions that lack native
            // vector drawable support.
            Drawable accountKeyDrawable = VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_yahoo_account_key, null);
            partialAccountKeyImageView.setImageDrawable(accountKeyDrawable);
        }

        @Override
        public void onClick(View v) {
            mHideViewCallback.hideView();

            mAccountManager.openAccountKeyScreen();
        }

        public void setAccountKeyAccount(IAccount account) {
            mAccount = account;
        }

    }

    /**
     * Action row built on the same layout as the account key row; a click closes the panel and
     * opens the account switcher.
     */
    public static class ManageAccountViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mTextManageAccounts;
        private final HideViewCallback mHideViewCallback;
        private final HomerunAccountManager mAccountManager;

        public ManageAccountViewHolder(View itemView, HideViewCallback callback,
                                       HomerunAccountManager accountManager) {
            super(itemView);

            Context context = itemView.getContext();
            mHideViewCallback = callback;
            mAccountManager = accountManager;

            mTextManageAccounts = itemView.findViewById(R.id.yahoo_account_txt_menu_item);

            mTextManageAccounts.setText(context.getString(R.string.account_manage_accounts));
            String accessibilityText = context.getString(R.string.account_accessibility_button);
            mTextManageAccounts.setContentDescription(mTextManageAccounts.getText() + " " + accessibilityText);

            itemView.setOnClickListener(this);

            ImageView manageAccountsImageView = itemView.findViewById(R.id.yahoo_account_img_icon);
            Drawable mangeAccountsDrawable = VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_yahoo_account_manage_accounts, null);
            manageAccountsImageView.setImageDrawable(mangeAccountsDrawable);

            View dividerView = itemView.findViewById(R.id.yahoo_account_divider_bottom);
        }

        @Override
        public void onClick(View v) {
            mHideViewCallback.hideView();
            mAccountManager.openAccountSwitcherScreen();
        }
    }

    /**
     * Declared as an inner class because onClick reads the adapter's mContext and mRecyclerView,
     * which onCreateViewHolder sets.
     */
    public class InactiveAccountViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {


        private TextView mTextAccountEmail;
        private TextView mTextAccountName;
        private OrbImageView mImageAccountProfile;
        private IAccount mAccount;
        private HideViewCallback mHideViewCallback;
        private final HomerunAccountManager mAccountManager;

        public InactiveAccountViewHolder(View root, HideViewCallback callback,
                                         HomerunAccountManager accountManager) {
            super(root);
            root.setOnClickListener(this);
            mHideViewCallback = callback;
            mAccountManager = accountManager;

            mTextAccountEmail = root.findViewById(R.id.account_email);
            mTextAccountName = root.findViewById(R.id.account_name);
            mImageAccountProfile = root.findViewById(R.id.account_profile_image);
        }

        /**
         * The display name always shows, and the username shows as a second line only when it
         * differs, so an account named by its email shows one line. The row's description is the
         * switch-to text followed by the username.
         */
        public void bindData(IAccount account) {
            mAccount = account;
            String email = account.getUserName();
            String name = account.getDisplayName();
            mTextAccountName.setText(name);
            if (!Util.isEqual(name, email)) {
                mTextAccountEmail.setText(email);
                mTextAccountEmail.setVisibility(View.VISIBLE);
            } else {
                mTextAccountEmail.setVisibility(View.GONE);
            }
            ImageFetcher.getInstance().displayImage(account.getImageUri(), mImageAccountProfile);

            /*
             * For accessibility
             */
            String accessibilityText = itemView.getContext().getString(R.string.account_switch_to);

            itemView.setContentDescription(accessibilityText + " " + email);
        }

        /**
         * When offline and the ACCOUNT_SINGLE_USER resource is true, only a short toast shows and
         * the row is not selected. Otherwise the row is marked selected and a touch listener is
         * added to the list.
         */
        @Override
        public void onClick(View v) {
            boolean isNetworkConnected = DeviceUtils.isNetworkConnected(mContext);
            boolean isAccountSingleUser = itemView.getResources().getBoolean(R.bool.ACCOUNT_SINGLE_USER);
            if (!isNetworkConnected && isAccountSingleUser) {
                String noConnectionMessage = itemView.getContext().getString(
                        R.string.account_no_internet_connection);
                Toast.makeText(mContext, noConnectionMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            v.setSelected(true);

            // Returning true from onInterceptTouchEvent routes each later gesture on the list to
            // this listener, whose onTouchEvent does nothing, so rows and list scrolling stop
            // responding to touch.
            RecyclerView.OnItemTouchListener disableSwipe = new RecyclerView.OnItemTouchListener() {
                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean b) {
                }

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    return true;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }
            };
            mRecyclerView.addOnItemTouchListener(disableSwipe);
        }
    }

    /**
     * Declared as an inner class because it reads the adapter's expanded flag, visibility fields,
     * toggleExpand and hide callback.
     */
    public class ActiveAccountViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private static final int ROTATE_ANIM_DURATION = 200;
        private static final String ROTATE_ANIMATION = "rotation";
        /**
         * Angles in degrees; the chevron always turns 180 degrees on from one of these two starts.
         */
        private static final int CHEVRON_DOWN_POSITION = 0;
        private static final int CHEVRON_UP_POSITION = 180;
        private static final int ROTATION_DEGREES = 180;

        private final TextView mTextAccountEmail;
        private TextView mTextAccountName;
        private final TextView mAccountInfo;
        private final ImageView mCheckMark;
        private ImageView mImageChevron;
        private final HomerunAccountManager mAccountManager;
        private OrbImageView mImageAccountProfile;
        private IAccount mActiveAccount;
        /**
         * Created on the first animation and reused afterwards, with only its float values
         * replaced.
         */
        public ObjectAnimator mRotateAnimator;

        public ActiveAccountViewHolder(View view, HomerunAccountManager accountManager) {
            super(view);
            mAccountManager = accountManager;
            mTextAccountEmail = view.findViewById(R.id.account_email);
            mTextAccountName = view.findViewById(R.id.account_name);
            mImageAccountProfile = view.findViewById(R.id.account_profile_image);
            mAccountInfo = view.findViewById(R.id.account_info);
            // The info view has its own click listener, so taps on it reach onClick with v ==
            // mAccountInfo and do not toggle the list.
            mAccountInfo.setOnClickListener(this);
            mImageChevron = view.findViewById(R.id.account_arrow);
            mCheckMark = view.findViewById(R.id.account_check_mark);

            mImageChevron.setVisibility(mChevronVisibility);
            mCheckMark.setVisibility(mCheckMarkVisibility);

            view.setOnClickListener(this);
        }

        public void bindData(IAccount account) {
            mActiveAccount = account;

            String email = account.getUserName();
            String name = account.getDisplayName();

            mTextAccountName.setText(name);
            if (!Util.isEqual(name, email)) {
                mTextAccountEmail.setText(email);
                mTextAccountEmail.setVisibility(View.VISIBLE);
            } else {
                mTextAccountEmail.setVisibility(View.GONE);
            }

            ImageFetcher.getInstance().displayImage(account.getImageUri(), mImageAccountProfile);

            Context context = itemView.getContext();
            // The description follows the expanded flag and is refreshed by the rebind that
            // toggleExpand triggers.
            if (mIsExpanded) {
                mImageChevron.setContentDescription(context.getString(R.string.account_dropdown_menu_icon_expanded));
            } else {
                mImageChevron.setContentDescription(context.getString(R.string.account_dropdown_menu_icon_collapsed));
            }

            mAccountInfo.setContentDescription(mAccountInfo.getText() + " "
                    + itemView.getContext().getString(R.string.account_accessibility_button));

            itemView.setContentDescription(context.getString(R.string.account_signed_into) + " " + email);
        }

        private void animateChevron(boolean toDown) {
            final float chevronStart;
            if (toDown) {
                chevronStart = CHEVRON_DOWN_POSITION;
            } else {
                chevronStart = CHEVRON_UP_POSITION;
            }
            final float chevronEnd = chevronStart + ROTATION_DEGREES;
            if (mRotateAnimator == null) {
                mRotateAnimator =
                        ObjectAnimator.ofFloat(mImageChevron, ROTATE_ANIMATION, chevronStart, chevronEnd)
                                .setDuration(ROTATE_ANIM_DURATION);
            } else {
                mRotateAnimator.setFloatValues(chevronStart, chevronEnd);
            }
            mRotateAnimator.start();
        }

        @Override
        public void onClick(View v) {
            // A row tap expands or collapses the list, turns the chevron to match and moves focus
            // to it.
            if (v == itemView) {
                animateChevron(toggleExpand());
                mImageChevron.requestFocus();
            } else if (v == mAccountInfo) {
                // Uses the adapter's shared hide callback before opening the account info screen.
                mHideViewCallback.hideView();
                mAccountManager.openAccountInfoScreen();
            }
        }
    }
}
