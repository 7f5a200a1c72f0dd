/*
 * Feeds the account picker's RecyclerView. Position 0 is a header naming the current account,
 * positions 1 to n are the stored accounts sorted by AccountSortOrder.COMPARATOR, and position n +
 * 1 is an add-account row. loadAccounts copies the account list from AuthManager, reports an empty
 * list to the Callback, and redraws every row. Taps on account rows and on the add row go straight
 * to the Callback, which the hosting activity implements.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.share.util.Util;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AccountPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER_ITEM = 0;
    public static final int TYPE_ACCOUNT_ITEM = 1;
    public static final int TYPE_ADD_ACCOUNT_ITEM = 2;
    public List<IAccount> accounts;
    public Callback callback;
    public AuthManager authManager;

    public AccountPickerAdapter(@NonNull Callback callback, @NonNull IAuthManager manager) {
        this.callback = callback;
        // The manager is cast to AuthManager, so only that implementation may be passed in. Both
        // fields are assigned before loadAccounts because it uses them and may call back into the
        // host.
        this.authManager = (AuthManager) manager;
        loadAccounts();
    }

    public final void loadAccounts() {
        final List<IAccount> accountList = authManager.getAccountList();
        // A fresh list on every load: the manager's list is never sorted in place, and stale rows
        // are dropped.
        accounts = new ArrayList<>();
        // Handle the case of No accounts within Account Picker view
        if (Util.isEmpty(accountList)) {
            // With no accounts the list stays empty and the host is told. The adapter still
            // redraws and shows only the header and the add row.
            callback.onNoAccountsFound();
        } else {
            accounts.addAll(accountList);
            if (accounts != null && accounts.size() > 0) {
                Collections.sort(accounts, AccountSortOrder.COMPARATOR);
            }
        }
        // Always a full redraw, since sorting can move any row.
        notifyDataSetChanged();
    }

    public int getAccountCount() {
        // A null or empty list counts as zero.
        if (Util.isEmpty(accounts)) {
            return 0;
        }
        return accounts.size();
    }

    /**
     * Example: 3 accounts give 5 rows, at positions 0 to 4.
     */
    @Override
    public int getItemCount() {
        // add two to include the header and the add account button
        return getAccountCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER_ITEM;
        }
        // With 3 accounts, position 4 equals 3 + 1 and is the add row, while positions 1 to 3 are
        // accounts. With no accounts, position 1 is the add row.
        if (position == accounts.size() + 1) {
            return TYPE_ADD_ACCOUNT_ITEM;
        }
        return TYPE_ACCOUNT_ITEM;
    }

    public void notifyAccountSetChanged() {
        loadAccounts();
    }

    /**
     * Header rows need no binding here, because their text is set once in HeaderViewHolder's
     * constructor. Rebinding the add row re-attaches its click listener, which on Android also
     * makes the view clickable again after AddAccountViewHolder.onClick turned that off.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AccountViewHolder) {
            AccountViewHolder accountHolder = (AccountViewHolder) holder;
            // Subtracting one skips the header, so position 1 binds accounts.get(0).
            IAccount account = accounts.get(position - 1);
            accountHolder.account = (PhoenixAccount) account;
            String userName = account.getUserName();
            String nickName = UiUtils.getDisplayNameOrNickname(account);
            // Both branches set visibility because holders are recycled and can carry state from
            // another account. Without a nickname, the username goes in the main view and the
            // second view is hidden but keeps its space in the layout.
            if (Util.isEmpty(nickName)) {
                accountHolder.displayNameView.setText(userName);
                accountHolder.usernameView.setVisibility(View.INVISIBLE);
            } else {
                accountHolder.displayNameView.setText(nickName);
                accountHolder.usernameView.setText(userName);
                accountHolder.usernameView.setVisibility(View.VISIBLE);
            }
            ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(accountHolder.context).getOkHttpClient(),
                    accountHolder.context, accountHolder.account.getImageUri(), accountHolder.profileImageView);
            accountHolder.view.setOnClickListener(accountHolder);
            // The content description pairs the username with the select-account phrase for screen
            // readers.
            accountHolder.view.setContentDescription(account.getUserName() + ","
                    + accountHolder.itemView.getContext().getString(R.string.phoenix_accessibility_select_account));
        } else if (holder instanceof AddAccountViewHolder) {
            ((AddAccountViewHolder) holder).itemView.setOnClickListener((AddAccountViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ACCOUNT_ITEM:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.account_picker_list_item_account, parent, false);
                return new AccountViewHolder(v, callback);
            case TYPE_HEADER_ITEM:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.manage_accounts_list_item_header, parent, false);
                return new HeaderViewHolder(headerView);
            case TYPE_ADD_ACCOUNT_ITEM:
                View addAccountView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.manage_accounts_list_item_add_account, parent, false);
                return new AddAccountViewHolder(addAccountView, callback);
            default:
                // Only the three type constants are valid view types.
                throw new IllegalArgumentException("view type not defined");
        }
    }

    /**
     * onNoAccountsFound fires from loadAccounts when the list is empty. The position given to
     * onAccountSelected is the adapter position, which is one more than the account's list index
     * because of the header.
     */
    public interface Callback {

        void onNoAccountsFound();

        void onAddAccount();

        void onAccountSelected(final int position, final IAccount account);
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView displayNameView;
        public final TextView usernameView;
        public final ImageView profileImageView;
        public Context context;
        public PhoenixAccount account;
        public Callback callback;
        public View view;

        public AccountViewHolder(View view, Callback callback) {
            super(view);
            this.context = view.getContext();
            this.displayNameView = view.findViewById(R.id.account_display_name);
            this.usernameView = view.findViewById(R.id.account_username);
            this.profileImageView = view.findViewById(R.id.account_profile_image);
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            // getAdapterPosition returns NO_POSITION while the row is being removed or the data
            // set is changing, so such taps are ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                callback.onAccountSelected(getAdapterPosition(), account);
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View headerView) {
            super(headerView);
            TextView manageAccountsHeader = headerView.findViewById(R.id.account_manage_accounts_header);
            // The header text is built once per holder from the current account at creation time;
            // onBindViewHolder does not refresh it.
            String manageAccountsText = headerView
                    .getResources()
                    .getString(R.string.phoenix_manage_accounts_header, CurrentAccount.get(headerView.getContext()));

            manageAccountsHeader.setText(manageAccountsText);
        }
    }

    public class AddAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final Callback callback;
        public View rootView;

        public AddAccountViewHolder(View view, Callback callback) {
            super(view);
            this.callback = callback;
            this.rootView = view;

            // For one specific host package, the add row uses an alternate label string.
            if ("com.yahoo.mobile.client.android.nativemail".equals(view.getContext().getPackageName())) {
                TextView addTextView = this.rootView.findViewById(R.id.phoenix_tv_manage_accounts_add);
                addTextView.setText(R.string.phoenix_manage_accounts_add_yahoo);
            }
        }
        @Override
        public void onClick(final View v) {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            callback.onAddAccount();

            // Disabled after the first tap so repeated taps do not start several sign-ins. It
            // becomes clickable again when the row is rebound, for example after loadAccounts runs
            // on resume.
            rootView.setClickable(false);
        }
    }
}
