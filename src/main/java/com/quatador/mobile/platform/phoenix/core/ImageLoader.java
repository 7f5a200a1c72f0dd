package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads an account's avatar into a view: the default avatar at once, then the image from the
 * URL, fetched with the library's HTTP client and shown round through {@link BitmapUtil}. A failed fetch keeps the default.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImageIntoView(@NonNull OkHttpClient client, Context context,
                                         @Nullable String imageUri, @NonNull ImageView imageView) {
        imageView.setImageResource(R.drawable.phoenix_profile_image_default);
        if (TextUtils.isEmpty(imageUri)) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(imageUri).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        return;
                    }
                    final Bitmap bitmap = BitmapUtil.getInstance().decodeStream(body.byteStream());
                    if (bitmap == null) {
                        return;
                    }
                    mainHandler.post(() -> imageView.setImageDrawable(BitmapUtil.getInstance().toRoundedDrawable(context, bitmap)));
                } catch (IOException e) {
                    // an unreadable image keeps the default avatar
                }
            }
        });
    }
}
