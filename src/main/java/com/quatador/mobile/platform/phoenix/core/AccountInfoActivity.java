/*
 * Shows a signed-in account's display name, user ID and avatar above a list of account entries,
 * and lets the user change the avatar or open an entry in MemberCenterActivity. onCreate looks up
 * the account by the user name in the launching intent and sets up the views, the adapter and the
 * avatar upload callback. onStart looks the account up again, checks its device session, shows a
 * progress dialog and starts AccountInfoTask. Avatar changes pass through request codes: a picture
 * result (123 or 345) goes to a crop activity (567) when one resolves, and the chosen image goes
 * to AvatarHelper.AvatarUploadTask, which reports back through avatarCallback. Entries with lock
 * type "ENHANCED" first ask for device credentials.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatador.mobile.platform.phoenix.delight.DelightEvent;
import com.quatador.mobile.platform.phoenix.delight.DelightIntentBuilder;
import com.yahoo.mobile.client.share.util.Util;

import java.io.File;
import java.util.HashMap;

public class AccountInfoActivity extends BaseAuthActivity
        implements AccountInfoAdapter.Callback {
    public static final int NO_VALUE = 0;

    public Toolbar toolbar;
    public TextView nameView;
    public TextView emailView;
    public ImageView avatarImage;
    public AvatarHelper avatarHelper;
    /**
     * Assigned near the end of onCreate, after the account check, so it stays null when onCreate
     * returned early; the avatar code tests it before dimming or restoring views.
     */
    public AvatarHelper.AvatarCallback avatarCallback;
    public ImageView changeAvatarIndicator;
    public Dialog progressDialog;
    public AccountInfoAdapter adapter;
    public ProgressBar avatarProgress;

    /**
     * Replaced with a fresh lookup in every onStart, so other methods see the account as it was
     * when the activity last became visible.
     */
    public PhoenixAccount account;
    @VisibleForTesting
    public String accountUserName;

    /**
     * URI of the last clicked entry, kept through the device credential prompt and saved in
     * instance state so a 456 result can still open it after the activity is recreated.
     */
    public String accountInfoItemUri;

    @VisibleForTesting
    public void onAvatarUploadCancelled() {
        avatarProgress.setVisibility(View.GONE);
        // Only logs and restores when onCreate got far enough to create the callback; the progress
        // bar is hidden either way.
        if (avatarCallback != null) {
            AnalyticsTracker.getInstance().logEvent("phnx_acc_img_upload_cancelled", null);
            // Restore the status to its original.
            restoreAvatarView();
        }
    }

    public Intent buildTenureIntent() {
        DelightIntentBuilder builder = new DelightIntentBuilder();
        return builder.build(this, DelightEvent.MEMBER_CENTER_TENURE);
    }

    @VisibleForTesting
    public void openMemberCenter(String accountInfoUri, String locked) {
        Intent memberCenter = new Intent(AccountInfoActivity.this, MemberCenterActivity.class);
        memberCenter.putExtra("href", accountInfoUri);
        memberCenter.putExtra("clientAuth", locked);
        memberCenter.putExtra("userName", account.getUserName());
        AccountInfoActivity.this.startActivity(memberCenter);
    }

    /**
     * needDelete is true only for a successful crop result (567); uncropped uploads pass false.
     * The image URI is pulled from the result intent by AvatarHelper.getResultUri.
     */
    public void uploadAvatar(Intent data, boolean needDelete) {
        new AvatarHelper.AvatarUploadTask(avatarCallback,
                needDelete,
                avatarHelper.getResultUri(data),
                avatarHelper.uploadUrl).execute(this);
    }

    public void restoreAvatarView() {
        // avatarImage is null when onCreate returned early, and isFinishing skips view work on a
        // closing activity. Otherwise this undoes the 0.3 alpha dimming from onActivityResult,
        // clears AvatarHelper's files and re-checks the change indicator.
        if (avatarImage != null && !isFinishing()) {
            avatarImage.setAlpha(1f);
            avatarHelper.clearFiles();
            avatarProgress.setVisibility(View.GONE);
            updateChangeAvatarIndicatorVisibility();
        }
    }

    public void updateAccountDetails() {
        String displayableName = UiUtils.getDisplayNameOrNickname(account);
        nameView.setText(displayableName);
        // Screen readers hear a localized label followed by the value, e.g. the user-name label
        // then the display name.
        nameView.setContentDescription(getString(R.string.phoenix_accessibility_user_name)
                + " " + displayableName);
        emailView.setText(account.getUserName());
        emailView.setContentDescription(getString(R.string.phoenix_accessibility_user_id)
                + " " + account.getUserName());
    }

    @VisibleForTesting
    public void showInvalidTokenDialog(final String accountUserName) {
        Dialog dialog = new Dialog(this);
        CustomDialogHelper.generateTwoVerticalButtonDialog(dialog,
                getString(R.string.phoenix_unable_to_load_account_info),
                getString(R.string.phoenix_invalid_refresh_token_error),
                getString(R.string.phoenix_continue),
                new RetryClickListener(this, dialog, accountUserName, 2),
                getString(R.string.phoenix_cancel),
                new DialogClickListener(this, dialog, 5));
        // Neither back nor an outside tap closes the dialog, so the user must pick one of its two
        // buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showDelightIfNeeded() {
        // buildTenureIntent is only reached when the class named by this string can be loaded.
        if (PhoenixUtils.ClassUtils.isClassAvailable("com.quatador.mobile.platform.phoenix.delight.DelightIntentBuilder")) {
            Intent tenureIntent = buildTenureIntent();
            if (tenureIntent != null && account.isRecoveryChannelEnabled(DelightEvent.MEMBER_CENTER_TENURE.toString())) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("p_delight_type", DelightEvent.MEMBER_CENTER_TENURE.toString());
                AnalyticsTracker.getInstance().logEvent("phnx_delight_present", params);
                // The flag is cleared before the screen starts, so the tenure screen is shown once
                // for each time the flag is enabled.
                account.setRecoveryChannelFlag(DelightEvent.MEMBER_CENTER_TENURE.toString(), false);
                startActivity(tenureIntent);
            }
        }
    }

    @VisibleForTesting
    public void launchCamera(Context context) {
        // The camera writes the picture into a temporary file shared through the FileProvider.
        File cameraFile = new File(avatarHelper.imageDirectory, "tmp_avatar_" + System.currentTimeMillis() + ".jpg");
        avatarHelper.cameraFile = cameraFile;
        avatarHelper.cameraImageUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(cameraFile)
                : FileProvider.getUriForFile(context, avatarHelper.fileProviderAuthority, cameraFile);
        Intent launchCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        avatarHelper.setOutputUri(launchCamera, avatarHelper.cameraImageUri);
        // resolveActivity returns null when no installed app handles image capture; the user then
        // gets a toast instead of a crash.
        if (launchCamera.resolveActivity(context.getPackageManager()) != null && !isFinishing()) {
            startActivityForResult(launchCamera, 123);
        } else {
            Toast.makeText(this, getString(R.string.phoenix_camera_unavailable), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onAccountInfoItemClick(String lockType, String uri) {
        accountInfoItemUri = uri;
        HashMap<String, Object> params = new HashMap<>();
        params.put("p_path", accountInfoItemUri);
        AnalyticsTracker.getInstance().logEvent("phnx_acc_section_launched", params);
        AppLockManager appLockManager = AppLockManager.getInstance();
        if ("ENHANCED".equals(lockType)) {
            if (appLockManager.isDeviceSecure(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    appLockManager.authenticateWithDeviceCredential(this, new DeviceCredentialCallback(this));
                } else {
                    appLockManager.launchDeviceCredentialPrompt(this, 456);
                }
            } else {
                openMemberCenter(accountInfoItemUri, "0");
            }
        } else {
            openMemberCenter(accountInfoItemUri, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 456:
                    // Device credential confirmed
                    openMemberCenter(accountInfoItemUri, "1");
                    break;
                case 123:
                case 345:
                    // Picture taken with the camera or picked from the gallery
                    if (avatarCallback != null) {
                        avatarImage.setAlpha(0.3f);
                        changeAvatarIndicator.setVisibility(View.INVISIBLE);
                    }
                    Uri uri = avatarHelper.getResultUri(data);
                    // An empty result URI stops the flow here. The break skips showing the
                    // progress bar, and restoreAvatarView undoes the dimming.
                    if (Util.isEmpty(uri)) {
                        Toast.makeText(this, getString(R.string.phoenix_change_user_avatar_error), Toast.LENGTH_LONG).show();
                        restoreAvatarView();
                        break;
                    } else {
                        File cropFile = new File(avatarHelper.imageDirectory,
                                "tmp_crop_avatar_" + System.currentTimeMillis() + ".jpg");
                        avatarHelper.cropFile = cropFile;
                        Uri cropUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(cropFile)
                                : FileProvider.getUriForFile(this, avatarHelper.fileProviderAuthority, cropFile);
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        // The crop intent asks for a 1:1 aspect ratio and writes to cropUri
                        // instead of returning the bitmap in the result ("return-data" false).
                        cropIntent.setDataAndType(uri, "image/*");
                        avatarHelper.setOutputUri(cropIntent, cropUri);
                        cropIntent.putExtra("crop", "true");
                        cropIntent.putExtra("return-data", false);
                        cropIntent.putExtra("scale", true);
                        cropIntent.putExtra("scaleUpIfNeeded", true);
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
                        if (cropIntent.resolveActivity(getPackageManager()) != null && !isFinishing()) {
                            startActivityForResult(cropIntent, 567);
                        } else { // If crop intent can't be resolved, we simply upload from here.
                            // With no crop app available, the original picture is uploaded
                            // uncropped.
                            uploadAvatar(data, false);
                        }
                    }
                    // Shown for both paths above, whether the crop was launched or the upload
                    // started directly.
                    avatarProgress.setVisibility(View.VISIBLE);
                    break;
                case 567:
                    // Cropped picture
                    uploadAvatar(data, true);
                    break;
                default:
                    avatarProgress.setVisibility(View.GONE);
                    break;
            }
        } else {
            // A crop result without data falls to onAvatarUploadCancelled, which restores the
            // avatar.
            if (requestCode == 567 && data != null) {
                uploadAvatar(data, false);
            } else {
                onAvatarUploadCancelled();
            }
        }
        // super runs last for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info_activity);
        accountUserName = getIntent().getStringExtra("com.quatador.mobile.platform.phoenix.core_account_user_name");
        account = (PhoenixAccount) AuthManager.getInstance(this).getAccount(accountUserName);
        nameView = findViewById(R.id.account_info_name);
        emailView = findViewById(R.id.account_info_email);
        if (account == null) {
            AccountErrorHelper.showMessageDialog(this, "Invalid Account. Cannot populate the account info", true);
            return;
        }
        toolbar = findViewById(R.id.phoenix_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new ClickHandler(this, 0));

        avatarHelper = new AvatarHelper(this);
        avatarImage = findViewById(R.id.account_img_avatar);
        avatarImage.setContentDescription(getString(R.string.phoenix_accessibility_img_avatar));
        String avatarUri = account.getImageUri();
        // Only a non-empty stored image URI is loaded over the network; otherwise the layout's own
        // image stays.
        if (!Util.isEmpty(avatarUri)) {
            ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(this).getOkHttpClient(),
                    this, avatarUri, avatarImage);
        }

        changeAvatarIndicator = findViewById(R.id.account_change_avatar_indicator);

        avatarImage.setOnClickListener(new OwnerClickListener(this, 0));

        RecyclerView rv = findViewById(R.id.account_info_items_list);
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        adapter = new AccountInfoAdapter(AccountInfoActivity.this);
        rv.setAdapter(adapter);

        avatarProgress = findViewById(R.id.account_change_avatar_progress);

        // Needs both account and changeAvatarIndicator, so it must stay after both are assigned.
        updateChangeAvatarIndicatorVisibility();

        avatarCallback = new AvatarHelper.AvatarCallback() {
            @Override
            public void onAvatarUploadSuccess(String imageURL) {
                AnalyticsTracker.getInstance().logEvent("phnx_acc_img_uploaded", null);
                account.setImageUri(imageURL);
                ImageLoader.loadImageIntoView(AccountNetworkAPI.getInstance(AccountInfoActivity.this).getOkHttpClient(),
                        AccountInfoActivity.this, imageURL, avatarImage);
                restoreAvatarView();
            }

            @Override
            public void onAvatarUploadError(String reason) {
                // On NOT_AUTHORIZED the session message and dialog are shown, and the method
                // returns before restoreAvatarView.
                if (IAccount.NOT_AUTHORIZED.equals(reason)) {
                    Toast.makeText(AccountInfoActivity.this,
                            getString(R.string.phoenix_change_user_avatar_session_invalid),
                            Toast.LENGTH_LONG).show();
                    AccountErrorHelper.showMessageDialog(AccountInfoActivity.this, getString(R.string.phoenix_recoverable_service_exception_error), true);
                    return;
                }

                Toast.makeText(AccountInfoActivity.this, getString(R.string.phoenix_change_user_avatar_error),
                        Toast.LENGTH_LONG).show();
                restoreAvatarView();
            }

            @Override
            public void onAvatarUploadCancelled() {
                AnalyticsTracker.getInstance().logEvent("phnx_acc_img_upload_cancelled", null);
                // Restore the status of image to its original.
                restoreAvatarView();
            }

            @Override
            public void updateUploadProgress(int progress) {
                // Upload progress goes straight to avatarProgress, which onActivityResult made
                // visible.
                avatarProgress.setProgress(progress);
            }
        };

        AnalyticsTracker.getInstance().logEvent("phnx_acc_info_shown", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list is emptied on every pause; onStart starts a new AccountInfoTask each time the
        // activity becomes visible.
        adapter.items.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 234 is handled. An empty grantResults array, which Android gives when
        // the request is interrupted, counts as denied.
        if (requestCode == 234) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera(this);
            } else {
                Toast.makeText(this, getString(R.string.phoenix_camera_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Pairs with onSaveInstanceState, so a pending enhanced entry survives recreation while
        // the credential prompt is open.
        accountInfoItemUri = savedInstanceState.getString("accountInfoItemUri");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("accountInfoItemUri", accountInfoItemUri);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Revalidate if the account exists.
        account = (PhoenixAccount) AuthManager.getInstance(this).getAccount(accountUserName);
        if (account == null) {
            finish();
            return;
        }

        if (!account.isDeviceSessionValid()) {
            showInvalidTokenDialog(account.getUserName());
            return;
        }

        updateAccountDetails();
        if (!isFinishing()) {
            // The progress dialog is created once and reused across starts; the isShowing check
            // avoids showing it twice.
            if (progressDialog == null) {
                progressDialog = CustomDialogHelper.generateProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        new AccountInfoTask(new AccountInfoCallback(this))
                .execute(this, account.getUserName(), account.account.type);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the dialog shown in onStart, so it does not outlive the visible activity.
        safeDismissProgressDialog();
    }

    /**
     * Skipped when the dialog was never created.
     */
    public void safeDismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void updateChangeAvatarIndicatorVisibility() {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout. The indicator is
        // shown only when the account holds a token and its device session is valid.
        if (account.hasToken() && account.isDeviceSessionValid()) {
            changeAvatarIndicator.setVisibility(View.VISIBLE);
        } else {
            changeAvatarIndicator.setVisibility(View.INVISIBLE);
        }
    }
}
