/*
 * Circular avatar made of an image view for the photo and a text view for a one-letter fallback.
 * bind builds an oval background whose color comes from a resource palette, indexed by a hash of
 * the id. It then either shows that background with the label's first letter, or loads the photo
 * cropped to a circle with the fallback shown until loading ends. The bound id is stored as a tag
 * so an asynchronous load can detect that the view was rebound in the meantime. onFinishInflate
 * must run before bind, setDiameter or the text setters, since it looks up the child views they
 * use.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AvatarView extends FrameLayout {

	/**
	 * Palette read once on the first getColor call with resources, then shared by all instances.
	 */
	private static List<Integer> colors = null;
	/**
	 * Returned when no resources are given, and used for palette entries that do not resolve to a
	 * color.
	 */
	private static int defaultColor = 0x6E329D;
	/**
	 * A photo URL matching any of these patterns in full is treated as having no photo.
	 */
	private static List<Pattern> filterPatterns = new ArrayList<Pattern>();

	static {
		filterPatterns.add(Pattern.compile("https://s.yimg.com/dh/ap/social/profile/profile_b[0-9]*\\.png"));
		filterPatterns.add(Pattern.compile("https://s.yimg.com/sf/modern/images/default_user_profile_pic_[0-9]*\\.png"));
	}

	/**
	 * An empty palette array makes the modulo below throw ArithmeticException.
	 */
	public static int getColor(Resources resources, int hash) {
		if (resources == null)
			return defaultColor;
		if (colors == null) {
			TypedArray typedArray = resources.obtainTypedArray(R.array.colorsAvatar);
			colors = new ArrayList<Integer>();
			for (int i = 0; i < typedArray.length(); i++) {
				colors.add(typedArray.getColor(i, defaultColor));
			}
			typedArray.recycle();
		}
		int index = hash % colors.size();
		// Java's % keeps the sign of the dividend, and getHash can overflow to a negative value.
		// Adding the size and taking % again maps the result into range: with hash -7 and 5
		// colors, -7 % 5 = -2, and (-2 + 5) % 5 = 3.
		int colIdx = (index + colors.size()) % colors.size();
		return colors.get(colIdx);
	}

	/**
	 * Sum of each char code times its index, so the first char always weighs zero. For example,
	 * "ab" gives 0*97 + 1*98 = 98. Long ids can overflow int and wrap negative, which getColor
	 * allows for; a null uuid throws NullPointerException.
	 */
	public static int getHash(String uuid) {
		char[] chars = uuid.toCharArray();
		int hash = 0;
		for (int i = 0; i < chars.length; i++) {
			hash += i * (chars[i]);
		}
		return hash;
	}

	public static boolean isFilteredAvatar(String photoUrl) {
		// Null or empty counts as filtered, so such avatars take the letter-and-color path.
		if (photoUrl == null || photoUrl.isEmpty()) {
			return true;
		} else {
			for (Pattern p : filterPatterns) {
				Matcher m = p.matcher(photoUrl);
				if (m.matches()) {
					return true;
				}
			}
		}
		return false;
	}

	private ImageView ivAvatar;
	private TextView tvName;
	private int diameter;
	/**
	 * Zero means no icon; otherwise it is a drawable resource that replaces the colored
	 * background.
	 */
	private int defaultIcon = 0;
	/**
	 * Used for the background when the id is null or empty; 0 until setDefaultColor is called.
	 */
	private int shortcutDefaultColor = 0;

	public AvatarView(Context context) {
		super(context);
	}

	public AvatarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void bind(final String photoUrl, final String shortcutId, final String shortcutLabel) {
		setTag(R.id.uuid, shortcutId);
		setTag(R.id.name, shortcutLabel);
		setTag(R.id.avatar, photoUrl);

		tvName.setVisibility(GONE);

		// A fresh background is built on each bind at the current diameter, so setDiameter must be
		// called before bind for the sizes to match.
		final GradientDrawable defaultBackground = new GradientDrawable();
		defaultBackground.setShape(GradientDrawable.OVAL);
		if (shortcutId != null && !shortcutId.isEmpty())
			defaultBackground.setColor(getColor(getResources(), getHash(shortcutId)));
		else
			defaultBackground.setColor(shortcutDefaultColor);
		defaultBackground.setSize(diameter, diameter);
		// Kept on the image view so a load that finishes after a rebind can restore the newer
		// bind's background.
		ivAvatar.setTag(R.id.default_background, defaultBackground);

		String label = "";
		if (shortcutLabel != null && !shortcutLabel.isEmpty()) {
			// Takes the first UTF-16 unit, so a label starting with a surrogate pair shows only
			// half of it.
			label = String.valueOf(shortcutLabel.charAt(0));
		}

		ivAvatar.setTag(R.id.guid, shortcutId);
		if (isFilteredAvatar(photoUrl)) {
			// Cancels any fetch still pending for this image view, so an earlier bind's photo
			// cannot replace the fallback. When a default icon is set it replaces the background,
			// but the letter stays visible over it.
			ImageFetcher.clear(ivAvatar);
			ivAvatar.setImageDrawable(defaultBackground);
			tvName.setText(label);
			tvName.setVisibility(VISIBLE);
			if (defaultIcon != 0) {
				ivAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), defaultIcon));
			}
		} else {
			// The background and letter show while the photo loads; the listener decides what
			// stays.
			ivAvatar.setImageDrawable(defaultBackground);
			tvName.setText(label);
			tvName.setVisibility(VISIBLE);
			ImageFetcher.getInstance().displayCropCircleImage(photoUrl, ivAvatar, new ImageFetcher.ImageLoadingListener() {
				@Override
				public boolean onLoadingFailed(String imageUrl, View view) {
					// On failure, a default icon hides the letter; without one, the letter stays
					// on the colored background.
					if (defaultIcon != 0) {
						ivAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), defaultIcon));
						tvName.setVisibility(GONE);
					} else
						ivAvatar.setImageDrawable(defaultBackground);
					return true;
				}

				@Override
				public boolean onLoadingComplete(String imageUrl, View view, Drawable drawable) {
					// The view may have been rebound to another id while loading
					if (!Objects.equals(shortcutId, view.getTag(R.id.guid))) {
						// Reads the background from the view's tag rather than the captured one,
						// so it shows the background of the newest bind, not of this stale load.
						ivAvatar.setImageDrawable((Drawable) view.getTag(R.id.default_background));
						return true;
					}
					// The photo belongs to the current bind, so the letter is hidden beneath it.
					tvName.setVisibility(GONE);
					return false;
				}
			});
		}
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		ivAvatar = findViewById(R.id.ivAvatar);
		tvName = findViewById(R.id.tvAvatar);

		// Starts from the resource diameter with no rim; both calls need ivAvatar, found just
		// above.
		setDiameter(getResources().getDimensionPixelSize(R.dimen.chat_avatar_diam));
		setRim(false);
	}

	public void setDefaultColor(int colorRes) {
		if (getResources() != null) {
			// Resolves the color resource to its color value; the setting is ignored while
			// getResources returns null.
			this.shortcutDefaultColor = getResources().getColor(colorRes);
		}
	}

	public void setDefaultIcon(int resId) {
		this.defaultIcon = resId;
	}

	public void setDiameter(int pix) {
		diameter = pix;
		// Only the image view's size changes; the background built by the next bind picks up the
		// new diameter.
		ViewGroup.LayoutParams ivLps = ivAvatar.getLayoutParams();
		ivLps.width = diameter;
		ivLps.height = diameter;
		ivAvatar.setLayoutParams(ivLps);
	}

	public void setNameTextSize(int dp) {
		tvName.setTextSize(dp);
	}

	public void setNameTextSize(int unit, int dp) {
		tvName.setTextSize(unit, dp);
	}

	public void setRim(int dip, int color) {
		GradientDrawable rimBackground = new GradientDrawable();
		rimBackground.setShape(GradientDrawable.OVAL);
		rimBackground.setColor(Color.TRANSPARENT);
		rimBackground.setStroke(dip, color);
		// The ring spans the photo plus the stroke on both sides; with diameter 40 and dip 2 it is
		// 44 px, and the equal padding insets the photo inside the stroke.
		rimBackground.setSize(diameter+dip*2, diameter+dip*2);

		ivAvatar.setPadding(dip, dip, dip, dip);
		ivAvatar.setBackground(rimBackground);
	}

	public void setRim(boolean rim) {
		if (rim) {
			// DisplayUtils.toPixels converts 1 dp, and the result is used as pixels for both the
			// stroke and the padding; setRim(0, 0) removes the padding and draws a zero-width
			// stroke.
			setRim(DisplayUtils.toPixels(getContext(), 1.0F), Color.WHITE);
		} else {
			setRim(0, 0);
		}
	}

}
