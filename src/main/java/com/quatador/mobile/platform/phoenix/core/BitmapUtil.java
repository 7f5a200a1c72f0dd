/*
 * Image helpers that read an image from a content uri or stream into a size-limited Bitmap,
 * center-crop it to a square, and mask it to a circle, either into a new Bitmap or as a circular
 * drawable. One lazily created instance is shared through getInstance. The methods keep no state
 * between calls and depend only on their arguments.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil
{
  public static BitmapUtil instance;

  /**
   * Creates the instance on first use; the second null check inside the lock stops two threads
   * that both saw null from each creating one.
   */
  public static BitmapUtil getInstance()
  {
    if (instance == null)
    {
      synchronized (BitmapUtil.class)
      {
        if (instance == null)
        {
          instance = new BitmapUtil();
        }
      }
    }
    return instance;
  }

  public Bitmap cropToSquare(Bitmap srcBmp, int avatarSize)
  {
    Bitmap dstBmp = Bitmap.createBitmap(avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(dstBmp);

    // Takes the largest centered square: for a 300x200 source the square is 200 and the offsets
    // are 50 and 0, so the region (50,0)-(250,200) is scaled to avatarSize by avatarSize.
    int squareSize = Math.min(srcBmp.getWidth(), srcBmp.getHeight());
    int horizontalOffset = (srcBmp.getWidth() - squareSize) / 2;
    int verticalOffset = (srcBmp.getHeight() - squareSize) / 2;

    Paint paint = new Paint();
    canvas.drawBitmap(
        srcBmp,
        new Rect(horizontalOffset, verticalOffset, horizontalOffset + squareSize, verticalOffset + squareSize),
        new Rect(0, 0, avatarSize, avatarSize), paint
    );
    return dstBmp;
  }

  /**
   * @param context {@link Context} to resolve the uri
   * @param uri the uri pointing to the image file
   * @return {@link Bitmap} bitmap object could be null if the file cannot be resolved into bitmap
   * @throws IOException IO error resolving the file
   */
  @Nullable
  public Bitmap decodeUri(@NonNull Context context, @NonNull Uri uri) throws IOException {
    Bitmap bitmap = null;
    // A null stream yields a null bitmap, and decode IO errors are logged and also yield null.
    // Errors from opening or closing the stream propagate to the caller.
    InputStream inputStream = context.getContentResolver().openInputStream(uri);
    if (inputStream != null) {
      try {
        bitmap = decodeStream(inputStream);
      } catch (IOException e) {
        Log.e("BitmapUtil", "Cannot find image file. " + e.getMessage());
      } finally {
        inputStream.close();
      }
    }
    return bitmap;
  }

  @Nullable
  public Bitmap decodeStream(@NonNull InputStream inputStream) throws IOException {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int len;
    // The whole input is buffered in memory so it can be read twice, once for bounds and once for
    // pixels.
    while ((len = inputStream.read(buffer)) != -1) {
      outputStream.write(buffer, 0, len);
    }

    byte[] byteArray = outputStream.toByteArray();
    int fileSize = byteArray.length;

    try (ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteArray)) {
      Bitmap result;
      BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
      bitmapOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(byteInputStream, null, bitmapOptions);
      // Rewinds the byte stream to its start after the bounds-only pass, which reads the header
      // without allocating pixels.
      byteInputStream.reset();
      int origWidth = bitmapOptions.outWidth;
      int origHeight = bitmapOptions.outHeight;
      // small images within the size limits are decoded as they are, others are downsampled
      if (fileSize <= 3000000 && origWidth >= 16 && origWidth <= 383 && origHeight >= 16 && origHeight <= 383) {
        result = BitmapFactory.decodeStream(byteInputStream);
      } else {
        int desiredSize = 192;
        int scale = 1;
        if (origHeight > desiredSize || origWidth > desiredSize) {
          int halfHeight = origHeight / 2;
          int halfWidth = origWidth / 2;

          // Doubles the sample size while half of each side divided by it still reaches 192. A
          // 1000x800 image goes from 1 to 2 to 4, stops because 400/4 is 100, and decodes at about
          // 250x200. Images that miss the direct path but are 192 or less on both sides, such as
          // 10x10, decode at full size.
          while ((halfHeight / scale) >= desiredSize && (halfWidth / scale) >= desiredSize) {
            scale *= 2;
          }
        }

        bitmapOptions.inSampleSize = scale;
        bitmapOptions.inJustDecodeBounds = false;
        result = BitmapFactory.decodeStream(byteInputStream, null, bitmapOptions);
      }
      return result;
    }
  }

  public Bitmap toCircle(Bitmap bitmap)
  {
    Bitmap roundedImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(roundedImage);
    Paint paint = new Paint();
    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(Color.WHITE);

    // The radius is half the width, so the circle fits a square bitmap exactly. SRC_IN then keeps
    // bitmap pixels only inside the white circle and leaves the rest transparent.
    int defaultAngle = bitmap.getWidth() / 2;
    canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, defaultAngle, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);

    return roundedImage;
  }

  /**
   * If context or bitmap is null, return null.
   */
  public RoundedBitmapDrawable toRoundedDrawable(Context context, Bitmap bitmap) {
    if (context == null || bitmap == null) {
      return null;
    }
    RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
    d.setCircular(true);
    return d;
  }
}
