package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Files and intents of the avatar change on the account info screen: the camera and crop output
 * files (shared through the app's FileProvider), the picked or taken image, and its upload.
 */
public class AvatarHelper {
    public final AccountInfoActivity activity;
    /** Where the camera and crop output files are written; shared through the FileProvider. */
    public final File imageDirectory;
    public final String fileProviderAuthority;
    public final String uploadUrl;
    public File cameraFile;
    public File cropFile;
    public Uri cameraImageUri;
    public AvatarCallback callback;

    /** Progress and result of an avatar change. */
    public interface AvatarCallback {
        void onAvatarUploadSuccess(String imageURL);

        void onAvatarUploadError(String reason);

        void onAvatarUploadCancelled();

        void updateUploadProgress(int progress);
    }

    public AvatarHelper(AccountInfoActivity activity) {
        this.activity = activity;
        imageDirectory = new File(activity.getCacheDir(), "phoenix_avatar");
        imageDirectory.mkdirs();
        fileProviderAuthority = activity.getPackageName() + ".phoenix.fileprovider";
        AuthConfig config = new AuthConfig(activity);
        uploadUrl = new Uri.Builder().scheme("https").authority(config.host)
                .appendEncodedPath("api/v3/users/@me/images").build().toString();
    }

    /** Lets the camera or crop app write its result to uri. */
    public void setOutputUri(Intent intent, Uri uri) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Prepares a picker request: the picked document may be read, and callback hears the result. */
    public void startRequest(Intent intent, AvatarCallback callback) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.callback = callback;
    }

    /**
     * The image a result points at: the returned data uri (gallery, crop), else the file the
     * camera wrote to.
     */
    @Nullable
    public Uri getResultUri(@Nullable Intent data) {
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        if (cropFile != null && cropFile.exists()) {
            return Uri.fromFile(cropFile);
        }
        return cameraImageUri;
    }

    /** Deletes the camera and crop output files. */
    public void clearFiles() {
        if (cameraFile != null) {
            cameraFile.delete();
            cameraFile = null;
        }
        if (cropFile != null) {
            cropFile.delete();
            cropFile = null;
        }
        cameraImageUri = null;
    }

    /**
     * Reads the chosen image and uploads it for the account shown by the AccountInfoActivity it is
     * executed with. needDelete drops the crop's output file once it is read.
     */
    public static class AvatarUploadTask extends AsyncTask<Context, Integer, Bitmap> {
        public final AvatarCallback callback;
        public final boolean needDelete;
        public final Uri imageUri;
        public final String uploadUrl;
        public AccountInfoActivity activity;

        public AvatarUploadTask(AvatarCallback callback, boolean needDelete, Uri imageUri, String uploadUrl) {
            this.callback = callback;
            this.needDelete = needDelete;
            this.imageUri = imageUri;
            this.uploadUrl = uploadUrl;
        }

        @Override
        public Bitmap doInBackground(Context... contexts) {
            activity = (AccountInfoActivity) contexts[0];
            if (imageUri == null) {
                return null;
            }
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(imageUri)) {
                bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                bitmap = null;
            }
            if (needDelete && "file".equals(imageUri.getScheme()) && imageUri.getPath() != null) {
                new File(imageUri.getPath()).delete();
            }
            publishProgress(50);
            return bitmap;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            callback.updateUploadProgress(values[0]);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                callback.onAvatarUploadError("Unable to read the image");
                return;
            }
            new com.quatador.mobile.platform.phoenix.core.AvatarUploadTask(bitmap).execute(activity,
                    activity.account.getUserName(), new com.quatador.mobile.platform.phoenix.core.AvatarUploadTask.UploadCallback() {
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            boolean unauthorized = errorCode == HttpURLConnection.HTTP_UNAUTHORIZED
                                    || errorCode == HttpURLConnection.HTTP_FORBIDDEN;
                            callback.onAvatarUploadError(unauthorized ? IAccount.NOT_AUTHORIZED : errorMessage);
                        }

                        @Override
                        public void onSuccess(String imageUrl) {
                            callback.updateUploadProgress(100);
                            callback.onAvatarUploadSuccess(imageUrl);
                        }
                    });
        }
    }
}
