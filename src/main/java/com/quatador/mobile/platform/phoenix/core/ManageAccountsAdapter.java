/*
 * Drives the manage-accounts list: a header row, one row per account, and, outside edit mode, an
 * add-account row plus a sign-in-options row and a QR-scanner row when hasSignInOptions is set.
 * refresh pulls the account list from the AuthManager, sorts it and redraws. getItemCount and
 * getItemViewType derive the row layout from the account count, editMode and hasSignInOptions, so
 * they must agree with each other. onCreateViewHolder inflates a holder per row type and lazily
 * builds the shared ToolTipWindow, and onBindViewHolder fills account rows from PhoenixAccount
 * state. Toggles, removals and clicks in the rows are reported out through the Callback.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.yahoo.mobile.client.share.util.Util;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManageAccountsAdapter extends RecyclerView.Adapter<ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private static final int HEADER_TYPE = 0;
    private static final int ACCOUNT_TYPE = 1;
    private static final int ADD_ACCOUNT_TYPE = 2;
    private static final int SIGN_IN_OPTIONS_TYPE = 3;
    private static final int QR_SCANNER_TYPE = 4;

    /**
     * Receives the user actions from the list rows; refresh calls onNoAccountsFound when the
     * account list is null or empty, and onAccountToggled gets a Runnable that sets the row's
     * switch to the requested state.
     */
    public interface Callback {
        void onAddAccount();
        void onAccountToggled(int index, IAccount account, Runnable onComplete);
        void onRemoveAccount(int accountIndex, IAccount account);
        void onAccountInfoClick(IAccount account);
        void onAccountAlertClick(String accountId);
        void onQrScannerClick();
        void onNoAccountsFound();
    }

    /**
     * Cast from the IAuthManager given to the constructor; refresh reads the account list from it.
     */
    public AuthManager authManager;
    /**
     * Sorted copy of the auth manager's list, replaced on each refresh; row n (n >= 1) shows
     * accounts.get(n - 1).
     */
    public List<IAccount> accounts;
    /**
     * When true, rows show remove buttons instead of switches and the trailing add-account,
     * sign-in-options and QR-scanner rows drop out of the count; nothing in this class notifies
     * the list when the field is changed.
     */
    public boolean editMode;
    public boolean hasSignInOptions;
    public Callback callback;
    /**
     * Created on the first onCreateViewHolder from the parent's context and shared by all rows; it
     * shows the remove tooltip in edit mode and is dismissed after a remove click.
     */
    public ToolTipWindow toolTipWindow;

    //we need to trigger the tooltip to show once when the user enters into editMode
    //But onBindViewHolder might get called repeatedly, so we track the state with an instance boolean
    public boolean tooltipShown = false;

    /**
     * Shows one account in the manage accounts list.
     */
    public class AccountViewHolder extends ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public Context context;
        public final TextView displayNameText;
        public final TextView usernameText;
        public final ImageView profileImage;
        public final ImageView currentAccountTick;
        public final SwitchCompat stateToggle;
        public final TextView removeButton;
        @VisibleForTesting
        public final TextView infoButton;
        public final ImageView alertButton;
        public final CoordinatorLayout coordinatorLayout;
        /**
         * Set on each bind; the toggle and click handlers act on whichever account the holder was
         * last bound to.
         */
        public PhoenixAccount account;
        public LinearLayout namesLayout;

        public Callback callback;

        /**
         * Only the info and alert buttons get their click listener here; the remove button and
         * switch listeners are attached in onBindViewHolder.
         */
        public AccountViewHolder(View view, Callback callback) {
            super(view);
            context = view.getContext();
            displayNameText = view.findViewById(R.id.account_display_name);
            usernameText = view.findViewById(R.id.account_username);
            profileImage = view.findViewById(R.id.account_profile_image);
            currentAccountTick = view.findViewById(R.id.current_account_tick);
            stateToggle = view.findViewById(R.id.account_state_toggle);
            removeButton = view.findViewById(R.id.account_remove);
            infoButton = view.findViewById(R.id.account_info);
            alertButton = view.findViewById(R.id.account_alert);
            coordinatorLayout = view.findViewById(R.id.account_coordinator);
            namesLayout = view.findViewById(R.id.account_names);

            this.callback = callback;

            infoButton.setOnClickListener(this);
            alertButton.setOnClickListener(this);
        }

        /**
         * Full opacity for an enabled account, half for a disabled one; the info button is also
         * disabled while dimmed, while the switch and remove button keep their alpha.
         */
        public final void setContentAlpha(boolean alphaToState) {
            final float value = alphaToState ? 1.0F : 0.5F;

            displayNameText.setAlpha(value);
            profileImage.setAlpha(value);
            usernameText.setAlpha(value);
            infoButton.setAlpha(value);
            infoButton.setEnabled(alphaToState);
        }

        /**
         * The row is described as enabled only when the account has a token and a valid device
         * session, the same test that sets the switch state.
         */
        public void updateContentDescriptions() {
            String userName = account.getUserName();
            stateToggle.setContentDescription(itemView.getContext().getString(R.string.phoenix_accessibility_account_switch_in_manage_account, userName));
            if (account.hasToken() && account.isDeviceSessionValid()) {
                itemView.setContentDescription(new StringBuilder().append(userName).append(" ").append(itemView.getContext().getString(R.string.phoenix_accessibility_account_enabled)).toString());
            } else {
                itemView.setContentDescription(new StringBuilder().append(userName).append(" ").append(itemView.getContext().getString(R.string.phoenix_accessibility_account_disabled)).toString());
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // The start event is logged for every change, including ones that return early below.
            if (isChecked) {
                AnalyticsTracker.getInstance().logEvent("phnx_manage_accounts_toggle_on_account_start", null);
            } else {
                AnalyticsTracker.getInstance().logEvent("phnx_manage_accounts_toggle_off_account_start", null);
            }
            if (buttonView.getId() == R.id.account_state_toggle) {
                // Passed to the callback as onComplete so the switch can be moved to the requested
                // state once the toggle is done.
                final Runnable toggleCallback = new Runnable() {
                    @Override
                    public void run() {
                        stateToggle.setChecked(isChecked);
                    }
                };
                // if the checked state is the same as it is currently, just don't bother running the callback
                if (isChecked == (account.hasToken() && account.isDeviceSessionValid())) {
                    return;
                }

                // ignore the toggle when the row has no adapter position
                final int index = getAdapterPosition();
                // Position 0 is the header, so only account rows (1 and up) go on; NO_POSITION
                // (-1) also lands in the else branch.
                if (index >= 1) {
                    final SharedPreferences preferences = context.getSharedPreferences("phoenix_preferences", 0);
                    // Counts confirmation dialogs already shown, read as 1 when nothing is stored
                    // yet.
                    int dialogCounter = preferences.getInt("toggle_account_dialog_confirmation_counter", 1);
                    //Toggling an account off asks for confirmation in a dialog, for the first few times only
                    if (dialogCounter > 5 || isChecked) {
                        // Toggling on, or toggling off once the counter has passed 5, goes
                        // straight to the callback with no dialog.
                        callback.onAccountToggled(index, account, toggleCallback);
                    } else {
                        final Dialog customDialog = new Dialog(context);
                        final String title = context.getResources().getString(R.string.phoenix_toggle_off_account_dialog_title);
                        final String desc = context.getResources().getString(R.string.phoenix_toggle_off_account_dialog_desc);
                        final String accountOff = context.getResources().getString(R.string.phoenix_toggle_off_account_dialog_button);
                        final String accountOn = context.getResources().getString(R.string.phoenix_cancel);
                        CustomDialogHelper.generateTwoVerticalButtonDialog(customDialog, title, desc, accountOff,
                                new ConfirmDialogListener(this, customDialog, index, toggleCallback), accountOn,
                                new CancelDialogListener(this, customDialog));
                        // Neither back press nor an outside touch closes the dialog, so the user
                        // must pick one of its two buttons.
                        customDialog.setCancelable(false);
                        customDialog.setCanceledOnTouchOutside(false);
                        customDialog.show();
                        // Bumped only when the dialog is shown: from the default of 1, toggle-offs
                        // see the dialog at counters 1 to 5, five times in all, and at 6 it is
                        // skipped.
                        preferences.edit().putInt("toggle_account_dialog_confirmation_counter", dialogCounter + 1).apply();
                    }
                    // Dims or restores the row right away, before the callback or the dialog has
                    // finished.
                    setContentAlpha(isChecked);
                } else {
                    // undo the change
                    stateToggle.setChecked(!isChecked);
                }
            }

        }

        /**
         * Remove needs a valid adapter position and then dismisses the shared tooltip; info and
         * alert need only the bound account, and the alert passes the user name as the account id.
         */
        public final void handleClick(View view) {
            if (view == removeButton) {
                final int index = getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    callback.onRemoveAccount(index, account);
                    toolTipWindow.dismiss();
                }
            } else if (view == infoButton) {
                callback.onAccountInfoClick(account);
            } else if (view == alertButton) {
                callback.onAccountAlertClick(account.getUserName());
            }
        }

        @Override
        public void onClick(View view) {
            // The pre-click hook runs first, then the click is dispatched to handleClick.
            ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
            handleClick(view);
        }
    }

    /**
     * Header row at position 0; its text is set in onBindViewHolder.
     */
    public static class HeaderViewHolder extends ViewHolder {
        public final TextView headerText;

        public HeaderViewHolder(View view) {
            super(view);

            headerText = view.findViewById(R.id.account_manage_accounts_header);
        }
    }

    /**
     * This view is necessary for let user add new accounts
     */
    public class AddAccountViewHolder extends ViewHolder implements View.OnClickListener {
        public final Callback callback;
        public View view;

        public AddAccountViewHolder(View view, Callback callback) {
            super(view);
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            callback.onAddAccount();
            view.setClickable(false);
        }
    }

    public class QrScannerViewHolder extends ViewHolder implements View.OnClickListener {
        public final Callback callback;
        public View view;

        public QrScannerViewHolder(View view, Callback callback) {
            super(view);
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
            callback.onQrScannerClick();
            view.setClickable(false);
        }
    }

    /**
     * Gets no data or listener in onBindViewHolder; it only shows its inflated layout.
     */
    public static class SignInOptionsViewHolder extends ViewHolder {
        public SignInOptionsViewHolder(View view) {
            super(view);
        }
    }

    /**
     * callback is stored before refresh runs because refresh may call onNoAccountsFound; an
     * IAuthManager that is not an AuthManager fails the cast with ClassCastException.
     */
    public ManageAccountsAdapter(@NonNull Callback callback, @NonNull IAuthManager authManager, boolean hasSignInOptions) {
        this.callback = callback;
        this.hasSignInOptions = hasSignInOptions;
        this.authManager = (AuthManager) authManager;
        refresh();
    }

    @Override
    public int getItemCount() {
        int count;
        // Util.isEmpty keeps a null or empty list from breaking the count.
        if (!Util.isEmpty(accounts)) {
            count = accounts.size();
        } else {
            count = 0;
        }
        if (!editMode) {
            //when not in editMode, AddAccount is required, plus SignInOptions and QrScanner when enabled
            if (hasSignInOptions) {
                // Worked example: two accounts with hasSignInOptions outside edit mode give 2 + 3
                // + 1 = 6 rows; in edit mode the same list gives 2 + 1 = 3.
                count += 3;
            } else {
                count += 1;
            }
        }
        // the header row
        count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows run header, accounts, add account, sign-in options, QR scanner; with two accounts
        // that is 0 header, 1-2 accounts, 3 add account, 4 sign-in options, 5 QR scanner. In edit
        // mode getItemCount stops at position 2, so the trailing types are never asked for.
        if (position == 0) {
            return HEADER_TYPE;
        } else if (position == accounts.size() + 1) {
            return ADD_ACCOUNT_TYPE;
        } else if (position == accounts.size() + 2 && hasSignInOptions) {
            return SIGN_IN_OPTIONS_TYPE;
        } else if (position == accounts.size() + 3 && hasSignInOptions) {
            return QR_SCANNER_TYPE;
        }
        // Any position that is not the header or a trailing row is an account.
        return ACCOUNT_TYPE;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (holder instanceof AccountViewHolder) {
            final AccountViewHolder accountViewHolder = (AccountViewHolder)holder;
            // Position 0 is the header, so account rows are offset by one.
            final IAccount account = accounts.get(position - 1);
            final boolean isEditMode = editMode;
            accountViewHolder.account = (PhoenixAccount) account;
            final String userName = account.getUserName();
            // The tick marks the current account only when it is also enabled and its user name is
            // non-empty and equal to the stored current account.
            if (accountViewHolder.account.hasToken() && accountViewHolder.account.isDeviceSessionValid()
                    && !TextUtils.isEmpty(userName)
                    && userName.equals(CurrentAccount.get(accountViewHolder.context))) {
                accountViewHolder.currentAccountTick.setVisibility(View.VISIBLE);
            } else {
                accountViewHolder.currentAccountTick.setVisibility(View.GONE);
            }
            final String displayName = UiUtils.getDisplayNameOrNickname(account);
            // With no display name or nickname the user name goes on the main line and the second
            // line is hidden but keeps its space (INVISIBLE).
            if (TextUtils.isEmpty(displayName)) {
                accountViewHolder.displayNameText.setText(userName);
                accountViewHolder.updateContentDescriptions();
                accountViewHolder.usernameText.setVisibility(View.INVISIBLE);
            } else {
                accountViewHolder.displayNameText.setText(displayName);
                accountViewHolder.updateContentDescriptions();
                accountViewHolder.usernameText.setText(userName);
                accountViewHolder.usernameText.setVisibility(View.VISIBLE);
            }
            // The profile image is loaded through the account network client's OkHttp instance.
            ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(accountViewHolder.context).getOkHttpClient(),
                    accountViewHolder.context, accountViewHolder.account.getImageUri(), accountViewHolder.profileImage);

            accountViewHolder.infoButton.setContentDescription(accountViewHolder.itemView.getContext().getString(
                    R.string.phoenix_accessibility_account_info_button_in_manage_account, account.getUserName()));

            // Enabled means a token and a valid device session; this sets the switch and, through
            // it, the row alpha.
            final boolean isEnabled = accountViewHolder.account.hasToken() && accountViewHolder.account.isDeviceSessionValid();
            // A recycled holder still has the listener from an earlier bind, so it is removed
            // before the state is set and attached again at the end of this bind.
            accountViewHolder.stateToggle.setOnCheckedChangeListener(null);
            accountViewHolder.stateToggle.setChecked(isEnabled);

            // START_OF below anchors the name block next to either the alert or the remove button;
            // addRule replaces any START_OF rule left by an earlier bind of a recycled holder.
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)accountViewHolder.namesLayout.getLayoutParams();

            if (!isEditMode) {
                accountViewHolder.stateToggle.setVisibility(View.VISIBLE);
                accountViewHolder.removeButton.setVisibility(View.INVISIBLE);
                accountViewHolder.infoButton.setVisibility(View.VISIBLE);

                // Outside edit mode an invalid device session shows the alert button, and the
                // names end before it.
                if (accountViewHolder.account.isDeviceSessionValid()) {
                    accountViewHolder.alertButton.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.START_OF, R.id.account_remove);
                } else {
                    accountViewHolder.alertButton.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.START_OF, R.id.account_alert);
                }
            } else {
                accountViewHolder.alertButton.setVisibility(View.GONE);
                accountViewHolder.stateToggle.setVisibility(View.INVISIBLE);
                accountViewHolder.removeButton.setVisibility(View.VISIBLE);
                accountViewHolder.infoButton.setVisibility(View.GONE);

                // The first account row bound in edit mode shows the tooltip on its remove button;
                // nothing in this class sets tooltipShown back to false.
                if (!tooltipShown) {
                    tooltipShown = true;
                    toolTipWindow.showToolTip(accountViewHolder.removeButton, "Remove", Html.fromHtml(accountViewHolder.context.getResources().getString(R.string.phoenix_manage_accounts_remove_tooltip)));
                }
                layoutParams.addRule(RelativeLayout.START_OF, R.id.account_remove);
            }
            // Alpha follows the switch state just set, so a disabled account is dimmed in both
            // modes.
            accountViewHolder.setContentAlpha(accountViewHolder.stateToggle.isChecked());

            // Remove clicks reach the holder's handleClick.
            accountViewHolder.removeButton.setOnClickListener(accountViewHolder);
            accountViewHolder.removeButton.setContentDescription(accountViewHolder.itemView.getContext().getString(
                    R.string.phoenix_accessibility_account_remove_manage_account, accountViewHolder.account.getUserName()));

            accountViewHolder.stateToggle.setOnCheckedChangeListener(accountViewHolder);
        } else if (holder instanceof HeaderViewHolder) {
            final HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            if (!editMode) {
                // Outside edit mode the header fills the current account name into the string's
                // format argument.
                headerViewHolder.headerText.setText(headerViewHolder.itemView.getResources().getString(R.string.phoenix_manage_accounts_header, CurrentAccount.get(headerViewHolder.itemView.getContext())));
            } else {
                headerViewHolder.headerText.setText(headerViewHolder.itemView.getResources().getString(R.string.phoenix_manage_accounts_edit_mode_header));
            }
        } else if (holder instanceof AddAccountViewHolder) {
            final AddAccountViewHolder addAccountViewHolder = (AddAccountViewHolder)holder;
            // Attaching the listener on each bind also makes the row clickable again after its
            // one-shot onClick.
            addAccountViewHolder.itemView.setOnClickListener(addAccountViewHolder);
        } else if (holder instanceof QrScannerViewHolder) {
            final QrScannerViewHolder qrScannerViewHolder = (QrScannerViewHolder)holder;
            qrScannerViewHolder.itemView.setOnClickListener(qrScannerViewHolder);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The tooltip window is built once, from the first parent's context.
        if (toolTipWindow == null) {
            toolTipWindow = new ToolTipWindow(parent.getContext());
        }

        switch (viewType) {
            case HEADER_TYPE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_accounts_list_item_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case ACCOUNT_TYPE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_accounts_list_item_account, parent, false);
                return new AccountViewHolder(view, callback);
            }
            case ADD_ACCOUNT_TYPE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_accounts_list_item_add_account, parent, false);
                return new AddAccountViewHolder(view, callback);
            }
            case SIGN_IN_OPTIONS_TYPE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_accounts_list_item_sign_in_options, parent, false);
                return new SignInOptionsViewHolder(view);
            }
            case QR_SCANNER_TYPE: {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_accounts_list_item_qr_scanner, parent, false);
                return new QrScannerViewHolder(view, callback);
            }
            default: {
                // Unknown view types fail at once.
                throw new IllegalArgumentException("view type not defined");
            }
        }
    }

    /**
     * Builds accounts as a new list on each call. A null or empty result calls onNoAccountsFound
     * and leaves the list empty, which leaves only the header and trailing rows; otherwise the
     * copy is sorted by AccountSortOrder.COMPARATOR. Either way the whole list is redrawn.
     */
    public final void refresh() {
        final List<IAccount> list = authManager.getAccountList();
        accounts = new ArrayList<>();

        if (Util.isEmpty(list)) {
            callback.onNoAccountsFound();
        } else {
            accounts.addAll(list);

            if (accounts != null && accounts.size() > 0) {
                Collections.sort(accounts, AccountSortOrder.COMPARATOR);
            }
        }

        notifyDataSetChanged();
    }

}
