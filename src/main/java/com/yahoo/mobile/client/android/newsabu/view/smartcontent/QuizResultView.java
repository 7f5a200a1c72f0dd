/*
 * Displays a finished quiz's category, title, result text, correct and incorrect counts, optional
 * result image and participant count, together with share buttons and a play-again button. Data
 * arrives either through set or through reuseState, which reads a Bundle written earlier by
 * onSaveViewState. Those two methods share the STATE_KEY constants, so a key changed in one must
 * match in the other. Share and play-again taps go to the ResultViewCallback, which is dropped on
 * detach from the window, so a re-attached view needs setCallback again before taps reach anyone.
 */
package com.yahoo.mobile.client.android.newsabu.view.smartcontent;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.views.ShareButtonsGroupView;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import org.apache.commons.lang3.StringUtils;

public class QuizResultView extends RelativeLayout implements ShareButtonsGroupView.Callback {

    private static final String TAG = "QuizResultView";
    /**
     * Each key is prefixed with the view name so it can sit in a shared Bundle beside other
     * entries without colliding.
     */
    private static final String STATE_KEY_CATEGORY = "QuizResultView_CATEGORY";
    private static final String STATE_KEY_TITLE = "QuizResultView_TITLE";
    private static final String STATE_KEY_RESULT = "QuizResultView_RESULT";
    private static final String STATE_KEY_CORRECT_COUNT = "QuizResultView_CORRECT_COUNT";
    private static final String STATE_KEY_INCORRECT_COUNT = "QuizResultView_INCORRECT_COUNT";
    private static final String STATE_KEY_RESULT_IMAGE = "QuizResultView_RESULT_IMAGE";
    private static final String STATE_KEY_TOTAL_PARTICIPANT = "QuizResultView_TOTAL_PARTICIPANT";
    private static final String STATE_KEY_IS_TOTAL_PARTICIPANT_VISIBLE = "QuizResultView_TOTAL_PARTICIPANT_VISIBLE";
    private static final String STATE_KEY_IS_VISIBLE = "QuizResultView_VISIBLE";


    private TextView tvCategory;
    private TextView tvTitle;
    private TextView tvResult;

    private TextView tvCorrectCount;
    private TextView tvIncorrectCount;

    private ImageView ivResultImage;

    private TextView tvTotalParticipant;


    private ResultViewCallback callback;

    /**
     * The URL is stored because onSaveViewState saves it and reuseState fetches the image again
     * from it. Null or empty means no result image.
     */
    @Nullable
    private String resultImageUrl;

    public QuizResultView(Context context) {
        super(context);
        init(context);
    }

