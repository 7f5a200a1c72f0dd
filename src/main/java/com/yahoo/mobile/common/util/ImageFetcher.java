/*
 * Loads remote images with Glide into image views, into bitmaps, or only into the cache. Most
 * display methods go through displayInternal. It cancels the view's previous request, builds one
 * request with an optional transformation, placeholders and cross-fade, and stores the new target
 * and url as view tags so the next call or clear can cancel it. The shared instance is created
 * statically, but its context stays null until init runs; loadBitmap, loadImage,
 * displayCinemgraphAndReflection and displayCropCircleImage use that context. Reflection work runs
 * on a shared cached thread pool.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.seven.news.R;
import com.yahoo.mobile.client.android.livechat.ui.transformation.OrbBitmapTransformation;
import com.yahoo.mobile.client.android.livechat.ui.transformation.ScaleCircleTransformation;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropTransformation;

public class ImageFetcher {

  /**
   * Each return value goes back to Glide as the request listener's result; true marks the event
   * handled, so the view target is not updated.
   */
  public static interface ImageLoadingListener {

    public boolean onLoadingComplete(String url, View container, Drawable drawable);

    public boolean onLoadingFailed(String url, View container);
  }

  /**
   * Receives the results of loadBitmap, which passes null as the exception.
   */
  public static interface BitmapLoadingListener{
    void onLoadingComplete(String url, Bitmap bitmap);
    void onLoadingFailed(String url, @Nullable Exception exception);
  }

  public static Executor executor;
  public static ImageFetcher instance;
  public static Handler handler;
  public Context context = null;


  static {
    instance = new ImageFetcher();
    executor = Executors.newCachedThreadPool();
    handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Cancels the request whose target displayInternal stored under the glide_target tag; a view
   * with no such tag or no request manager is left as it is.
   */
  public static void clear(View view) {
    DrawableImageViewTarget oldTargetTmp =
        (DrawableImageViewTarget) view.getTag(R.id.glide_target);
    RequestManager requestManager = GlideUtilsKt.getRequestManager(view);
    if (oldTargetTmp != null && requestManager != null) {
      requestManager.clear(oldTargetTmp);
    }
  }

  public static String forceToHttps(String url) {
    if (url != null && url.startsWith("http://")) {
      return url.replaceFirst("http", "https");
    }
    return url;
  }

  public static ImageFetcher getInstance() {
    return instance;
  }

  public final void displayInternal(final String url, @NonNull final ImageView view,
                               boolean shouldRoundCorner, int placeholderRes,
                               Transformation<Bitmap> transformation, final ImageLoadingListener listener) {

    // Cancelling first stops a recycled view from later receiving the image for the url it showed
    // before.
    clear(view);

    DrawableImageViewTarget target = new DrawableImageViewTarget(view);
    // Makes the target wait for the view's laid-out size instead of loading at whatever size the
    // view has now.
    target = (DrawableImageViewTarget) target.waitForLayout();

    RequestManager requestManager = GlideUtilsKt.getRequestManager(view);
    if (requestManager == null) {
      return;
    }

    // The url is loaded as given, without forceToHttps. Without asBitmap the result is a Drawable,
    // which is why the ready callback casts it.
    RequestBuilder builder = (RequestBuilder) requestManager.load(url).addListener(new RequestListener() {
      @Override
      public boolean onLoadFailed(@Nullable GlideException e, Object o, Target target, boolean b) {
        if (listener != null) {
          return listener.onLoadingFailed(url, view);
        }
        return false;
      }

      @Override
      public boolean onResourceReady(Object o, Object o1, Target target, DataSource dataSource,
          boolean b) {
        if (listener != null) {
          return listener.onLoadingComplete(url, view, (Drawable) o);
        }
        return false;
      }
    }).diskCacheStrategy(DiskCacheStrategy.ALL);

    if (transformation != null) {
      builder = (RequestBuilder) builder.transform(transformation);
    }

    // One resource serves three cases: the fallback for a null url, the placeholder while loading,
    // and the image shown on failure.
    if (placeholderRes != 0) {
      builder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) builder.fallback(placeholderRes))
          .placeholder(placeholderRes)).error(placeholderRes);
    }

    // The only effect of this flag here is a cross-fade into the loaded image.
    if (shouldRoundCorner) {
      builder = builder.transition(DrawableTransitionOptions.withCrossFade());
    }
    builder.into(target);

    // Stored after into so that the next clear on this view finds and cancels this request;
    // link_url records which url the view is showing.
    view.setTag(R.id.glide_target, target);
    view.setTag(R.id.link_url, url);
  }

  public void displayBlurImage(String url, @NonNull ImageView view, int factor,
      @Nullable ImageLoadingListener listener) {
    displayInternal(url, view, true, 0, new BlurTransformation(factor), listener);
  }

  public void displayCinemgraphAndReflection(String url, @NonNull ImageView imageView,
      @Nullable ImageView reflectView, @Nullable View containerView) {
    // Weak references let the views be collected if they are gone before the background task runs.
    final WeakReference<ImageView> reflectImageViewRef = new WeakReference<ImageView>(imageView);
    final WeakReference<ImageView> reflectionViewRef = new WeakReference<ImageView>(reflectView);
    final WeakReference<View> containerHiddenViewRef = new WeakReference<View>(containerView);

    RequestManager requestManager = GlideUtilsKt.getRequestManager(context);
    if (requestManager == null) {
      return;
    }

    requestManager.asBitmap().load(forceToHttps(url)).into(new BitmapImageViewTarget(imageView) {
      @Override
      public void onResourceReady(@NonNull Bitmap resource,
          @Nullable Transition<? super Bitmap> transition) {
        // The superclass call puts the bitmap into imageView first; the reflection task then gets
        // the same bitmap on the shared pool.
        super.onResourceReady(resource, transition);
        executor.execute(new tasks.BitmapReflectionTask(resource, reflectImageViewRef,
            reflectionViewRef, containerHiddenViewRef, 3));
      }
    });
  }

  public void displayCropCircleImage(String url, @NonNull ImageView view) {
    displayCropCircleImage(url, view, null);
  }

  public void displayImage(String url, @NonNull ImageView view) {
    displayImage(url, view, true, null);
  }

  public void displayOrbImage(String url, @NonNull ImageView view, int placeHolder, @Nullable ImageLoadingListener listener) {
    displayInternal(url, view, true, placeHolder, new OrbBitmapTransformation(view.getContext()), listener);
  }

  public void displayTopCropImage(String url, @NonNull ImageView view, int targetWidth,
      int targetHeight, boolean shouldRoundCorner, int placeholderRes, @Nullable
      ImageLoadingListener listener) {
    displayInternal(url, view, shouldRoundCorner, placeholderRes,
        new CropTransformation(targetWidth, targetHeight, CropTransformation.CropType.TOP),
        listener);
  }

  public void init(Context context) {
    // Keeps the application context rather than the caller's, so the shared instance doesn't hold
    // on to an activity.
    this.context = context.getApplicationContext();
  }

  public void loadBitmap(final String url, final BitmapLoadingListener listener) {
    RequestManager requestManager = GlideUtilsKt.getRequestManager(this.context);
    if (requestManager == null) {
      return;
    }

    // SimpleTarget asks for no particular size, so the bitmap comes at the source size. The
    // failure callback gets no exception, so it reports null.
    requestManager.asBitmap().load(forceToHttps(url)).into(new SimpleTarget<Bitmap>() {
      @Override
      public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (listener != null) {
          listener.onLoadingFailed(url, null);
        }
      }

      @Override
      public void onResourceReady(@NonNull Bitmap resource,
          @Nullable Transition<? super Bitmap> transition) {
        if (listener != null) {
          listener.onLoadingComplete(url, resource);
        }
      }
    });
  }

  public void loadImage(String url) {
    RequestManager requestManager = GlideUtilsKt.getRequestManager(context);
    if (requestManager == null) {
      return;
    }
    // Prefetch only: downloads the original-size data into Glide's cache without decoding it for a
    // view.
    requestManager.load(forceToHttps(url)).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
  }

  public void clearChache() { }


  /**
   * Builds the transformation with the stored application context, so init must have run first.
   */
  public void displayCropCircleImage(String url, @NonNull ImageView view, @Nullable ImageLoadingListener listener) {
    displayInternal(url, view, true, 0, new ScaleCircleTransformation(context), listener);
  }

  public void displayImage(String url, @NonNull ImageView view, @Nullable ImageLoadingListener listener) {
    displayImage(url, view, true, listener);
  }

  public void displayImage(String url, @NonNull ImageView view, boolean shouldRoundCorner, @Nullable ImageLoadingListener listener) {
    displayInternal(url, view, shouldRoundCorner, 0, null, listener);
  }

  public void displayImage(String url, ImageView view, int placeholderRes, ImageLoadingListener listener) {
    displayInternal(url, view, true, placeholderRes, null, listener);
  }

}
