/*
 * Uploads a bitmap as an account's avatar on a background thread and reports the resulting image
 * URL through UploadCallback. doInBackground builds a two-part multipart body, one part describing
 * a centered square crop and one holding the compressed image. It posts the body with the
 * account's request headers and parses the reply into ImageUploadResult, storing any error in
 * errorCode and errorMessage. onPostExecute then rewrites the URL to the 192 size variant and
 * calls the callback set during doInBackground.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.yahoo.mobile.client.share.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * Background task for uploading avatar image to server.
 */
public class AvatarUploadTask extends AsyncTask {

    @NonNull
    public final Bitmap bitmap;
    /**
     * Assigned from the task arguments in doInBackground and used in onPostExecute, so it is null
     * before the task runs.
     */
    public UploadCallback callback;

    /**
     * represents the error code and message of the failed image upload
     */
    public int errorCode;
    public String errorMessage;

    /**
     * interface to communicate back to the calling application
     */
    public interface UploadCallback {
        /**
         * notify upload failure to caller
         * @param errorCode described what error caused the failure.
         * @param errorMessage the message explains why it failed.
         */
        void onFailure(int errorCode, String errorMessage);

        /**
         * notify upload success
         * @param imageUrl url of the uploaded image.
         */
        void onSuccess(String imageUrl);
    }

    /**
     * Static and shared by every task; compressBitmap always uses it at quality 100.
     */
    public static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public AvatarUploadTask(@NonNull Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Uri buildUploadUrl(Context context, AuthConfig authConfig) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority(authConfig.host)
                .appendEncodedPath("api/v3/users/@me/images");
        AuthUrlBuilder authUrlBuilder = new AuthUrlBuilder(builder);
        authUrlBuilder.uriBuilder = authUrlBuilder.buildBaseUrl(context);
        return authUrlBuilder.uriBuilder.build();
    }

    @VisibleForTesting
    public String buildCropParams(int width, int height) {
        // Finds the largest centered square. For 400x300 the side is 300, cropx is (400-300)/2 =
        // 50 and cropy is 0, giving {"cropx":50,"cropy":0,"cropw":300,"croph":300}; odd
        // differences round down.
        int croppedSize = width < height ? width : height;
        int cropx = (width - croppedSize) / 2;
        int cropy = (height - croppedSize) / 2;
        return String.format("{\"cropx\":%s,\"cropy\":%s,\"cropw\":%s,\"croph\":%s}", cropx, cropy, croppedSize, croppedSize);
    }

    /**
     * @param bitmap the given image which needs to compress
     * @return byte[] the bytes of compressed image.
     * @throws IOException error occurred during compression.
     */
    public byte[] compressBitmap(@NonNull Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A false return from compress becomes an IOException, which doInBackground reports with
        // error code 1.
        if (bitmap.compress(compressFormat, 100, bos)) {
            return bos.toByteArray();
        } else {
            throw new IOException("Unable to compress bitmap");
        }
    }

    /**
     * @return a valid file name for upload.
     */

    public static String generateFileName() {
        // The millisecond timestamp makes each name distinct per millisecond, in the form
        // avatar_<millis>.jpg.
        return CoreUtils.StringBuilderFactory
                .newBuilder("avatar_")
                .append(System.currentTimeMillis())
                .append(".jpg")
                .toString();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // Arguments are positional: the context, the account yid, the UploadCallback and an
        // optional host string. A missing or non-string fourth argument leaves host empty.
        Context context = (Context) objects[0];
        String yid = (String) objects[1];
        String host = objects.length > 3 && objects[3] instanceof String ? (String) objects[3] : "";

        AuthManager authManager = (AuthManager) AuthManager.getInstance(context);
        PhoenixAccount account = (PhoenixAccount) authManager.getAccount(yid);
        callback = (UploadCallback) objects[2];
        AccountNetworkAPI accountNetworkAPI = AccountNetworkAPI.getInstance(context);

        try {
            ArrayList<AccountNetworkAPI.MultipartPart> multiparts = new ArrayList<>();
            multiparts.add(new AccountNetworkAPI.MultipartPart(
                    "image_post_body",
                    buildCropParams(bitmap.getWidth(), bitmap.getHeight())));
            multiparts.add(new AccountNetworkAPI.MultipartPart(
                    "image_file",
                    generateFileName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), compressBitmap(bitmap))));
            Map<String, String> headers = account.buildRequestHeaders(context);
            // The upload host comes from the account provider that AccountConnectors picks for
            // host.
            return ImageUploadResult.parse(accountNetworkAPI.postMultipart(context, buildUploadUrl(context, AccountConnectors.INSTANCE.obtainAccountProvider(context, host)), headers, multiparts));
        } catch (HttpConnectionException e) {
            errorCode = e.getRespCode();
            errorMessage = e.getMessage();
            return null;
        } catch (JSONException | IOException e) {
            errorCode = 1;
            errorMessage = e.getMessage();
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        ImageUploadResult imageUploadResult = (ImageUploadResult) result;
        if (imageUploadResult != null) {
            String imageUrl = imageUploadResult.imageUrl;
            String originalImageUrlPart = imageUploadResult.size + ".";
            int startPos = imageUploadResult.imageUrl.indexOf(originalImageUrlPart);
            // Point the url at the 192 size variant of the image
            if (192 != imageUploadResult.size && startPos > 0) {
                StringBuilder resizedUrl = new StringBuilder(imageUploadResult.imageUrl.substring(0, startPos));
                resizedUrl.append(String.valueOf(192)).append(".").append(imageUploadResult.imageUrl.substring(startPos + originalImageUrlPart.length()));
                imageUrl = resizedUrl.toString();
            }
            if (!Util.isEmpty(imageUrl)) {
                callback.onSuccess(imageUrl);
            } else {
                // A parsed result with an empty URL becomes failure code 2.
                callback.onFailure(2, "ImageUrl is empty");
            }
        } else {
            callback.onFailure(errorCode, errorMessage);
        }
    }
}
