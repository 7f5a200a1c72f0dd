/*
 * Builds drawables, bitmaps and colours for headers, app bars and the status bar. Gradient
 * backgrounds are PaintDrawables whose shader factory builds a new diagonal LinearGradient each
 * time the drawable is resized, so the gradient always spans the current bounds. The header and
 * app bar setters resolve colour resources and pass them to that builder.
 */
package com.yahoo.mobile.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.seven.news.R;
import com.yahoo.mobile.client.android.fuji.paths.OrbPathFactory;

public class FujiUiUtils {

  /**
   * Returns an oval with equal width and height; the second setColor replaces the transparent fill
   * set just before it.
   */
  public static Drawable getDotDrawable(int color, int size) {
    GradientDrawable dotDrawable = new GradientDrawable();
    dotDrawable.setShape(GradientDrawable.OVAL);
    dotDrawable.setColor(Color.TRANSPARENT);

    dotDrawable.setColor(color);
    dotDrawable.setSize(size, size);
    return dotDrawable;
  }

  @ColorInt
  public static int getBookmarkDefaultStartColor(Context context) {
    return ContextCompat.getColor(context, R.color.collection_header_bg_start_color);
  }

  @ColorInt
  public static int getBookmarkDefaultEndColor(Context context) {
    return ContextCompat.getColor(context, R.color.collection_header_bg_end_color);
  }

  @ColorInt
  public static int getBookmarkDefaultThemeColor(Context context) {
    return ContextCompat.getColor(context, R.color.category_default_theme_color);
  }

  @ColorInt
  public static int getCategoryDefaultStartColor(Context context) {
    return ContextCompat.getColor(context, R.color.category_default_bg_start_color);
  }

  @ColorInt
  public static int getCategoryDefaultEndColor(Context context) {
    return ContextCompat.getColor(context, R.color.category_default_bg_end_color);
  }

  @ColorInt
  public static int getCategoryDefaultThemeColor(Context context) {
    return ContextCompat.getColor(context, R.color.category_default_theme_color);
  }

  /**
   * resize receives the drawable's bounds whenever they change, so one drawable can be used at any
   * size without stretching a fixed gradient.
   */
  public static Drawable getGradientDrawable(final int startColor, final int endColor) {
    ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {
      @Override
      public Shader resize(int width, int height) {
        return getGradientShader(startColor, endColor, width, height);
      }
    };

    PaintDrawable p = new PaintDrawable();
    p.setShape(new RectShape());
    p.setShaderFactory(factory);
    return p;
  }

  /**
   * Runs from the bottom-left corner (0, height) to the top-right corner (width, 0); CLAMP extends
   * the end colours past the line.
   */
  public static Shader getGradientShader(int startColor, int endColor, int width, int height) {
    return new LinearGradient(
        0, height, width, 0,
        new int[] { startColor, endColor },
        new float[] { 0, 1 },
        Shader.TileMode.CLAMP);
  }

  /**
   * Fills the orb path built for this length into a transparent bitmap of length by length pixels;
   * anti-aliasing and dithering smooth the curved edge and the colour steps.
   */
  public static Bitmap getOrbBitmap(@ColorInt int color, int length) {
    Path path = OrbPathFactory.getInstance().getPath(length);

    Bitmap bitmap = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.TRANSPARENT);
    Canvas canvas = new Canvas(bitmap);

    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    paint.setAntiAlias(true);
    paint.setDither(true);

    canvas.drawPath(path, paint);
    return bitmap;
  }

  public static Drawable getYahooAppBarDrawable(Context context) {
    int startColor = ContextCompat.getColor(context,R.color.yahoo_actionbar_bg_start);
    int endColor = ContextCompat.getColor(context,R.color.yahoo_actionbar_bg_end);
    return getGradientDrawable(startColor,endColor);
  }
  
  /**
   * Uses the category default start and end colours resolved from the view's own context.
   */
  public static void setDefaultHeaderColor(View headerView) {
    headerView.setBackground(getGradientDrawable(getCategoryDefaultStartColor(headerView.getContext()),
        getCategoryDefaultEndColor(headerView.getContext())));
  }
  
  /**
   * A colour of 0 counts as unset and is replaced by the category default, so fully transparent
   * black can't be passed as a header colour.
   */
  public static void setHeaderColor(int bgStartColor, int bgEndColor, View headerView) {
    if (bgStartColor == 0) {
      bgStartColor = getCategoryDefaultStartColor(headerView.getContext());
    }
    if (bgEndColor == 0) {
      bgEndColor = getCategoryDefaultEndColor(headerView.getContext());
    }
     headerView.setBackground(getGradientDrawable(bgStartColor, bgEndColor));
  }
  
  public static void setStatusBarColor(Context context, Window window, @ColorRes int colorId){
    int color = ContextCompat.getColor(context, colorId);
    // Without this flag the window doesn't draw the status bar background, so the colour set next
    // would not show.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(color);
  }
  
  /**
   * Same gradient as getYahooAppBarDrawable, applied directly as the view's background.
   */
  public static void setYahooAppBarColor(View view){
    Context context = view.getContext();
    int bgStartColor = ContextCompat.getColor(context, R.color.yahoo_actionbar_bg_start);
    int bgEndColor = ContextCompat.getColor(context, R.color.yahoo_actionbar_bg_end);
    view.setBackground(getGradientDrawable(bgStartColor, bgEndColor));
  }
}
