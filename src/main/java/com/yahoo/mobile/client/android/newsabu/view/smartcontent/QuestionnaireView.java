/*
 * A vertical layout that runs a quiz or survey one question at a time. setup fills the cover,
 * stores the question list and shows question 0; option taps arrive through
 * onOptionSelectionStateChanged and are committed by composeSheetAndGoToNextPage. That method
 * records each answer into a JSON sheet keyed by question id and adds up score and
 * correct/incorrect counts. When explanation pages are on, a result page follows each question.
 * After the last question the Callback receives the sheet and totals, unless login enforcement
 * refuses, in which case the last answer is rolled back. onSaveViewState and reuseState round-trip
 * progress through a Bundle, and reuseState relies on setup having supplied the question list
 * first.
 */
package com.yahoo.mobile.client.android.newsabu.view.smartcontent;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.Questionnaire;
import com.yahoo.mobile.client.android.newsabu.view.ToastManager;
import com.yahoo.mobile.common.animation.ProgressBarAnimation;
import com.yahoo.mobile.common.util.ImageFetcher;
import com.yahoo.mobile.common.util.NewsLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireView extends LinearLayout implements OptionItemView.OnSelectedListener {
    /**
     * Host hooks: enforceLogin is consulted only when isNeedLogin is set, and returning true
     * blocks the final report; onQuestionnairePageChanged fires each time an ask page (true) or
     * explanation page (false) is shown.
     */
    public interface Callback {
        boolean enforceLogin();
        void onQuestionnaireAnswered(JSONObject sheet,
                             float totalScore,
                             int correctCount,
                             int incorrectCount);
        void onQuestionnairePageChanged(int questionIndex, boolean isAskPage);
    }

    private static final String TAG = "QuestionnaireView";

    /**
     * Each question owns 100 progress units, so setup sets the bar max to 100 times the question
     * count; with 4 questions the max is 400 and question index 2 sits at 200.
     */
    private static final int PROGRESS_BASE = 100;

    /**
     * Bundle keys written by onSaveViewState and read back by reuseState; both sides must use the
     * same constant.
     */
    private static final String STATE_KEY_INCORRECT_COUNT = "QuestionnaireView_INCORRECT_COUNT";
    private static final String STATE_KEY_CORRECT_COUNT = "QuestionnaireView_CORRECT_COUNT";
    private static final String STATE_KEY_TOTAL_SCORE = "QuestionnaireView_TOTAL_SCORE";
    private static final String STATE_KEY_QUESTION_INDEX = "QuestionnaireView_QUESTION_INDEX";
    private static final String STATE_KEY_SHEET = "QuestionnaireView_SHEET";
    private static final String STATE_KEY_CORRECT_OPTIONS = "QuestionnaireView_CORRECT_OPTIONS";
    private static final String STATE_KEY_SELECTED_OPTIONS = "QuestionnaireView_SELECTED_OPTIONS";
    private static final String STATE_KEY_NUMBER_FOR_OPTIONS = "QuestionnaireView_NUMBER_FOR_OPTIONS";
    private static final String STATE_KEY_IS_AT_EXPLANATION_PAGE = "QuestionnaireView_IS_AT_EXPLANATION_PAGE";
    private static final String STATE_KEY_IS_VISIBLE = "QuestionnaireView_IS_VISIBLE";

    private ImageView ivThumbnail;
    private View vThumbnailMask;
    private TextView tvTitle;
    private TextView tvCategory;
    private TextView tvDescription;
    private TextView tvParticipantCount;
    private View rlCover;

    private ProgressBar pbProgress;
    private TextView tvProgressIndicator;
    private View llAskPage;
    private TextView tvQuestion;
    private ImageView ivQuestionImage;
    private LinearLayout llOptionContainner;

    private View rlExplanationPage;
    private ImageView ivResultIcon;
    private TextView tvResult;
    private TextView tvExplanation;
    private TextView tvUserAnswerLabel;
    private TextView tvUserAnswer;
    private TextView tvCorrectAnswerLabel;
    private TextView tvCorrectAnswer;

    private LinearLayout llActionWrapper;

    private TextView tvAction;

    private Callback callback;

    /**
     * When true, each answered question is followed by a result page, and correct/incorrect counts
     * are tracked.
     */
    private boolean hasExplanationPage = false;
    private boolean isNeedLogin = false;
    private String actionText;
    /**
     * True means the user confirms with the action button; false hides the action row on ask pages
     * and commits automatically 100 ms after the first selection.
     */
    private boolean nextByAction = true;

    private List<Questionnaire.Question> questionList;
    // use to hold views for reuse
    private List<OptionItemView> cacheOptionView = new ArrayList<>();
    // hold current views which are visible
    private List<OptionItemView> currentOptionView = new ArrayList<>();
    /**
     * Options of the current question with a score above zero; a question counts as correct only
     * when selectedOptions equals this set exactly.
     */
    private Set<Questionnaire.Question.Option> correctOptions = new HashSet<>();
    private Set<Questionnaire.Question.Option> selectedOptions = new HashSet<>();
    /**
     * Maximum number of options the current question accepts; 1 turns selection into single
     * choice.
     */
    private int numberForOptions = 0;
    private int questionIndex = 0;
    /**
     * Maps question id to a JSON array of the selected option ids; a present key marks the
     * question as already counted.
     */
    private JSONObject sheet = new JSONObject();


    /**
     * Running totals, added to when a question is first written into the sheet and subtracted
     * again if the final report is refused.
     */
    private int totalScore = 0;
    private int correctCount = 0;
    private int incorrectCount = 0;

    public QuestionnaireView(Context context) {
        super(context);
        init(context);
    }

    public QuestionnaireView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public QuestionnaireView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Drops the callback, question list and every cached option view, so after detachment
     * setCallback and setup must run again before the view can show questions. Each cached view's
     * parent has all its children removed, which detaches the view from its row wrapper or
     * container. The sheet, index and totals are left as they are.
     */
    private void clear() {
        callback = null;
        questionList = null;
        correctOptions.clear();
        selectedOptions.clear();
        numberForOptions = 0;
        for (OptionItemView v : cacheOptionView) {
            if (v.getParent() != null) {
                ((ViewGroup)v.getParent()).removeAllViews();
            }
            v.setTag(null);
            v.clearSelectedListener();
        }
        cacheOptionView.clear();
        currentOptionView.clear();

    }

    /**
     * Commits the current selection and decides what comes next. The first commit for a question
     * writes the option ids into the sheet and updates the totals. Then it either reports the
     * finished questionnaire, shows the explanation page, or moves to the next ask page.
     */
    private void composeSheetAndGoToNextPage() {
        if (!validQuestionIndex()) {
            NewsLog.w(TAG, "composeSheetAndGoToNextPage - invalid questionIndex: " + questionIndex);
            return;
        }
        final Questionnaire.Question currentQuestion = questionList.get(questionIndex);
        final String questionId = currentQuestion.getId();
        boolean sheetUpdated = false;
        // With explanation pages, the last question passes through here twice: once from the ask
        // page and once from the explanation page's action. The key check stops the second pass
        // from counting the score again.
        if (!sheet.has(questionId)) {
            try {
                JSONArray ids = new JSONArray();
                for (Questionnaire.Question.Option option : selectedOptions) {
                    ids.put(option.getId());
                    totalScore += option.getScore();
                }
                sheet.put(questionId, ids);
                sheetUpdated = true;
                if (hasExplanationPage) {
                    if (selectedOptions.equals(correctOptions)) {
                        correctCount += 1;
                    } else {
                        incorrectCount += 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Report only on the last question, and only if there is no explanation step still to
        // show. Example with 3 questions and explanation pages: on index 2 from the ask page,
        // correct options exist and the explanation page is hidden, so the result is false and the
        // explanation page is shown. Pressing its action then gives true. A question with no
        // correct option reports at once, because showExplanationPage would skip it.
        boolean needNotifyCallback = (questionIndex == questionList.size() - 1) &&
                                        (!hasExplanationPage || correctOptions.isEmpty() || rlExplanationPage.getVisibility() == VISIBLE);

        // notify callback or next explanation page or next question
        if (needNotifyCallback) {
            // Report when a callback exists and either login is not required or enforceLogin
            // returns false.
            if (callback != null && (!isNeedLogin || !callback.enforceLogin())) {
                callback.onQuestionnaireAnswered(sheet, totalScore, correctCount, incorrectCount);
            } else if (sheetUpdated) {
                for (Questionnaire.Question.Option option : selectedOptions) {
                    totalScore -= option.getScore();
                }
                if (hasExplanationPage) {
                    if (selectedOptions.equals(correctOptions)) {
                        correctCount -= 1;
                    } else {
                        incorrectCount -= 1;
                    }
                }
                // Removing the key lets the next commit pass the has() check and record the answer
                // again.
                sheet.remove(questionId);
            }
        } else if (hasExplanationPage) {
            showExplanationPage();
        } else {
            nextQuestion();
        }
    }

    /**
     * Inflates the layout into this view and caches every child reference used later; each
     * constructor calls this before anything else touches the fields.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_questionnaire, this);

        setOrientation(LinearLayout.VERTICAL);

        rlCover = findViewById(R.id.rlCover);

        ivThumbnail = ((ImageView) findViewById(R.id.ivThumbnail));
        vThumbnailMask = findViewById(R.id.vThumbnailMask);
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        tvCategory = ((TextView) findViewById(R.id.tvCategory));
        tvDescription = ((TextView) findViewById(R.id.tvDescription));

        pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
        tvProgressIndicator = ((TextView) findViewById(R.id.tvProgressIndicator));

        tvQuestion = ((TextView) findViewById(R.id.tvQuestion));
        llAskPage = findViewById(R.id.llAskPage);
        ivQuestionImage = ((ImageView) findViewById(R.id.ivQuestionImage));
        llOptionContainner = ((LinearLayout) findViewById(R.id.llOptionContainner));

        rlExplanationPage = findViewById(R.id.rlExplanationPage);
        ivResultIcon = ((ImageView) findViewById(R.id.ivResultIcon));
        tvResult = ((TextView) findViewById(R.id.tvResult));
        tvUserAnswerLabel = ((TextView) findViewById(R.id.tvUserAnswerLabel));
        tvUserAnswer = ((TextView) findViewById(R.id.tvUserAnswer));
        tvCorrectAnswerLabel = ((TextView) findViewById(R.id.tvCorrectAnswerLabel));
        tvCorrectAnswer = ((TextView) findViewById(R.id.tvCorrectAnswer));
        tvExplanation = ((TextView) findViewById(R.id.tvExplanation));

        llActionWrapper = ((LinearLayout) findViewById(R.id.llActionWrapper));
        tvParticipantCount = ((TextView) findViewById(R.id.tvParticipantCount));
        tvAction = ((TextView) findViewById(R.id.tvAction));
    }

    /**
     * Joins option titles with ", ", skipping empty titles; an empty collection or all-empty
     * titles give "", which callers treat as nothing to show. Order follows the collection's
     * iteration, which is unordered for a HashSet.
     */
    private static String joinOptionTitle(Collection<Questionnaire.Question.Option> options) {
        StringBuilder sb = new StringBuilder();
        for (Questionnaire.Question.Option option : options) {
            if (!StringUtils.isEmpty(option.getTitle())) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(option.getTitle());
            }
        }
        return sb.toString();
    }



    /**
     * The index is incremented even when it runs past the list, in which case showAskPage logs and
     * returns false.
     */
    private boolean nextQuestion() {
        questionIndex++;
        return showAskPage();
    }

    /**
     * Rebuilds the ask page for questionIndex. It clears the selection, recomputes correctOptions,
     * fills text, image and progress, lays out the option views taken from the reuse cache, then
     * toggles page visibility and notifies the callback. Returns false only for an invalid index.
     */
    private boolean showAskPage() {
        if (!validQuestionIndex()) {
            NewsLog.w(TAG, "showAskPage - invalid questionIndex: " + questionIndex);
            return false;
        }
        selectedOptions.clear();
        correctOptions.clear();
        final Questionnaire.Question currentQuestion = questionList.get(questionIndex);
        numberForOptions = currentQuestion.getNumberForOptions();

        // The numbered prefix is used only when there is more than one question; the format gets
        // the 1-based number, so index 0 shows as 1.
        if (questionList.size() > 1) {
            tvQuestion.setText(getContext().getString(R.string.questionnaire_question_with_prefix,
                    questionIndex + 1, currentQuestion.getTitle()));
        } else {
            tvQuestion.setText(currentQuestion.getTitle());
        }

        ivQuestionImage.setImageDrawable(null);
        if (!StringUtils.isEmpty(currentQuestion.getImage())) {
            ImageFetcher.getInstance().displayImage(currentQuestion.getImage(), ivQuestionImage);
            ivQuestionImage.setVisibility(VISIBLE);
        } else {
            ivQuestionImage.setVisibility(GONE);
        }

        // Shows questionIndex, the count of questions already passed, not index + 1 as the
        // explanation page does.
        tvProgressIndicator.setText(getContext().getString(R.string.questionnaire_progress_indicator,
                questionIndex, questionList.size()));

        if (pbProgress.getVisibility() != VISIBLE) {
            pbProgress.setVisibility(VISIBLE);
        }

        // The explanation page has already animated the bar to this step, so in that mode, or on
        // the first question, the value is set directly. Otherwise it animates from the previous
        // step over 300 ms; for index 2 that is 100 to 200.
        if (questionIndex == 0 || hasExplanationPage) {
            pbProgress.setProgress(questionIndex * PROGRESS_BASE);
        } else {
            ProgressBarAnimation animation = new ProgressBarAnimation(pbProgress,
                    (questionIndex - 1) * PROGRESS_BASE, questionIndex * PROGRESS_BASE);
            animation.setDuration(300);
            pbProgress.startAnimation(animation);
        }

        llOptionContainner.removeAllViews();
        currentOptionView.clear();

        final Context context = getContext();
        final List<Questionnaire.Question.Option> options = currentQuestion.getOptions();
        final int optionNumber = options.size();

        // The cache only grows: 3 cached views and 5 options creates 2 more, while extra cached
        // views are kept for later questions.
        int needCreationCount = optionNumber - cacheOptionView.size();
        if (needCreationCount > 0) {
            for (int i = 0; i < needCreationCount; i++) {
                cacheOptionView.add(new OptionItemView(context, this));
            }
        }
        boolean hasTextOption = false;
        for (int i = 0; i < optionNumber; i++) {
            final OptionItemView view = cacheOptionView.get(i);
            // detach first
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeAllViews();
            }

            final Questionnaire.Question.Option option = options.get(i);
            view.bind(option);

            // any option of type 3 switches the whole list to one option per row
            hasTextOption |= view.getType() == OptionItemView.TYPE_TEXT;

            currentOptionView.add(view);
            view.setTag(option);
            // remember correct option
            if (option.getScore() > 0) {
                correctOptions.add(option);
            }
        }

        // Text layout: every view becomes a full-width text row with no margins, and the divider
        // is hidden only under the last row.
        if (hasTextOption) {
            final int viewNumber = currentOptionView.size();
            for (int i = 0; i < viewNumber; i++) {
                final OptionItemView view = currentOptionView.get(i);
                if (view.getType() != OptionItemView.TYPE_TEXT) {
                    view.setType(OptionItemView.TYPE_TEXT);
                }
                view.setDividerVisibility(i == viewNumber - 1 ? INVISIBLE : VISIBLE);

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    if (layoutParams instanceof MarginLayoutParams) {
                        ((MarginLayoutParams)layoutParams).setMargins(0,0,0,0);
                    }
                }
                llOptionContainner.addView(view);
            }
        } else {
            // Grid layout: two options per row, each with weight 1 of a weight sum of 2, and
            // 1-pixel inner margins forming a gap between the pair. With 5 options the rows are
            // (0,1), (2,3) and (4, empty placeholder), so the last option keeps half width.
            LinearLayout.LayoutParams itemWrapperParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT ,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams itemParamsEven = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            itemParamsEven.weight = 1;
            itemParams.weight = 1;
            itemParams.setMargins(0, 1, 1, 1);
            itemParamsEven.setMargins(1, 1, 0, 1);
            for (int i = 0; i < optionNumber; i += 2) {
                LinearLayout itemWrapper = new LinearLayout(context);
                itemWrapper.setOrientation(LinearLayout.HORIZONTAL);
                itemWrapper.setLayoutParams(itemWrapperParams);
                itemWrapper.setWeightSum(2);

                itemWrapper.addView(currentOptionView.get(i), itemParams);
                // add space to maintain alignment
                if (i + 1 < optionNumber) {
                    itemWrapper.addView(currentOptionView.get(i + 1), itemParamsEven);
                } else {
                    itemWrapper.addView(new View(context), itemParamsEven);
                }
                llOptionContainner.addView(itemWrapper);
            }
        }

        // In auto-advance mode the action text is set back to the value given to setup.
        if (!nextByAction) {
            tvAction.setText(actionText);
        }

        llAskPage.setVisibility(VISIBLE);
        // The cover header is shown only above the first question.
        rlCover.setVisibility(questionIndex == 0 ? VISIBLE : GONE);
        rlExplanationPage.setVisibility(GONE);

        llActionWrapper.setVisibility(nextByAction ? VISIBLE : GONE);

        if (callback != null) {
            callback.onQuestionnairePageChanged(questionIndex, true);
        }

        return true;
    }

    /**
     * Replaces the ask page with the verdict, explanation and answers for the current question. It
     * fills the progress bar to the end of this question's step and sets the action label.
     */
    private void showExplanationPage() {
        if (!validQuestionIndex()) {
            NewsLog.w(TAG, "showExplanationPage - invalid questionIndex: " + questionIndex);
            return;
        }

        // A question with no scored option has nothing to judge, so this skips straight to the
        // next ask page; for the last question composeSheetAndGoToNextPage reports before reaching
        // here.
        if (correctOptions.isEmpty()) {
            NewsLog.w(TAG, "showExplanationPage - found no correct option for questionIndex: "
                    + questionIndex + ", next question");
            nextQuestion();
            return;
        }

        tvProgressIndicator.setText(getContext().getString(R.string.questionnaire_progress_indicator,
                questionIndex + 1, questionList.size()));

        if (pbProgress.getVisibility() != VISIBLE) {
            pbProgress.setVisibility(VISIBLE);
        }

        // Animates from the start to the end of this question's 100-unit step; for index 1 that is
        // 100 to 200 over 300 ms.
        ProgressBarAnimation animation = new ProgressBarAnimation(pbProgress,
                questionIndex * PROGRESS_BASE, (questionIndex + 1) * PROGRESS_BASE);
        animation.setDuration(300);
        pbProgress.startAnimation(animation);

        boolean isCorrect = selectedOptions.equals(correctOptions);

        Questionnaire.Question currentQuestion = questionList.get(questionIndex);

        if (isCorrect) {
            ivResultIcon.setImageResource(R.drawable.ic_ans_correct);
            tvResult.setText(R.string.answer_correct);
        } else {
            ivResultIcon.setImageResource(R.drawable.ic_ans_incorrect);
            tvResult.setText(R.string.answer_incorrect);
        }

        if (StringUtils.isEmpty(currentQuestion.getExplanation())) {
            tvExplanation.setVisibility(GONE);
        } else {
            tvExplanation.setText(currentQuestion.getExplanation());
            tvExplanation.setVisibility(VISIBLE);
        }

        String userAnswer = joinOptionTitle(selectedOptions);
        // The user's answer is listed only when it was wrong and at least one selected option has
        // a title.
        if (isCorrect || StringUtils.isEmpty(userAnswer)) {
            tvUserAnswer.setVisibility(GONE);
            tvUserAnswerLabel.setVisibility(GONE);
        } else {
            tvUserAnswer.setText(userAnswer);
            tvUserAnswer.setVisibility(VISIBLE);
            tvUserAnswerLabel.setVisibility(VISIBLE);
        }

        String correctAnswer = joinOptionTitle(correctOptions);
        if (StringUtils.isEmpty(correctAnswer)) {
            tvCorrectAnswer.setVisibility(GONE);
            tvCorrectAnswerLabel.setVisibility(GONE);
        } else {
            tvCorrectAnswer.setText(correctAnswer);
            tvCorrectAnswer.setVisibility(VISIBLE);
            tvCorrectAnswerLabel.setVisibility(VISIBLE);
        }

        // The last question offers the result; earlier ones offer the next question.
        tvAction.setText(questionIndex == questionList.size() - 1 ? R.string.show_result : R.string.next_question);

        llAskPage.setVisibility(GONE);
        rlCover.setVisibility(GONE);
        rlExplanationPage.setVisibility(VISIBLE);
        llActionWrapper.setVisibility(VISIBLE);

        if (callback != null) {
            callback.onQuestionnairePageChanged(questionIndex, false);
        }
    }

    /**
     * Only the upper bound is checked; the index only increases or comes from a saved Bundle.
     */
    private boolean validQuestionIndex() {
        return questionList != null && questionIndex < questionList.size();
    }

    /**
     * Releases option views and the callback once the view leaves the window; see clear for what
     * must be redone afterwards.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clear();
    }

    /**
     * Receives selection changes from option views, whose tag is the Option bound in showAskPage.
     * In auto-advance mode, later changes are ignored once one option is chosen, until the next
     * ask page clears the set.
     */
    @Override
    public void onOptionSelectionStateChanged(OptionItemView optionItemView, boolean selected) {
        if (!nextByAction && !selectedOptions.isEmpty()) {
            // only one selected option is allowed for next by option
            return;
        }
        final Questionnaire.Question.Option option = (Questionnaire.Question.Option) optionItemView.getTag();
        if (selected) {
            selectedOptions.add(option);
        } else {
            selectedOptions.remove(option);
        }

        // Single choice: every other visible view is deselected and dropped from the set, so at
        // most the tapped option remains.
        if (numberForOptions == 1) {
            // deselect other options
            for (OptionItemView view : currentOptionView) {
                if (view != optionItemView) {
                    view.setSelected(false);
                    final Questionnaire.Question.Option item = (Questionnaire.Question.Option) view.getTag();
                    selectedOptions.remove(item);
                }
            }
        }

        // Remove-then-post debounces rapid taps into one commit 100 ms after the last accepted
        // change.
        if (!nextByAction) {
            removeCallbacks(composeSheetAndGoToNextPageRunnable);
            postDelayed(composeSheetAndGoToNextPageRunnable, 100);
        }
    }

    /**
     * A single instance is kept so removeCallbacks can cancel a pending commit, both here and when
     * the action button is pressed.
     */
    private Runnable composeSheetAndGoToNextPageRunnable = new Runnable() {
        @Override
        public void run() {
            composeSheetAndGoToNextPage();
        }
    };

    /**
     * Saves progress, the sheet as a JSON string, the totals, option sets, the selection limit and
     * which page is showing. The question list, callback and setup arguments are not saved, so the
     * host must call setup again before reuseState. Option sets are copied into Parcelable arrays,
     * which requires Option to be Parcelable.
     */
    public void onSaveViewState(Bundle outState) {
        outState.putInt(STATE_KEY_QUESTION_INDEX, questionIndex);
        outState.putString(STATE_KEY_SHEET, sheet.toString());
        outState.putInt(STATE_KEY_TOTAL_SCORE, totalScore);
        outState.putInt(STATE_KEY_CORRECT_COUNT, correctCount);
        outState.putInt(STATE_KEY_INCORRECT_COUNT, incorrectCount);
        outState.putParcelableArray(STATE_KEY_CORRECT_OPTIONS,
                correctOptions.toArray(new Parcelable[correctOptions.size()]));
        outState.putParcelableArray(STATE_KEY_SELECTED_OPTIONS,
                selectedOptions.toArray(new Parcelable[selectedOptions.size()]));
        outState.putInt(STATE_KEY_NUMBER_FOR_OPTIONS, numberForOptions);
        outState.putBoolean(STATE_KEY_IS_AT_EXPLANATION_PAGE,
                rlExplanationPage != null && rlExplanationPage.getVisibility() == VISIBLE);
        outState.putBoolean(STATE_KEY_IS_VISIBLE, getVisibility() == VISIBLE);
    }

    /**
     * Starts the same question list over from question 0 with an empty sheet and zero totals,
     * keeping the callback and setup values. A running bar animation is cancelled and replaced
     * with a short 50 ms one before the first ask page is shown.
     */
    public void restart() {
        questionIndex = 0;
        sheet = new JSONObject();
        totalScore = 0;
        correctCount = 0;
        incorrectCount = 0;

        if (pbProgress.getAnimation() != null) {
            pbProgress.getAnimation().cancel();

            ProgressBarAnimation animation = new ProgressBarAnimation(pbProgress,
                    questionIndex * PROGRESS_BASE, 0);
            animation.setDuration(50);
            pbProgress.startAnimation(animation);
        }
        showAskPage();
    }

    /**
     * Reapplies a Bundle from onSaveViewState on top of a view already given its questions through
     * setup. An empty sheet payload keeps the current sheet, and an unparsable one resets it.
     */
    public void reuseState(Bundle savedInstanceState) {
        questionIndex = savedInstanceState.getInt(STATE_KEY_QUESTION_INDEX, 0);
        final String sheetPayload = savedInstanceState.getString(STATE_KEY_SHEET);
        if (!StringUtils.isEmpty(sheetPayload)) {
            try {
                sheet = new JSONObject(sheetPayload);
            } catch (JSONException e) {
                e.printStackTrace();
                sheet = new JSONObject();
            }
        }
        totalScore = savedInstanceState.getInt(STATE_KEY_TOTAL_SCORE, 0);
        correctCount = savedInstanceState.getInt(STATE_KEY_CORRECT_COUNT, 0);
        incorrectCount = savedInstanceState.getInt(STATE_KEY_INCORRECT_COUNT, 0);

        correctOptions.clear();
        final Parcelable[] pcorrect = savedInstanceState.getParcelableArray(STATE_KEY_CORRECT_OPTIONS);
        if (pcorrect != null) {
            for (Parcelable p : pcorrect) {
                correctOptions.add((Questionnaire.Question.Option) p);
            }
        }

        selectedOptions.clear();
        final Parcelable[] pselected = savedInstanceState.getParcelableArray(STATE_KEY_SELECTED_OPTIONS);
        if (pselected != null) {
            for (Parcelable p : pselected) {
                selectedOptions.add((Questionnaire.Question.Option) p);
            }
        }

        // getInt without a default yields 0 when the key is missing.
        numberForOptions = savedInstanceState.getInt(STATE_KEY_NUMBER_FOR_OPTIONS);
        if (!savedInstanceState.getBoolean(STATE_KEY_IS_AT_EXPLANATION_PAGE, false)) {
            NewsLog.d(TAG, "reuseState -> showAskPage");
            // showAskPage clears selectedOptions, so a copy is taken first and added back
            // afterwards; the loop then syncs each view's selected state to the restored set.
            ArrayList<Questionnaire.Question.Option> selectedOptionList = null;
            if (selectedOptions != null && !selectedOptions.isEmpty()) {
                selectedOptionList = new ArrayList<>(selectedOptions);
            }
            showAskPage();
            if (selectedOptionList != null) {
                selectedOptions.addAll(selectedOptionList);
                for (OptionItemView view : currentOptionView) {

                    final Questionnaire.Question.Option tag = (Questionnaire.Question.Option) view.getTag();
                    if (tag != null && selectedOptions.contains(tag) && !view.isSelected()) {
                        view.setSelected(true);
                    } else if (view.isSelected()) {
                        view.setSelected(false);
                    }
                }
            }
        } else {
            NewsLog.d(TAG, "reuseState -> showExplanationPage");
            // showExplanationPage does not set the question text, so it is filled here the same
            // way showAskPage would.
            Questionnaire.Question question = questionList.get(questionIndex);
            if (questionList.size() > 1) {
                tvQuestion.setText(getContext().getString(R.string.questionnaire_question_with_prefix,
                        questionIndex + 1, question.getTitle()));
            } else {
                tvQuestion.setText(question.getTitle());
            }

            showExplanationPage();
        }

        // Visibility defaults to visible when the Bundle lacks the key.
        setVisibility(savedInstanceState.getBoolean(STATE_KEY_IS_VISIBLE, true) ? VISIBLE : GONE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Configures the cover and behaviour, then shows question 0. questionList must be non-null
     * because its size sets the bar max. nextByAction is assigned before showAskPage, which reads
     * it, and the click handler reads the field at click time.
     */
    public void setup(boolean hasExplanationPage, boolean isNeedLogin, String imageUrl, String title,
                      String category, String description, List<Questionnaire.Question> questionList,
                      boolean nextByAction, int participantCount, String actionText) {
        this.hasExplanationPage = hasExplanationPage;
        this.isNeedLogin = isNeedLogin;
        this.actionText = actionText;

        if (!StringUtils.isEmpty(imageUrl)) {
            ImageFetcher.getInstance().displayImage(imageUrl, ivThumbnail);
        } else {
            ivThumbnail.setVisibility(GONE);
            vThumbnailMask.setVisibility(GONE);
            ((RelativeLayout.LayoutParams)tvCategory.getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvTitle.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            params.addRule(RelativeLayout.BELOW, tvCategory.getId());
        }
        tvTitle.setText(title);
        if (!StringUtils.isEmpty(category)) {
            tvCategory.setText(category);
            tvCategory.setVisibility(VISIBLE);
        }
        tvDescription.setText(description);

        // The participant count is shown only for questionnaires without explanation pages.
        if (!hasExplanationPage) {
            updateParticipantCount(participantCount);
        } else {
            tvParticipantCount.setVisibility(GONE);
        }

        tvAction.setText(actionText);
        tvAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an ask page in confirm mode, any pending auto-commit is cancelled, then the
                // selection count is checked: none selected, or more than numberForOptions (for
                // example 3 when the limit is 2), shows a toast instead of committing.
                if (llAskPage.getVisibility() == VISIBLE && nextByAction) {
                    removeCallbacks(composeSheetAndGoToNextPageRunnable);
                    if (selectedOptions.isEmpty()) {
                        ToastManager.getInstance().show(getContext(), R.string.select_an_option_to_continue);
                    } else if (selectedOptions.size() > numberForOptions) {
                        ToastManager.getInstance().show(getContext(), R.string.only_n_option_can_be_selected, numberForOptions);
                    } else {
                        composeSheetAndGoToNextPage();
                    }
                } else if (rlExplanationPage.getVisibility() == VISIBLE) {
                    if (questionIndex == questionList.size() - 1) {
                        composeSheetAndGoToNextPage();
                    } else {
                        nextQuestion();
                    }
                }
            }
        });

        this.questionList = questionList;

        pbProgress.setMax(PROGRESS_BASE * questionList.size());

        questionIndex = 0;

        this.nextByAction = nextByAction;

        showAskPage();
    }

    /**
     * Replaces the participant text; setup calls this only when explanation pages are off, though
     * a caller may update it at any time.
     */
    public void updateParticipantCount(int participantCount) {
        tvParticipantCount.setText(getContext().getString(R.string.current_participant_count, participantCount));
    }
}