    public QuizResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuizResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so inflation and wiring are the same however the view is
     * created.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_quiz_result, this);

        int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.quiz_result_padding_bottom);
        // This runs after super has applied any XML attributes, so it replaces any left, top and
        // right padding from them with 0.
        setPadding(0, 0, 0, paddingBottom);

        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvResult = (TextView) findViewById(R.id.tvResult);

        tvCorrectCount = (TextView) findViewById(R.id.tvCorrectCount);
        tvIncorrectCount = (TextView) findViewById(R.id.tvIncorrectCount);

        ivResultImage = (ImageView) findViewById(R.id.ivResultImage);

        tvTotalParticipant = (TextView) findViewById(R.id.tvTotalParticipant);

        ShareButtonsGroupView shareButtonGroup = (ShareButtonsGroupView) findViewById(R.id.shareButtonGroup);
        TextView playAgignButton = (TextView) findViewById(R.id.tvPlayAgain);

        shareButtonGroup.setCallback(this);
        // The listener reads the callback field at tap time, so a tap after detach or before
        // setCallback does nothing.
        playAgignButton.setOnClickListener(
            new View.OnClickListener() {
                private void handleClick(View v) {
                    if (callback != null) {
                        callback.onPlayAgainClicked();
                    }
                }

                public static long classId = 160039189L;

                public long getClassId() {
                    return classId;
                }

                @Override
                public void onClick(android.view.View view) {
                    // Same class id check as in OptionItemView: only the hook call depends on it.
                    if (getClassId() == classId) {
                        ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
                        handleClick(view);
                    } else {
                        // Hook skipped when a subclass overrides the class id.
                        handleClick(view);
                    }
                }
            });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The callback is cleared on detach, so this view keeps no reference to it once it leaves
        // the window.
        callback = null;
    }

    public void onSaveViewState(Bundle outState) {
        outState.putCharSequence(STATE_KEY_CATEGORY, tvCategory.getText());
        outState.putCharSequence(STATE_KEY_TITLE, tvTitle.getText());
        outState.putCharSequence(STATE_KEY_RESULT, tvResult.getText());

        outState.putCharSequence(STATE_KEY_CORRECT_COUNT, tvCorrectCount.getText());
        outState.putCharSequence(STATE_KEY_INCORRECT_COUNT, tvIncorrectCount.getText());

        // The URL is saved as a string, not the loaded image, and reuseState refetches it.
        outState.putString(STATE_KEY_RESULT_IMAGE, resultImageUrl);

        outState.putCharSequence(STATE_KEY_TOTAL_PARTICIPANT, tvTotalParticipant.getText());
        // Visibility is saved separately because a hidden participant line still keeps its old
        // text.
        outState.putBoolean(STATE_KEY_IS_TOTAL_PARTICIPANT_VISIBLE, tvTotalParticipant.getVisibility() == VISIBLE);

        outState.putBoolean(STATE_KEY_IS_VISIBLE, getVisibility() == VISIBLE);
    }

    @Override
    public void onShareButtonClicked(int shareType, String itemUUID) {
        if (callback != null) {
            // The itemUUID from the share buttons becomes the second argument, and the displayed
            // result text is added as the third.
            callback.onShareButtonClicked(shareType, itemUUID, tvResult.getText().toString());
        }
    }

    /**
     * The Bundle must be non-null. Missing text keys set null text, and missing boolean keys read
     * as false, so the participant line and the whole view end up GONE.
     */
    public void reuseState(Bundle savedInstanceState) {
        tvCategory.setText(savedInstanceState.getCharSequence(STATE_KEY_CATEGORY));
        tvTitle.setText(savedInstanceState.getCharSequence(STATE_KEY_TITLE));
        tvResult.setText(savedInstanceState.getCharSequence(STATE_KEY_RESULT));

        tvCorrectCount.setText(savedInstanceState.getCharSequence(STATE_KEY_CORRECT_COUNT));
        tvIncorrectCount.setText(savedInstanceState.getCharSequence(STATE_KEY_INCORRECT_COUNT));

        resultImageUrl = savedInstanceState.getString(STATE_KEY_RESULT_IMAGE);
        // Null or empty URL hides the image view without clearing its drawable.
        if (!StringUtils.isEmpty(resultImageUrl)) {
            ImageFetcher.getInstance().displayImage(resultImageUrl, ivResultImage);
            ivResultImage.setVisibility(VISIBLE);
        } else {
            ivResultImage.setVisibility(GONE);
        }

        tvTotalParticipant.setText(savedInstanceState.getCharSequence(STATE_KEY_TOTAL_PARTICIPANT));
        tvTotalParticipant.setVisibility(savedInstanceState.getBoolean(STATE_KEY_IS_TOTAL_PARTICIPANT_VISIBLE, false) ? VISIBLE : GONE);

        setVisibility(savedInstanceState.getBoolean(STATE_KEY_IS_VISIBLE, false) ? VISIBLE : GONE);
    }

    public void set(String category, String title, String result, int correctCount, int incorrectCount, String resultImageUrl, int totalParticipantCount) {
        tvCategory.setText(category);

        tvTitle.setText(title);
        tvResult.setText(result);

        // Both counts use the same ans_count format string. For example, 3 correct and 2 incorrect
        // each fill that pattern with their own number.
        tvCorrectCount.setText(getContext().getString(R.string.ans_count, correctCount));
        tvIncorrectCount.setText(getContext().getString(R.string.ans_count, incorrectCount));

        this.resultImageUrl = resultImageUrl;
        // Null or empty hides the image. A previously loaded drawable stays in the ImageView but
        // is not shown.
        if (!StringUtils.isEmpty(resultImageUrl)) {
            ImageFetcher.getInstance().displayImage(resultImageUrl, ivResultImage);
            ivResultImage.setVisibility(VISIBLE);
        } else {
            ivResultImage.setVisibility(GONE);
        }

        updateParticipantCount(totalParticipantCount);
    }

    public void setCallback(ResultViewCallback callback) {
        this.callback = callback;
    }

    public void updateParticipantCount(int totalParticipantCount) {
        // Any count of zero or more is shown, so 0 displays a zero count while -1 hides the line.
        // Callers can pass a negative value when no count is known.
        if (totalParticipantCount >= 0) {
            tvTotalParticipant.setText(getContext().getString(R.string.test_participant_count, totalParticipantCount));
            tvTotalParticipant.setVisibility(VISIBLE);
        } else {
            tvTotalParticipant.setVisibility(GONE);
        }
    }
}
