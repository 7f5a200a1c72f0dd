/*
 * Feeds a RecyclerView with account rows followed by action rows, or with a single sign-in row,
 * and routes taps to the AccountListCallbacks held weakly in listener. The integer view types
 * drive everything: getItemCount and getItemViewType pick them from the sorted accounts, the
 * expanded flag and the normalViewTypes and expandedViewTypes arrays, onCreateViewHolder inflates
 * a sidebar or switcher layout for each type, and onBindViewHolder fills the account rows.
 * onAttachedToRecyclerView must run before any row is counted or created, because it sets the
 * application context, sorts the list and builds both type arrays; setAccounts later re-sorts and
 * rebuilds the expanded footer. Tapping a row of type 3 for an active account while online
 * disassociates the current account, if there is one, and DisassociateCompleteHandler then posts
 * an AccountPickRunnable for the tapped account on success or on a 401/403 error.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountSwitcherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "AccountSwitcherAdapter";
    // View types: 1 active account, 2 manage accounts, 3 inactive account, 4 account key, 5 sign in
    public static final int[] signInViewTypes = new int[]{5};

    /**
     * Rows 0 to size-1 in expanded mode. On attach and in setAccounts it is replaced by a sorted
     * copy, so a list passed in from outside is not reordered.
     */
    public List<IAccount> accounts;
    /**
     * Application context, null until onAttachedToRecyclerView; the Manage accounts, Account Key
     * and sign-in holders read it in their constructors.
     */
    public Context context;
    /**
     * When true every account gets a row followed by expandedViewTypes; when false only the
     * normalViewTypes rows are shown. Switcher mode starts expanded, sidebar mode collapsed, and
     * arrow or sidebar root taps flip it.
     */
    public boolean expanded;
    /**
     * Collapsed rows: the active account (1), plus Account Key (4) when AccountKeyActivity can be
     * loaded; built in onAttachedToRecyclerView.
     */
    public int[] normalViewTypes;
    /**
     * Footer rows placed after the accounts in expanded mode; rebuilt by updateViewTypes.
     */
    public int[] expandedViewTypes;
    /**
     * Visibilities applied to the check mark and arrow of active-account rows: switcher mode shows
     * the check mark, sidebar mode shows the arrow.
     */
    public int checkMarkVisibility;
    public int arrowVisibility;
    /**
     * Several click paths check both the reference and its referent for null before calling it.
     */
    public WeakReference<AccountListCallbacks> listener;
    public AdapterType adapterType;

    /**
     * context and the view-type arrays stay unset until the adapter is attached to a RecyclerView.
     */
    public AccountSwitcherAdapter(List<IAccount> accounts, AdapterType adapterType) {
        this.accounts = accounts;
        this.adapterType = adapterType;
    }

    /**
     * Reads through the application context, so it needs the adapter to be attached first.
     */
    public String getCurrentAccountName() {
        return CurrentAccount.get(context);
    }

    /**
     * Compare the current account with accounts in Auth Manager
     *
     * @return true if there is no current account or it is not in the adapter's account list.
     */
    public final boolean isCurrentAccountMissing() {
        // The current name is resolved through AuthManager and matched with List.contains, which
        // relies on the accounts' equals; a name that resolves to an account outside this list
        // counts as missing.
        if (getCurrentAccountName() == null
                || !accounts.contains(AuthManager.getInstance(context).getAccount(getCurrentAccountName()))) {
            return true;
        }

        return false;
    }

    /**
     * Rebuilds the expanded footer: Manage accounts (2) always, and Account Key (4) only when the
     * current account is in the list and AccountKeyActivity is on the classpath. With a current
     * account present and the class available, expandedViewTypes becomes {2, 4}.
     */
    @VisibleForTesting
    public void updateViewTypes() {
        // Check if "Account Key" is available, don't show this if dependency is not there.
        if (isCurrentAccountMissing() || !PhoenixUtils.ClassUtils.isClassAvailable("com.quatador.mobile.platform.phoenix.core.AccountKeyActivity")) {
            expandedViewTypes = new int[]{
                    2
            };
        } else {
            expandedViewTypes = new int[]{
                    2,
                    4
            };
        }
    }

    /**
     * Sorts a copy with AccountComparator, then refreshes the footer types and redraws every row;
     * the size check skips sorting an empty list.
     */
    public void setAccounts(List<IAccount> accounts) {
        List<IAccount> copyOfAccounts = new ArrayList<>(accounts);

        if (accounts.size() > 0) {
            Collections.sort(copyOfAccounts, new AccountComparator(this, 0));
        }

        this.accounts = copyOfAccounts;
        updateViewTypes();
        notifyDataSetChanged();
    }

    /**
     * Three cases: one sign-in row when the list is empty or, in sidebar mode, when the current
     * account is missing; accounts plus footer when expanded; otherwise the normalViewTypes rows.
     * For example, 3 accounts expanded with footer {2, 4} give 5 rows, and collapsed with Account
     * Key available give 2.
     */
    @Override
    public int getItemCount() {
        if (accounts.isEmpty() || (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT && isCurrentAccountMissing())) {
            return signInViewTypes.length;
        } else if (expanded) {
            return accounts.size() + expandedViewTypes.length;
        }
        return normalViewTypes.length;
    }

    /**
     * Must test the same conditions in the same order as getItemCount, so every position falls
     * inside the array it indexes.
     */
    @Override
    public int getItemViewType(int position) {
        if (accounts.isEmpty() || (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT && isCurrentAccountMissing())) {
            return signInViewTypes[position];
        }

        if (expanded) {
            // Positions past the accounts index the footer: with 3 accounts and footer {2, 4},
            // position 3 is Manage accounts (2) and position 4 is Account Key (4).
            if (position >= accounts.size()) {
                return expandedViewTypes[position - accounts.size()];
            } else {
                String userName = accounts.get(position).getUserName();

                // An account row gets the active type only when its user name equals the current
                // account name ignoring case; a blank user name always gives an inactive row.
                if (TextUtils.isEmpty(userName) || !userName.equalsIgnoreCase(getCurrentAccountName())) {
                    return 3;
                } else {
                    return 1;
                }
            }
        } else {
            // Collapsed mode has no per-account rows; position 0 is the active row, which
            // onBindViewHolder fills from accounts.get(0), the head of the sorted list.
            return normalViewTypes[position];
        }
    }

    /**
     * Sets up all that the other methods read: application context, sorted copy of accounts, both
     * view-type arrays, and the mode-dependent expanded flag and icon visibilities.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.context = recyclerView.getContext().getApplicationContext();
        List<IAccount> copyOfAccounts = new ArrayList<>(accounts);

        if (accounts.size() > 0) {
            Collections.sort(copyOfAccounts, new AccountComparator(this, 0));
        }

        this.accounts = copyOfAccounts;

        // Check if "Account Key" is available, don't show this if dependency is not there.
        if (!PhoenixUtils.ClassUtils.isClassAvailable("com.quatador.mobile.platform.phoenix.core.AccountKeyActivity")) {
            normalViewTypes = new int[]{
                    1
            };
        } else {
            normalViewTypes = new int[]{
                    1,
                    4
            };
        }
        // Must come after the context is assigned, because updateViewTypes looks up the current
        // account through it.
        updateViewTypes();

        // Switcher mode shows every account with a check mark; sidebar mode starts collapsed with
        // a rotating arrow.
        if (adapterType == AdapterType.ACCOUNT_SWITCHER) {
            expanded = true;
            arrowVisibility = View.GONE;
            checkMarkVisibility = View.VISIBLE;
        } else {
            expanded = false;
            arrowVisibility = View.VISIBLE;
            checkMarkVisibility = View.GONE;
        }
    }

    /**
     * Only types 1, 3 and 4 carry per-account data; Manage accounts and sign-in rows are fully set
     * up in their constructors.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();

        if (itemViewType == 1) {
            ActiveAccountViewHolder accountViewHolder = (ActiveAccountViewHolder) holder;
            IAccount curAccount = accounts.get(position);

            // Rows for a null account, a blank user name, or a holder whose context has been
            // collected are left unbound.
            if (curAccount == null || TextUtils.isEmpty(curAccount.getUserName()) || accountViewHolder.context.get() == null) {
                return;
            }

            accountViewHolder.checkMarkView.setVisibility(checkMarkVisibility);
            accountViewHolder.arrowView.setVisibility(arrowVisibility);
            accountViewHolder.arrowView.setOnClickListener(accountViewHolder);
            accountViewHolder.account = curAccount;
            String userName = curAccount.getUserName();
            String displayName = curAccount.getDisplayName();

            // Reset to visible first because a recycled holder may have been hidden by the last
            // branch below. Label fallback: display name over user name, else nickname over user
            // name, else the user name alone with the email line INVISIBLE so it still takes its
            // space.
            accountViewHolder.emailView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(displayName)) {
                accountViewHolder.nameView.setText(displayName);
                accountViewHolder.emailView.setText(userName);
            } else if (!TextUtils.isEmpty(curAccount.getNickname())) {
                accountViewHolder.nameView.setText(curAccount.getNickname());
                accountViewHolder.emailView.setText(userName);
            } else {
                accountViewHolder.nameView.setText(userName);
                accountViewHolder.emailView.setVisibility(View.INVISIBLE);
            }

            // Loads the profile image with the shared OkHttp client from AccountNetworkAPI.
            ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(accountViewHolder.context.get()).getOkHttpClient(),
                    accountViewHolder.context.get(), accountViewHolder.account.getImageUri(), accountViewHolder.profileImageView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) accountViewHolder.namesLayout.getLayoutParams();
            accountViewHolder.itemRoot.setOnClickListener(accountViewHolder);
            accountViewHolder.itemRoot.setContentDescription(curAccount.getUserName() + "," + accountViewHolder.itemView.getContext().getString(R.string.phoenix_accessibility_select_account));
            // Runs on every bind, so a rebind after the expanded flag changes rotates the arrow to
            // match the new state.
            accountViewHolder.animateArrow();

            // The names block is placed at the start of whichever trailing icon is shown: the
            // alert for an inactive account, the arrow in sidebar mode, otherwise the check mark.
            if(!curAccount.isActive()) {
                accountViewHolder.alertView.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.START_OF, com.quatador.mobile.switcher.R.id.account_alert);
            } else if (this.adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT) {
                accountViewHolder.alertView.setVisibility(View.GONE);
                params.addRule(RelativeLayout.START_OF, com.quatador.mobile.switcher.R.id.account_arrow);
            } else {
                accountViewHolder.alertView.setVisibility(View.GONE);
                params.addRule(RelativeLayout.START_OF, com.quatador.mobile.switcher.R.id.account_check_mark);
            }

            accountViewHolder.alertView.setOnClickListener(accountViewHolder);
        } else if (itemViewType == 4) {
            AccountKeyViewHolder accountKeyViewHolder = (AccountKeyViewHolder) holder;
            IAccount currentAccount = accounts.get(0);
            accountKeyViewHolder.account = currentAccount;
        } else if (itemViewType == 3) {
            InactiveAccountViewHolder inactiveAccountViewHolder = (InactiveAccountViewHolder) holder;
            IAccount curAccount = accounts.get(position);

            if (curAccount == null || TextUtils.isEmpty(curAccount.getUserName()) || inactiveAccountViewHolder.context.get() == null) {
                return;
            }

            inactiveAccountViewHolder.account = curAccount;
            String userName = curAccount.getUserName();
            String displayName = curAccount.getDisplayName();

            inactiveAccountViewHolder.emailView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(displayName)) {
                inactiveAccountViewHolder.nameView.setText(displayName);
                inactiveAccountViewHolder.emailView.setText(userName);
            } else if (!TextUtils.isEmpty(curAccount.getNickname())) {
                inactiveAccountViewHolder.nameView.setText(curAccount.getNickname());
                inactiveAccountViewHolder.emailView.setText(userName);
            } else {
                inactiveAccountViewHolder.nameView.setText(userName);
                inactiveAccountViewHolder.emailView.setVisibility(View.INVISIBLE);
            }

            ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(inactiveAccountViewHolder.context.get()).getOkHttpClient(),
                    inactiveAccountViewHolder.context.get(), inactiveAccountViewHolder.account.getImageUri(), inactiveAccountViewHolder.profileImageView);
            inactiveAccountViewHolder.rootView.setOnClickListener(inactiveAccountViewHolder);
            inactiveAccountViewHolder.rootView.setContentDescription(curAccount.getUserName() + "," + inactiveAccountViewHolder.itemView.getContext().getString(R.string.phoenix_accessibility_select_account));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inactiveAccountViewHolder.namesLayout.getLayoutParams();

            // An inactive account leaves room for the alert icon; otherwise the names block
            // reaches the end of the row holder.
            if(!curAccount.isActive()) {
                inactiveAccountViewHolder.alertView.setVisibility(View.VISIBLE);
                params.addRule(RelativeLayout.START_OF, com.quatador.mobile.switcher.R.id.account_alert);
            } else {
                inactiveAccountViewHolder.alertView.setVisibility(View.GONE);
                params.addRule(RelativeLayout.ALIGN_END, com.quatador.mobile.switcher.R.id.inactive_account_holder);
            }

            inactiveAccountViewHolder.alertView.setOnClickListener(inactiveAccountViewHolder);
        }
    }

    /**
     * Each type has a sidebar and a switcher layout; Manage accounts and Account Key share the
     * action-item layout and differ only in what their holders set on it.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case 1:
                holder = new ActiveAccountViewHolder(inflater.inflate(adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT ? com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_active : com.quatador.mobile.switcher.R.layout.phoenix_viewholder_active, parent, false));
                break;

            case 4:
                holder = new AccountKeyViewHolder(inflater.inflate(adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT ? com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_action_item : com.quatador.mobile.switcher.R.layout.phoenix_viewholder_action_item, parent, false));
                break;

            case 2:
                holder = new ManageAccountsViewHolder(inflater.inflate(adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT ? com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_action_item : com.quatador.mobile.switcher.R.layout.phoenix_viewholder_action_item, parent, false));
                break;

            case 3:
                holder = new InactiveAccountViewHolder(inflater.inflate(adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT ? com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_inactive : com.quatador.mobile.switcher.R.layout.phoenix_viewholder_inactive, parent, false));
                break;

            case 5:
                holder = new SignInViewHolder(inflater.inflate(adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT ? com.quatador.mobile.switcher.R.layout.phoenix_sidebar_viewholder_signin : com.quatador.mobile.switcher.R.layout.phoenix_viewholder_signin, parent, false));
                break;

            // getItemViewType only yields types 1 to 5; any other value is rejected here.
            default:
                throw new IllegalArgumentException("Invalid View Type");
        }

        return holder;
    }

    /**
     * Chooses the layouts, the starting expanded state and which trailing icon active rows show.
     */
    public enum AdapterType {
        ACCOUNT_SWITCHER,
        ACCOUNT_SIDEBAR_FRAGMENT
    }

    /**
     * Row for the current account; it reads and flips the adapter's expanded flag, so it is tied
     * to one adapter instance.
     */
    public class ActiveAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView checkMarkView;
        public final ImageView arrowView;
        public final ImageView profileImageView;
        public final ImageView alertView;
        public final TextView nameView;
        public final TextView emailView;
        public final TextView infoView;
        public final View bottomDivider;
        /**
         * Created on the first animateArrow call and reused after that, with only its values
         * changed.
         */
        public ObjectAnimator arrowAnimator;
        public LinearLayout namesLayout;
        @VisibleForTesting
        public IAccount account;
        /**
         * Binding is skipped once this referent has been collected.
         */
        public WeakReference<Context> context;
        public View itemRoot;

        public ActiveAccountViewHolder(View itemView) {
            super(itemView);
            context = new WeakReference<>(itemView.getContext());
            nameView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_name);
            emailView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_email);
            profileImageView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_profile_image);
            checkMarkView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_check_mark);
            arrowView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_arrow);
            itemRoot = itemView;
            infoView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_info);
            alertView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_alert);
            namesLayout = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_names);
            // Only the info icon gets its listener here; the arrow, root and alert listeners are
            // set during binding.
            infoView.setOnClickListener(this);
            bottomDivider = itemView.findViewById(com.quatador.mobile.switcher.R.id.viewholder_bottom_divider);
        }

        /**
         * Rotates the arrow by 180 degrees: from 0 to 180 when expanded, from 180 to 360 when
         * collapsed, which ends at the same orientation as 0.
         */
        public final void animateArrow() {
            float fromRotation = expanded ? 0f : 180f;
            float toRotation = fromRotation + 180f;

            if (arrowAnimator == null) {
                arrowAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", fromRotation, toRotation);
                arrowAnimator.setDuration(200L);
            } else {
                arrowAnimator.setFloatValues(fromRotation, toRotation);
            }

            arrowAnimator.start();
        }

        /**
         * The arrow always toggles expansion; any other view first reports an inactive account,
         * then opens account info for the info icon, and in sidebar mode a root tap also toggles
         * expansion. Root taps in switcher mode do nothing further here.
         */
        @Override
        public void onClick(View v) {
            if (v == arrowView) {
                expanded = !expanded;
                notifyDataSetChanged();
                animateArrow();
            } else {
                // Applies to the info, root and alert views alike, so taps on an inactive
                // account's alert icon land here.
                if(!account.isActive()) {
                    listener.get().onTapInvalidAccount(account.getUserName());
                    return;
                }

                if (v == infoView) {
                    listener.get().onTapAccountInfo(account);
                } else {
                    if (adapterType == AdapterType.ACCOUNT_SIDEBAR_FRAGMENT) {
                        if (v == itemRoot) {
                            expanded = !expanded;
                            // notifyDataSetChanged recomputes the row count from the new flag
                            // before the arrow animates.
                            notifyDataSetChanged();
                            animateArrow();
                        }
                    }
                }
            }
        }
    }

    /**
     * Row for an account other than the current one; tapping it switches to that account.
     */
    public class InactiveAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView profileImageView;
        public final ImageView alertView;
        public final TextView nameView;
        public final TextView emailView;
        public final View bottomDivider;
        public LinearLayout namesLayout;
        @VisibleForTesting
        public IAccount account;
        public WeakReference<Context> context;
        public View rootView;

        public InactiveAccountViewHolder(View itemView) {
            super(itemView);
            context = new WeakReference<>(itemView.getContext());
            nameView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_name);
            emailView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_email);
            profileImageView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_profile_image);
            alertView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_alert);
            namesLayout = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_names);
            rootView = itemView;
            bottomDivider = itemView.findViewById(com.quatador.mobile.switcher.R.id.viewholder_bottom_divider);
        }

        /**
         * Calls dismissProgressDialog only when the callbacks are still set and not collected;
         * DisassociateCompleteHandler calls this on both success and error.
         */
        public static void dismissProgressDialog(InactiveAccountViewHolder holder) {
            WeakReference<AccountListCallbacks> callbacks = holder.getAdapter().listener;
            if (callbacks != null && callbacks.get() != null) {
                holder.getAdapter().listener.get().dismissProgressDialog();
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder has no
            // adapter position; taps in that state are ignored below.
            int position = getAdapterPosition();

           // Inactive accounts, including taps on their alert icon, are reported instead of
           // switched to.
           if(!account.isActive()) {
               listener.get().onTapInvalidAccount(account.getUserName());
           } else {
               if (position != -1) {
                   // Offline taps only show a dialog and stop, before any progress dialog or
                   // disassociation starts.
                   if (!AccountNetworkAPI.isNetworkConnected(v.getContext())) {
                       AccountErrorHelper.showTitledMessageDialog(v.getContext(),
                               v.getContext().getString(R.string.phoenix_unable_to_use_this_account),
                               v.getContext().getString(R.string.phoenix_no_internet_connection_and_try_again));
                       return;
                   }

                   // The current account is disassociated first; its handler dismisses the
                   // progress dialog and posts AccountPickRunnable for this holder's account on
                   // success or a 401/403 error, and an error toast otherwise.
                   PhoenixAccount currentActiveAccount = getCurrentActiveAccount();
                   if (currentActiveAccount != null) {
                       currentActiveAccount.getUserName();
                       if (listener != null && listener.get() != null) {
                           listener.get().showProgressDialog();
                       }
                       currentActiveAccount.disassociate(v.getContext(), new DisassociateCompleteHandler(this, v, position));
                   } else {
                       // No active account, so disassociate is not called.
                       Handler mainHandler = new Handler(Looper.getMainLooper());
                       // Posted to the main looper, the same way DisassociateCompleteHandler posts
                       // its pick, so both paths run the pick on the UI thread.
                       mainHandler.post(new AccountPickRunnable(this, v, position, account));
                   }
               }
           }
        }

        /**
         * Resolves the current account name through AuthManager and returns null for a blank name;
         * the cast expects AuthManager to return PhoenixAccount instances.
         */
        private PhoenixAccount getCurrentActiveAccount() {
            PhoenixAccount account = null;
            String currentAccount = CurrentAccount.get(AccountSwitcherAdapter.this.context);
            if (!TextUtils.isEmpty(currentAccount)) {
                account = (PhoenixAccount) AuthManager.getInstance(AccountSwitcherAdapter.this.context).getAccount(currentAccount);
            }
            return account;
        }

        /**
         * Lets the static dismissProgressDialog reach the enclosing adapter's listener.
         */
        public AccountSwitcherAdapter getAdapter() {
            return AccountSwitcherAdapter.this;
        }
    }

    /**
     * Footer row that forwards taps to onTapManageAccount; its label uses the adapter context, so
     * it can only be built after attachment.
     */
    public class ManageAccountsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ManageAccountsViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_txt_menu_item)).setText(context.getString(com.quatador.mobile.switcher.R.string.phoenix_manage_accounts));
            ((ImageView) itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_img_icon)).setImageResource(R.drawable.phoenix_manage_account_icon);
            itemView.setOnClickListener(this);

            // Tints the bottom divider with the theme's phoenixSwitcherDividerColor, resolved
            // against the icon's context.
            final int dividerColor = UiUtils.ThemeAttributes.resolveAttr(((ImageView) itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_img_icon)).getContext(), R.attr.phoenixSwitcherDividerColor).data;
            itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_divider_bottom).getBackground().setColorFilter(dividerColor, PorterDuff.Mode.SRC_ATOP);
        }

        public final void tapManageAccounts() {
            if (listener != null && listener.get() != null) {
                listener.get().onTapManageAccount();
            }
        }

        @Override
        public void onClick(View v) {
            tapManageAccounts();
        }
    }

    /**
     * Footer row that opens Account Key for the account set in onBindViewHolder.
     */
    public class AccountKeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public IAccount account;

        public AccountKeyViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_txt_menu_item)).setText(context.getString(com.quatador.mobile.switcher.R.string.phoenix_account_key));
            ImageView imgIcon = itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_img_icon);
            imgIcon.setImageResource(R.drawable.phoenix_account_key_icon);

            itemView.setOnClickListener(this);

            final int dividerColor = UiUtils.ThemeAttributes.resolveAttr(imgIcon.getContext(), R.attr.phoenixSwitcherDividerColor).data;
            View divider = itemView.findViewById(com.quatador.mobile.switcher.R.id.yahoo_account_divider_bottom);
            // Switcher mode hides the divider; sidebar mode tints it like the Manage accounts row.
            if (adapterType == AdapterType.ACCOUNT_SWITCHER) {
                divider.setVisibility(View.GONE);
            } else {
                divider.getBackground().setColorFilter(dividerColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        /**
         * Does nothing when the listener is gone; otherwise an inactive account is reported
         * instead of opening Account Key.
         */
        public final void tapAccount() {
            if (listener != null && listener.get() != null) {
                if(!account.isActive()) {
                    listener.get().onTapInvalidAccount(account.getUserName());
                } else {
                    listener.get().onTapAccountKey(account);
                }
            }
        }

        @Override
        public void onClick(View v) {
            tapAccount();
        }
    }

    /**
     * The only row shown when there is no usable account; the whole sign-in area is the tap
     * target.
     */
    public class SignInViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View signInView;

        public SignInViewHolder(View itemView) {
            super(itemView);
            signInView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_sign_in_sign_up);
            TextView signInSignUpView = itemView.findViewById(com.quatador.mobile.switcher.R.id.account_sign_in);
            String signIn = context.getString(com.quatador.mobile.switcher.R.string.phoenix_sign_in);
            // Whitespace inside the sign-up label becomes non-breaking spaces, so that label wraps
            // as one unit after the slash.
            String signUp = context.getString(com.quatador.mobile.switcher.R.string.phoenix_sign_up).trim().replaceAll("\\s", "\u00A0");
            signInSignUpView.setText(String.format("%1$s / %2$s", signIn, signUp));
            // The spoken description joins the two labels with a space instead of the visible
            // slash.
            signInSignUpView.setContentDescription(signIn + " " + signUp);
            signInView.setOnClickListener(this);
            signInView.setBackgroundResource(R.drawable.phoenix_sidebar_ripple);
        }

        public final void tapSignIn() {
            if (listener != null && listener.get() != null) {
                listener.get().onTapSignIn();
            }
        }

        @Override
        public void onClick(View v) {
            tapSignIn();
        }
    }
}
