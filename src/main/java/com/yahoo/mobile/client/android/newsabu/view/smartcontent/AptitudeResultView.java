/*
 * Shows the outcome of a questionnaire: the user's result, an optional image, participant totals
 * and one percentage bar per possible result. set records the user's result id and counts it
 * locally in userAnswerCountMap, then updateStats and updateResultList rebuild the text and bars.
 * Local counts are added on top of the stats counts, so the user's own answers show before the
 * stats include them. onSaveViewState and reuseState carry texts, visibilities, image URL, result
 * id and the count map through a Bundle, with the map flattened to a string. Play-again and share
 * clicks go to ResultViewCallback.
 */
package com.yahoo.mobile.client.android.newsabu.view.smartcontent;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.Questionnaire;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireStats;
import com.yahoo.mobile.client.share.android.ads.core.util.StringUtil;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.views.ShareButtonsGroupView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AptitudeResultView extends RelativeLayout implements ShareButtonsGroupView.Callback {
    private static final String TAG = "AptitudeResultView";
    /**
     * Saved map entries take the form id, this separator, count, then ENTRY_SEPARATOR. Result ids
     * must not contain either separator, or parsing on restore splits them wrongly.
     */
    private static final String KEY_VALUE_SEPARATOR = "#@";
    private static final String ENTRY_SEPARATOR = ",";
    private static final String STATE_KEY_USER_ANSWER_COUNT_MAP = "AptitudeResultView_USER_ANSWER_COUNT_MAP";
    private static final String STATE_KEY_USER_RESULT_ID = "AptitudeResultView_USER_RESULT_ID";

    private static final String STATE_KEY_CATEGORY = "AptitudeResultView_CATEGORY";
    private static final String STATE_KEY_TITLE = "AptitudeResultView_TITLE";
    private static final String STATE_KEY_RESULT = "AptitudeResultView_RESULT";
    private static final String STATE_KEY_SAME_GROUP = "AptitudeResultView_SAME_GROUP";
    private static final String STATE_KEY_RESULT_COMMENT = "AptitudeResultView_RESULT_COMMENT";
    private static final String STATE_KEY_TOTAL_PARTICIPANT = "AptitudeResultView_TOTAL_PARTICIPANT";
    private static final String STATE_KEY_IS_STATS_RELATED_VIEWS_VISIBLE = "AptitudeResultView_STATS_RELATED_VIEWS_VISIBLE";
    private static final String STATE_KEY_IS_VISIBLE = "AptitudeResultView_VISIBLE";
    private static final String STATE_KEY_RESULT_IMAGE = "AptitudeResultView_RESULT_IMAGE";

    private TextView tvCategory;
    private TextView tvTitle;
    private TextView tvResult;
    private TextView tvSameGroup;
    private ImageView ivResultImage;
    private TextView tvResultComment;
    private TextView tvTotalParticipant;
    private LinearLayout llResultStatsLayout;

    /**
     * Set through set and updateStats, and cleared on detach; fillInResultStatsLayout does nothing
     * while either one is null.
     */
    private List<Questionnaire.Result> resultList;
    private QuestionnaireStats stats;
    private ResultViewCallback callback;

    @Nullable
    private String userResultId;
    @Nullable
    private String resultImageUrl;
    /**
     * Maps each result id to a one-element array, so a count can be incremented in place without
     * calling put again.
     */
    private Map<String, int[]> userAnswerCountMap = new HashMap<>();
    /**
     * -1 means no bars have been built for the current result list; otherwise it holds the
     * extraParticipantCount used in the last build.
     */
    private int lastAnsweredCountToFillStats = -1;

    public AptitudeResultView(Context context) {
        super(context);
        init(context);
    }

    public AptitudeResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AptitudeResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Texts and the count map survive a detach, but bars are not rebuilt until new stats and a new
     * result list are supplied.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.callback = null;
        this.resultList = null;
        this.stats = null;
    }

    /**
     * Restores what onSaveViewState wrote. The result list and stats are not in the bundle, so the
     * bars are not rebuilt here. A missing visibility key defaults to GONE.
     */
    public void reuseState(final Bundle bundle) {
        tvCategory.setText(bundle.getCharSequence(STATE_KEY_CATEGORY));
        tvTitle.setText(bundle.getCharSequence(STATE_KEY_TITLE));
        tvResult.setText(bundle.getCharSequence(STATE_KEY_RESULT));
        tvSameGroup.setText(bundle.getCharSequence(STATE_KEY_SAME_GROUP));
        tvResultComment.setText(bundle.getCharSequence(STATE_KEY_RESULT_COMMENT));
        tvTotalParticipant.setText(bundle.getCharSequence(STATE_KEY_TOTAL_PARTICIPANT));

        resultImageUrl = bundle.getString(STATE_KEY_RESULT_IMAGE);
        if (!StringUtils.isEmpty(resultImageUrl)) {
            ImageFetcher.getInstance().displayImage(resultImageUrl, ivResultImage);
            ivResultImage.setVisibility(VISIBLE);
        } else {
            ivResultImage.setVisibility(GONE);
        }

        userResultId = bundle.getString(STATE_KEY_USER_RESULT_ID);

        int visibility;
        // One flag drives both tvTotalParticipant and tvSameGroup, as updateStats always sets the
        // two together.
        if (bundle.getBoolean(STATE_KEY_IS_STATS_RELATED_VIEWS_VISIBLE, false)) {
            visibility = VISIBLE;
        } else {
            visibility = GONE;
        }
        tvTotalParticipant.setVisibility(visibility);
        tvSameGroup.setVisibility(visibility);
        setVisibility(bundle.getBoolean(STATE_KEY_IS_VISIBLE, false) ? VISIBLE : GONE);
        setUserAnswerCountMapByBundle(bundle);
    }

    public void onSaveViewState(final Bundle bundle) {
        bundle.putCharSequence(STATE_KEY_CATEGORY, tvCategory.getText());
        bundle.putCharSequence(STATE_KEY_TITLE, tvTitle.getText());
        bundle.putCharSequence(STATE_KEY_RESULT, tvResult.getText());
        bundle.putCharSequence(STATE_KEY_SAME_GROUP, tvSameGroup.getText());
        bundle.putCharSequence(STATE_KEY_RESULT_COMMENT, tvResultComment.getText());
        bundle.putCharSequence(STATE_KEY_TOTAL_PARTICIPANT, tvTotalParticipant.getText());
        // Only tvTotalParticipant's visibility is stored, because it always matches tvSameGroup.
        bundle.putBoolean(STATE_KEY_IS_STATS_RELATED_VIEWS_VISIBLE, tvTotalParticipant.getVisibility() == VISIBLE);
        bundle.putString(STATE_KEY_RESULT_IMAGE, resultImageUrl);
        bundle.putString(STATE_KEY_USER_RESULT_ID, userResultId);
        bundle.putBoolean(STATE_KEY_IS_VISIBLE, getVisibility() == VISIBLE);
        saveUserAnswerCountMapInBundle(bundle);
    }

    /**
     * Bottom padding comes from a dimen resource. The play-again handler checks callback because
     * it is cleared on detach.
     */
    private void init(Context context) {
        inflate(context, R.layout.view_aptitude_result, this);
        setPadding(0, 0, 0, context.getResources().getDimensionPixelSize(
                R.dimen.quiz_result_padding_bottom));

        tvCategory = findViewById(R.id.tvCategory);
        tvTitle = findViewById(R.id.tvTitle);
        tvResult = findViewById(R.id.tvResult);
        tvSameGroup = findViewById(R.id.tvSameGroup);
        ivResultImage = findViewById(R.id.ivResultImage);
        tvResultComment = findViewById(R.id.tvResultComment);
        tvTotalParticipant = findViewById(R.id.tvTotalParticipant);
        llResultStatsLayout = findViewById(R.id.llResultStatsLayout);
        ShareButtonsGroupView shareButtonGroup = findViewById(R.id.shareButtonGroup);
        TextView playAgainView = findViewById(R.id.tvPlayAgain);
        shareButtonGroup.setCallback(this);
        playAgainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPlayAgainClicked();
                }
            }
        });
    }

    /**
     * Percentages are kept in tenths. For example, resultCount 3 and participantCount 7 give
     * round(3000/7) = 429, shown as 42.9, with the bar at 429 of 1000. The user's own answer gets
     * bold, coloured text and a distinct progress drawable.
     */
    private View createStatsItemView(Context context, LayoutInflater inflater,
                                     String title, int participantCount,
                                     int resultCount, boolean isUserAnswer) {
        // Inflated against the stats layout for its layout params but not attached; the caller
        // adds it.
        View view = inflater.inflate(R.layout.view_questionnaire_result_stats_item,
                llResultStatsLayout, false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvPercentage = view.findViewById(R.id.tvPercentage);
        ProgressBar pbProgress = view.findViewById(R.id.pbProgress);

        tvTitle.setText(title);
        if (isUserAnswer) {
            tvPercentage.setTypeface(null, Typeface.BOLD);
            tvPercentage.setTextColor(ContextCompat.getColor(context,
                    R.color.questionnaire_result_stats_user));
            pbProgress.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.progressbar_questionnaire_result_user));
        } else {
            pbProgress.setProgressDrawable(ContextCompat.getDrawable(context,
                    R.drawable.progressbar_questionnaire_result_other));
        }

        float percentage = Math.round(resultCount * 1000f / participantCount);
        tvPercentage.setText(context.getString(R.string.float_percentage, percentage / 10));

        pbProgress.setMax(1000);
        pbProgress.setProgress((int) percentage);

        return view;
    }

    private void fillInResultStatsLayout(int extraParticipantCount) {
        if (resultList == null || resultList.isEmpty() || stats == null) {
            return;
        }
        // Rows are rebuilt only when extraParticipantCount differs from the last build.
        // updateResultList resets the last count, so a new result list always rebuilds them.
        if (lastAnsweredCountToFillStats == extraParticipantCount) {
            return;
        }
        lastAnsweredCountToFillStats = extraParticipantCount;

        // Old bars are removed before new ones are built, so each result appears exactly once.
        if (llResultStatsLayout.getChildCount() > 0) {
            llResultStatsLayout.removeAllViews();
        }

        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Clamped to at least 1 so the division never divides by zero; stats of 0 with extra 0
        // give 1.
        int participantCount = Math.max(stats.getParticipantCount() + extraParticipantCount, 1);
        for (Questionnaire.Result result : resultList) {
            String id = result.getId();
            boolean isUserAnswer = id != null && id.equals(userResultId);
            // Negative stats counts count as 0, then the user's local answers for that id are
            // added.
            int resultCount = Math.max(stats.getResultCount(id), 0);
            resultCount += getUserAnswerCount(id);
            View view = createStatsItemView(context, inflater, result.getTitle(), participantCount,
                    resultCount, isUserAnswer);
            llResultStatsLayout.addView(view);
        }
    }

    /**
     * increaseUserAnswerCount runs before updateStats so the same-group share includes this
     * answer. updateResultList runs last, so the bars end up built from the new list even if
     * updateStats first built them from the previous one.
     */
    public void set(String category, String title, String resultId,
                    String result, String comment, String imageUrl,
                    List<Questionnaire.Result> resultList,
                    QuestionnaireStats stats, int extraParticipantCount) {
        this.userResultId = resultId;
        this.resultImageUrl = imageUrl;
        this.tvCategory.setText(category);
        this.tvTitle.setText(title);
        this.tvResult.setText(result);
        this.tvResultComment.setText(comment);

        if (!StringUtil.isEmpty(imageUrl)) {
            ImageFetcher.getInstance().displayImage(imageUrl, ivResultImage);
            ivResultImage.setVisibility(VISIBLE);
        } else {
            ivResultImage.setVisibility(GONE);
        }

        // Each call to set adds one; calling set twice with the same id counts it twice.
        increaseUserAnswerCount(resultId);

        updateStats(stats, extraParticipantCount);
        updateResultList(resultList, extraParticipantCount);
    }

    /**
     * With stats null, both stats texts are hidden and the bars are left as they are. For example,
     * 99 participants plus extra 1 gives 100; 24 stats answers plus 1 local gives 25, so
     * round(25000/100)/10 = 25.0 percent.
     */
    public void updateStats(QuestionnaireStats stats, int extraParticipantCount) {
        this.stats = stats;

        int visibility = GONE;
        if (stats != null) {
            int participantCount = stats.getParticipantCount() + extraParticipantCount;
            int sameGroupCount = getUserAnswerCount(userResultId);
            sameGroupCount += Math.max(stats.getResultCount(userResultId), 0);
            float percentage = Math.round(sameGroupCount * 1000f / Math.max(participantCount, 1)) / 10f;

            // The string resource is parsed as HTML before display.
            tvTotalParticipant.setText(Html.fromHtml(getContext().getString(
                    R.string.test_participant_count_with_stats, participantCount)));
            tvSameGroup.setText(getContext().getString(R.string.same_group_tip, String.valueOf(percentage)));
            visibility = VISIBLE;

            fillInResultStatsLayout(extraParticipantCount);
        }
        tvTotalParticipant.setVisibility(visibility);
        tvSameGroup.setVisibility(visibility);
    }

    public void updateResultList(List<Questionnaire.Result> resultList, int extraParticipantCount) {
        // Bars are built here only if stats are already present.
        this.resultList = resultList;
        lastAnsweredCountToFillStats = -1;
        fillInResultStatsLayout(extraParticipantCount);
    }

    public void setCallback(ResultViewCallback callback) {
        this.callback = callback;
    }


    /**
     * An id with no entry, including null, counts as 0.
     */
    private int getUserAnswerCount(String resultId) {
        int[] count = userAnswerCountMap.get(resultId);
        return count != null ? count[0] : 0;
    }

    /**
     * The first answer for an id creates an array holding 1; later answers increment it in place.
     */
    private void increaseUserAnswerCount(String resultId) {
        int[] count = userAnswerCountMap.get(resultId);
        if (count == null) {
            count = new int[1];
            count[0] = 1;
            userAnswerCountMap.put(resultId, count);
        } else {
            count[0]++;
        }
    }

    private void saveUserAnswerCountMapInBundle(final Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, int[]> entry : userAnswerCountMap.entrySet()) {
            builder.append(entry.getKey())
                    .append(KEY_VALUE_SEPARATOR)
                    .append(entry.getValue()[0])
                    .append(ENTRY_SEPARATOR);
        }
        bundle.putString(STATE_KEY_USER_ANSWER_COUNT_MAP, builder.toString());
    }

    private void setUserAnswerCountMapByBundle(final Bundle bundle) {
        String str = bundle.getString(STATE_KEY_USER_ANSWER_COUNT_MAP);
        if (StringUtils.isEmpty(str)) {
            return;
        }

        userAnswerCountMap.clear();
        for (String entry : str.split(ENTRY_SEPARATOR)) {
            String[] tuple = entry.split(KEY_VALUE_SEPARATOR);
            userAnswerCountMap.put(tuple[0], new int[]{Integer.parseInt(tuple[1])});
        }
    }

    /**
     * The share callback also receives the current result text.
     */
    @Override
    public void onShareButtonClicked(int type, String target) {
        if (callback != null) {
            callback.onShareButtonClicked(type, target, tvResult.getText().toString());
        }
    }

}
