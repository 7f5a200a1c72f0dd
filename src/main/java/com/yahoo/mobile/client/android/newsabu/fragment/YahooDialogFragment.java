/*
 * Builds a reusable dialog with a title, a message, an optional top image or cover view, and
 * tappable text options. The static factories put all of these in an argument bundle. onCreateView
 * reads that bundle back, removes or fills each section, and creates one clickable text view per
 * option, tagged with its index. Clicks and cancels are reported with the dialog id to a listener
 * found in onAttach, first on the parent fragment and then on the activity. The listener is
 * dropped again in onDetach.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.view.present.Present;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class YahooDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

  /**
   * The host, either the parent fragment or the activity, implements this to receive results, and
   * onAttach picks it up.
   */
  public interface Listener {
    void onDialogOptionClicked(int dialogId, int optionIndex, String optionText);
    void onDialogCancelled(int dialogId);
  }

  /**
   * The factories write these keys and onCreateView reads them. If a key changes on only one side,
   * onCreateView gets defaults without any error.
   */
  private static final String KEY_DIALOG_ID = "req_id";
  private static final String KEY_COVER_PRESENT = "cover_present";
  private static final String KEY_UPPER_IMAGE_RES_ID = "upper_image_res_id";
  private static final String KEY_TITLE = "title";
  private static final String KEY_MESSAGE = "message";
  private static final String KEY_OPTIONS = "options";

  /**
   * setLineSpacing takes (add, mult), so text lines are spaced at 1.5 times their normal height
   * with no extra pixels.
   */
  private static final float MESSAGE_LINE_SPACING_MUL = 1.5f;
  private static final float MESSAGE_LINE_SPACING_ADD = 0f;
  private static final float TITLE_LINE_SPACING_MUL = 1.5f;
  private static final float TITLE_LINE_SPACING_ADD = 0f;

  /**
   * Set in onAttach and cleared in onDetach. It stays null when neither host implements Listener,
   * and then option clicks do nothing and cancels are not reported.
   */
  @Nullable public Listener listener;

  /**
   * Read from the arguments in onCreateView, so it stays 0 until the view is created. Every
   * listener callback echoes it back.
   */
  public int dialogId;

  /**
   * With a cover, the Present is stored as a Parcelable and no image id is put. onCreateView then
   * reads the image id as 0 and takes the cover branch.
   */
  public static YahooDialogFragment getInstance(int reqId, @Nullable Present coverPresent, @Nullable String title,
                                                @Nullable String message,
                                                @Nullable String[] options) {
    // Without a cover, this falls back to the image-resource factory with id 0, which gives a
    // dialog with neither image nor cover.
    if (coverPresent == null) {
      return getInstance(reqId, 0, title, message, options);
    }
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_DIALOG_ID, reqId);
    bundle.putParcelable(KEY_COVER_PRESENT, coverPresent);
    bundle.putString(KEY_TITLE, title);
    bundle.putString(KEY_MESSAGE, message);
    if (options != null) {
      // Bundle stores string lists only as ArrayList, so the array is copied into one. With null
      // options the key is absent and the option row is hidden.
      bundle.putStringArrayList(KEY_OPTIONS, new ArrayList<>(Arrays.asList(options)));
    }
    YahooDialogFragment fragment = new YahooDialogFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  public static YahooDialogFragment getInstance(int reqId, @DrawableRes int upperImageResId,
      @Nullable String title, @Nullable String message,
      @Nullable String[] options) {
    // Casting null to List picks the List overload instead of calling this overload again.
    if (options == null) {
      return getInstance(reqId, upperImageResId, title, message, (List<String>)null);
    } else {
      return getInstance(reqId, upperImageResId, title, message,new ArrayList<>(Arrays.asList(options)));
    }
  }

  public static YahooDialogFragment getInstance(int reqId, @DrawableRes int upperImageResId,
      @Nullable String title, @Nullable String message,
      @Nullable List<String> options) {
    Bundle bundle = new Bundle();
    bundle.putInt(KEY_DIALOG_ID, reqId);
    bundle.putInt(KEY_UPPER_IMAGE_RES_ID, upperImageResId);
    bundle.putString(KEY_TITLE, title);
    bundle.putString(KEY_MESSAGE, message);
    // An ArrayList is stored as it is and any other List is copied, because putStringArrayList
    // accepts only ArrayList.
    if (options instanceof ArrayList) {
      bundle.putStringArrayList(KEY_OPTIONS, (ArrayList<String>) options);
    } else if (options != null) {
      bundle.putStringArrayList(KEY_OPTIONS, new ArrayList<>(options));
    }
    YahooDialogFragment fragment = new YahooDialogFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // When both the parent fragment and the activity implement Listener, the parent fragment is
    // used.
    if (getParentFragment() instanceof Listener) {
      this.listener = (Listener) getParentFragment();
    } else if (getActivity() instanceof Listener) {
      this.listener = (Listener) getActivity();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.listener = null;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_yahoo_dialog, container, false);

    ViewGroup content = rootView.findViewById(R.id.content);
    RelativeLayout upperImageContainer = content.findViewById(R.id.upperImageContainer);
    TextView title = rootView.findViewById(R.id.title);
    TextView message = rootView.findViewById(R.id.message);
    ViewGroup optionContainer = rootView.findViewById(R.id.optionContainer);

    // These defaults apply when there are no arguments: no image, title, message or options.
    int upperImageResId = 0;
    String titleText = null;
    String messageText = null;
    List<String> options = null;

    Bundle bundle = getArguments();
    Present coverPresent = null;
    if (bundle != null) {
      dialogId = bundle.getInt(KEY_DIALOG_ID);
      upperImageResId = bundle.getInt(KEY_UPPER_IMAGE_RES_ID, 0);
      titleText = bundle.getString(KEY_TITLE);
      messageText = bundle.getString(KEY_MESSAGE);
      options = bundle.getStringArrayList(KEY_OPTIONS);
      coverPresent = bundle.getParcelable(KEY_COVER_PRESENT);
    }

    // A non-zero image id shows the image. Otherwise the image container is removed and a cover,
    // if given, takes its place at index 0 of content.
    if (upperImageResId == 0) {
      content.removeView(upperImageContainer);

      if (coverPresent != null) {
        View coverView = coverPresent.inflate(inflater, content);
        if (coverView != null) {
          content.addView(coverView, 0);
          // ensure coverView has id for RelativeLayout
          if (coverView.getId() == View.NO_ID) {
            coverView.setId(View.generateViewId());
          }
          // Anchoring the title below the cover needs the cover's id. The rule is added only when
          // the title's params are RelativeLayout params.
          if (title.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.BELOW, coverView.getId());
          }
        }
      }
    } else {
      ((ImageView) upperImageContainer.findViewById(R.id.upperImage)).setImageResource(upperImageResId);
    }

    // StringUtils.isEmpty is true for both null and zero-length text, and either one hides the
    // title.
    if (StringUtils.isEmpty(titleText)) {
      title.setVisibility(View.GONE);
    } else {
      title.setText(titleText);
      title.setLineSpacing(TITLE_LINE_SPACING_ADD, TITLE_LINE_SPACING_MUL);
    }

    if (StringUtils.isEmpty(messageText)) {
      message.setVisibility(View.GONE);
    } else {
      message.setText(messageText);
      message.setLineSpacing(MESSAGE_LINE_SPACING_ADD, MESSAGE_LINE_SPACING_MUL);
    }

    // Options are added in list order, so each view's index in the list is the position reported
    // when it is clicked.
    if (options == null || options.isEmpty()) {
      optionContainer.setVisibility(View.GONE);
    } else {
      int optionCount = options.size();
      for (int i = 0; i < optionCount; i++) {
        optionContainer.addView(createOptionView(i, options.get(i)));
      }
    }

    return rootView;
  }

  /**
   * Builds one option's text view, styled from dimension and color resources. The size is applied
   * in raw pixels because getDimensionPixelSize already returns pixels. onClick reads back the
   * position tag set here. This method needs an attached context.
   */
  public TextView createOptionView(int position, String text) {
    Context context = getContext();
    Resources res = context.getResources();
    int lrPadding = res.getDimensionPixelSize(R.dimen.yahoo_dialog_option_padding_horizontal);
    int vPadding = res.getDimensionPixelSize(R.dimen.yahoo_dialog_option_padding_vertical);
    int textSize = res.getDimensionPixelSize(R.dimen.yahoo_dialog_option);
    int textColor = ContextCompat.getColor(context, R.color.yahoo_dialog_option);

    AppCompatTextView optionView = new AppCompatTextView(context);
    optionView.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    optionView.setPadding(lrPadding, vPadding, lrPadding, vPadding);
    optionView.setText(text);
    optionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    optionView.setTextColor(textColor);
    optionView.setBackgroundResource(R.drawable.bg_yahoo_dialog_option);

    optionView.setTag(R.id.position, position);
    optionView.setOnClickListener(this);
    return optionView;
  }

  @Override
  public void onClick(View view) {
    // Without a listener the click is ignored and the dialog stays open.
    if (listener != null && view instanceof TextView) {
      int position = (Integer) view.getTag(R.id.position);
      String option = ((TextView) view).getText().toString();
      listener.onDialogOptionClicked(dialogId, position, option);
      // dismissAllowingStateLoss lets the dialog close even after the host's state has been saved.
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (listener != null) {
      listener.onDialogCancelled(dialogId);
    }
  }
}
