/*
 * Hosts one questionnaire (quiz, aptitude test or poll) identified by an id: it shows the
 * questions in a QuestionnaireView, then swaps in a lazily inflated result view once the user
 * answers. The questionnaire and its stats are requested through the StreamController, and results
 * come back as local broadcasts that update the views whenever they arrive. Answers are counted
 * locally and added to the fetched participant count, and the parent fragment is told when data
 * arrives and when the view is destroyed. Loaded data, view state and the answer count are saved
 * in the instance state, so a recreated view restores them instead of fetching again.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.smartcontent;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.io.controller.StreamController;
import com.yahoo.mobile.client.android.newsabu.io.factory.StreamControllerFactory;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.Questionnaire;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireStats;
import com.yahoo.mobile.client.android.newsabu.view.ToastManager;
import com.yahoo.mobile.client.android.newsabu.view.smartcontent.AptitudeResultView;
import com.yahoo.mobile.client.android.newsabu.view.smartcontent.QuestionnaireView;
import com.yahoo.mobile.client.android.newsabu.view.smartcontent.QuizResultView;
import com.yahoo.mobile.client.android.newsabu.view.smartcontent.ResultViewCallback;
import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.ShareAppUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class QuestionnaireFragment extends Fragment implements QuestionnaireView.Callback, ResultViewCallback {
    public interface Callback {
        void onQuestionnaireDataFetched(int type, String headerTitle);

        void onQuestionnaireFinished(int answerNum, String qId, int participantCount);

        boolean enforceLogin();
    }

    private static final String TAG = "QFragment";

    /**
     * Bundle keys shared by the creation arguments and the saved instance state, so initData can
     * read either bundle the same way.
     */
    private static final String KEY_QUESTIONNAIRE_ID = "QUESTIONNAIRE_ID";
    private static final String KEY_QUESTIONNAIRE = "QUESTIONNAIRE";
    private static final String KEY_STATS = "STATS";
    private static final String KEY_ANSWERED_COUNT = "ANSWERED_COUNT";
    private static final String KEY_HAS_QUIZ_RESULT = "HAS_QUIZ_RESULT";
    private static final String KEY_HAS_APTITUDE_RESULT = "HAS_APTITUDE_RESULT";
    private static final String KEY_CURRENT_RESULT = "CURRENT_RESULT";

    // Questionnaire types
    private static final int TYPE_QUIZ = 1;
    /**
     * Compared with Questionnaire.getType(); a poll is sent under the fixed result id "poll" and
     * gets no result view, while quiz and aptitude each have their own result view.
     */
    private static final int TYPE_APTITUDE = 2;
    private static final int TYPE_POLL = 3;

    // Share targets passed to onShareButtonClicked
    private static final int SHARE_APP_FACEBOOK = 1;
    private static final int SHARE_APP_LINE = 2;
    private static final int SHARE_APP_TUMBLR = 3;
    private static final int SHARE_APP_MAIL = 4;
    private static final int SHARE_APP_WHATSAPP = 5;

    // Smart content request broadcasts
    private static final String ACTION_REQUEST_SMART_CONTENT_SUCCESS =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT_SUCCESS";
    private static final String ACTION_REQUEST_SMART_CONTENT_FAILURE =
            "com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT_FAILURE";
    /**
     * Extras read from the broadcast intents; the request type says which fetch a broadcast
     * answers, and the payload is a Parcelable.
     */
    private static final String EXTRA_REQUEST_TYPE = "key_request_type";
    private static final String EXTRA_DATA = "key_data";
    /**
     * Default used when a broadcast has no request type; it matches no switch case, so such a
     * broadcast is ignored.
     */
    private static final int REQUEST_TYPE_INVALID = -1;
    private static final int REQUEST_TYPE_QUESTIONNAIRE = 2;
    private static final int REQUEST_TYPE_Q_STATS = 3;
    private static final int REQUEST_TYPE_Q_ANS = 5;

    /**
     * The inflated root view itself, cast in onCreateView and scrolled to the top on every page
     * change.
     */
    private ScrollView scrollView;
    private QuestionnaireView questionnaireView;
    private AptitudeResultView aptitudeResultView;
    private QuizResultView quizResultView;

    @Nullable
    private String questionnaireId;
    /**
     * Null until the fetch broadcast delivers a questionnaire with a matching id, or until it is
     * restored from saved state.
     */
    @Nullable
    private Questionnaire questionnaire;
    /**
     * Result picked from the last submitted score; it is saved so the share text can still use its
     * title after recreation.
     */
    @Nullable
    private Questionnaire.Result currentResult;
    @Nullable
    private QuestionnaireStats stats;
    /**
     * Answers submitted from this fragment, kept across recreation. It is added to the fetched
     * participant count so the user's own votes show before the stats are fetched again; stats of
     * 120 with 2 answers display 122.
     */
    private int answeredCount;
    /**
     * Set only when the parent fragment implements Callback; otherwise it stays null and every
     * notification is skipped.
     */
    private Callback callback;

    /**
     * Resolved share targets; null when the app is not installed, or never looked up in the case
     * of lineInfo outside TW.
     */
    private ResolveInfo lineInfo;
    private ResolveInfo tumblrInfo;

    /**
     * Only the id goes into the arguments. With no saved state, initData therefore leaves the
     * questionnaire and stats null, and onCreateView fetches both.
     */
    public static QuestionnaireFragment getInstance(String questionnaireId) {
        QuestionnaireFragment fragment = new QuestionnaireFragment();
        Bundle args = new Bundle();
        args.putString(KEY_QUESTIONNAIRE_ID, questionnaireId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof Callback) {
            callback = (Callback) parent;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over the arguments; both carry the id under the same key, and missing
        // entries read back as null or 0.
        initData(savedInstanceState != null ? savedInstanceState : getArguments());
        getShareAppInfos();

        View view = inflater.inflate(R.layout.fragment_questionnaire, container, false);

        scrollView = (ScrollView) view;
        questionnaireView = view.findViewById(R.id.questionnaireView);
        questionnaireView.setCallback(this);
        // The result views belong to the previous view hierarchy, so the references are cleared.
        // They are re-inflated only when the saved flags say they existed, and their state is
        // reused before data is applied.
        quizResultView = null;
        aptitudeResultView = null;
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(KEY_HAS_QUIZ_RESULT, false)) {
                initQuizResultView(view);
                quizResultView.reuseState(savedInstanceState);
            }

            if (savedInstanceState.getBoolean(KEY_HAS_APTITUDE_RESULT, false)) {
                initAptitudeResultView(view);
                aptitudeResultView.reuseState(savedInstanceState);
            }
        }

        // Registered before the fetches start so their result broadcasts are not missed;
        // onDestroyView unregisters them.
        registerReceiver();

        StreamController controller = StreamControllerFactory.getStreamController();

        // A restored questionnaire is reused and the parent is notified at once, just as on a
        // fresh fetch; otherwise the fetch result arrives through successReceiver.
        if (questionnaire == null) {
            controller.fetchQuestionnaire(0, questionnaireId);
        } else {
            if (callback != null) {
                callback.onQuestionnaireDataFetched(questionnaire.getType(), questionnaire.getTitle());
            }
            setupQuestionnaireView(savedInstanceState);
            updateResultViewByQuestionnaire();
        }

        if (stats == null) {
            controller.fetchQuestionnaireStats(0, questionnaireId);
        } else {
            updateQuestionnaireViewByStats();
            // The delayed update checks isAdded so it does nothing if the fragment was removed
            // during the 200 ms wait.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        updateResultViewByStats();
                    }
                }
            }, 200);
        }

        return view;
    }

    /**
     * Reports the session to the parent. The participant count is the fetched count plus local
     * answers, or -1 when stats never arrived.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterReceiver();

        if (callback != null) {
            callback.onQuestionnaireFinished(
                    answeredCount,
                    questionnaireId,
                    stats != null ? stats.getParticipantCount() + answeredCount : -1);
        }
    }

    /**
     * Hides any result view and shows the questions again from the start, refreshing the
     * participant count first when stats are loaded, since updateQuestionnaireViewByStats needs
     * non-null stats.
     */
    @Override
    public void onPlayAgainClicked() {
        if (quizResultView != null && quizResultView.getVisibility() != View.GONE) {
            quizResultView.setVisibility(View.GONE);
        }

        if (aptitudeResultView != null && aptitudeResultView.getVisibility() != View.GONE) {
            aptitudeResultView.setVisibility(View.GONE);
        }

        if (stats != null) {
            updateQuestionnaireViewByStats();
        }
        questionnaireView.restart();
        questionnaireView.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the answer, picks a result id, sends the answer to the server, then replaces the
     * questions with the result view for quiz or aptitude types. The count goes up even when the
     * questionnaire is not loaded yet.
     */
    @Override
    public void onQuestionnaireAnswered(JSONObject answerData, final float totalScore, final int correctCount,
                                        final int incorrectCount) {
        NewsLog.d(TAG,
                "onQuestionnaireAnswered " + answerData + " | totalScore:" + totalScore + " correct/incorrect:" +
                        correctCount + "/" + incorrectCount);
        answeredCount += 1;
        if (questionnaire == null) {
            return;
        }

        String resultId = null;
        final int type = questionnaire.getType();
        float scoreToUse = totalScore;
        // A poll has no scored result, so it is always sent under the fixed id "poll" and
        // currentResult is left unchanged.
        if (type == TYPE_POLL) {
            NewsLog.d(TAG, "resultId: poll");
            resultId = "poll";
        } else {
            if (type == TYPE_QUIZ) {
                // A quiz score is normalized to a percentage of the question count before the
                // result lookup; a total score of 3 on 5 questions becomes 3 * 100 / 5 = 60.
                scoreToUse = totalScore * 100 / questionnaire.getQuestionList().size();
            }
            currentResult = questionnaire.getResultByTotalScore(scoreToUse);
            if (currentResult != null) {
                resultId = currentResult.getId();
                NewsLog.d(TAG, "resultId: " + resultId);
                NewsLog.d(TAG, "range / title: " + currentResult.getRange() + " / " + currentResult.getTitle());
            }
        }

        // Without a result id nothing is sent, but the result view is still shown, with the score
        // text as fallback.
        if (resultId != null) {
            NewsLog.d(TAG, "send answer");
            StreamControllerFactory
                    .getStreamController()
                    .answerQuestionnaire(
                            0,
                            questionnaire.getId(),
                            resultId,
                            answerData.toString(),
                            questionnaire.getType(),
                            questionnaire.getEnableMultipleVote());

        } else {
            NewsLog.w(TAG, "unable to send answer, because found no resultId");
        }

        questionnaireView.setVisibility(View.GONE);

        // Polls fall through both cases, so after a vote only the hidden questionnaire view
        // remains.
        switch (type) {
            case TYPE_QUIZ:
                showQuizResultView(currentResult, scoreToUse, correctCount, incorrectCount);
                break;
            case TYPE_APTITUDE:
                showAptitudeResultView(currentResult, scoreToUse);
                break;
        }
    }

    @Override
    public void onQuestionnairePageChanged(int currentIndex, boolean animated) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * Uses the result title when it is present and non-empty; otherwise it formats the rounded
     * score, so 66.6 shows as "67" in the quiz_score string.
     */
    private static String getFinalResultText(Context context, Questionnaire.Result result, float score) {
        if (result != null && !StringUtils.isEmpty(result.getTitle())) {
            return result.getTitle();
        } else {
            return context.getString(R.string.quiz_score, String.valueOf(Math.round(score)));
        }
    }

    /**
     * The presence flags for the result views are written here so onCreateView knows which
     * ViewStubs to inflate before calling reuseState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_QUESTIONNAIRE_ID, questionnaireId);
        if (questionnaire != null) {
            outState.putParcelable(KEY_QUESTIONNAIRE, questionnaire);
        }

        if (stats != null) {
            outState.putParcelable(KEY_STATS, stats);
        }

        if (questionnaireView != null) {
            questionnaireView.onSaveViewState(outState);
        }

        if (quizResultView != null) {
            outState.putBoolean(KEY_HAS_QUIZ_RESULT, true);
            quizResultView.onSaveViewState(outState);
        }

        if (aptitudeResultView != null) {
            outState.putBoolean(KEY_HAS_APTITUDE_RESULT, true);
            aptitudeResultView.onSaveViewState(outState);
        }

        outState.putInt(KEY_ANSWERED_COUNT, answeredCount);

        if (currentResult != null) {
            outState.putParcelable(KEY_CURRENT_RESULT, currentResult);
        }
    }

    /**
     * Delegates to the parent; with no parent callback, login is not enforced.
     */
    @Override
    public boolean enforceLogin() {
        if (callback != null) {
            return callback.enforceLogin();
        }

        return false;
    }

    /**
     * Builds the share link from the questionnaire id. A poll uses the poll link type, anything
     * else the quiz type. Only quiz and aptitude questionnaires are shared; for a poll, or before
     * the questionnaire loads (type 0), the method does nothing.
     */
    @Override
    public void onShareButtonClicked(int shareApp, String appName, @Nullable String shareContent) {
        int questionType = questionnaire != null ? questionnaire.getType() : 0;
        String type = questionType == TYPE_POLL ?
                getString(R.string.questionnaire_link_type_poll) : getString(R.string.questionnaire_link_type_quiz);
        String shareUrl = getString(R.string.questionnaire_link, "auSevenNews", type, questionnaireId);

        if (questionType == TYPE_QUIZ || questionType == TYPE_APTITUDE) {
            String shareTitle = getString(R.string.quiz_share_title, questionnaire.getTitle());
            // Prefers the current result's title and falls back to the text passed in by the
            // result view.
            String shareDescription = getString(R.string.quiz_share_content_desc,
                    currentResult != null && !StringUtils.isEmpty(currentResult.getTitle())
                            ? currentResult.getTitle() : shareContent);

            switch (shareApp) {
                case SHARE_APP_FACEBOOK:
                    NewsLog.d(TAG, "Facebook Sharing function is disabled");

                    break;
                case SHARE_APP_LINE:
                    // lineInfo is looked up only in TW builds, so elsewhere this target always
                    // shows the unsupported toast.
                    if (lineInfo != null) {
                        ShareAppUtils.launchShareApp(lineInfo,
                                shareTitle, shareDescription, shareUrl, getActivity());
                    } else {
                        ToastManager.getInstance().show(
                                getActivity(), String.format(getString(R.string.share_app_not_support_text), appName));
                    }
                    break;
                case SHARE_APP_WHATSAPP:
                    // Launched by package name without a prior lookup; when no activity can handle
                    // it, the unsupported toast is shown instead.
                    try {
                        ShareAppUtils.launchShareApp("com.whatsapp",
                                shareTitle, shareDescription, shareUrl, getActivity());
                    } catch (ActivityNotFoundException e) {
                        ToastManager.getInstance().show(
                                getActivity(), String.format(getString(R.string.share_app_not_support_text), appName));
                    }
                    break;
                case SHARE_APP_TUMBLR:
                    // When the app did not resolve, the store page for its package opens instead
                    // of the share screen.
                    if (tumblrInfo != null) {
                        ShareAppUtils.launchShareApp(tumblrInfo,
                                shareTitle, shareDescription, shareUrl, getActivity());
                    } else {
                        ShareAppUtils.launchAppStore("com.tumblr", getActivity());
                    }
                    break;
                case SHARE_APP_MAIL:
                    ShareAppUtils.launchShareMail(shareTitle, shareDescription, shareUrl, getActivity());
                    break;
            }
        }
    }

    /**
     * Reads every field from whichever bundle onCreateView passes; a null bundle leaves the fields
     * unchanged.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            questionnaireId = savedInstanceState.getString(KEY_QUESTIONNAIRE_ID);
            questionnaire = savedInstanceState.getParcelable(KEY_QUESTIONNAIRE);
            stats = savedInstanceState.getParcelable(KEY_STATS);
            answeredCount = savedInstanceState.getInt(KEY_ANSWERED_COUNT);
            currentResult = savedInstanceState.getParcelable(KEY_CURRENT_RESULT);
        }
    }

    /**
     * Resolved on each view creation through the application context; the results are stored in
     * tumblrInfo and lineInfo for onShareButtonClicked.
     */
    private void getShareAppInfos() {
        Context context = getContext().getApplicationContext();

        tumblrInfo = ShareAppUtils.getShareAppInfo(getString(R.string.tumblr), context);

        if (HomerunApplication.isTW()) {
            lineInfo = ShareAppUtils.getShareAppInfo(getString(R.string.line), context);
        }
    }

    /**
     * Does nothing until a questionnaire exists. The participant count starts at the fetched
     * value, or 0 without stats, and updateQuestionnaireViewByStats later adds the local answers.
     */
    private void setupQuestionnaireView(Bundle optionalViewState) {
        if (questionnaire == null) {
            return;
        }

        final boolean isQuiz = questionnaire.getType() == TYPE_QUIZ;
        final boolean isPoll = questionnaire.getType() == TYPE_POLL;
        // Only a poll gets a custom vote label; for other types null is passed.
        final String voteButtonText = isPoll ? getString(R.string.poll_vote) : null;

        questionnaireView.setup(
                isQuiz,
                questionnaire.isLogin(),
                questionnaire.getThumbnail(),
                questionnaire.getTitle(),
                questionnaire.getCategory(),
                questionnaire.getDescription(),
                questionnaire.getQuestionList(),
                isPoll,
                stats != null ? stats.getParticipantCount() : 0,
                voteButtonText);

        // Saved view state is applied after setup, so a restored page or selection is not reset by
        // setup.
        if (optionalViewState != null) {
            questionnaireView.reuseState(optionalViewState);
        }
    }

    /**
     * Returns early without a view. The stub is inflated on first use, and the view is filled only
     * when the questionnaire is loaded but shown in any case.
     */
    private void showAptitudeResultView(@Nullable Questionnaire.Result result, final float totalScore) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        if (aptitudeResultView == null) {
            initAptitudeResultView(rootView);
        }

        if (questionnaire != null) {
            aptitudeResultView.set(
                    questionnaire.getCategory(),
                    questionnaire.getTitle(),
                    result != null ? result.getId() : null,
                    getFinalResultText(getContext(), result, totalScore),
                    result != null ? result.getComment() : null,
                    result != null ? result.getImage() : null,
                    questionnaire.getResultList(),
                    stats,
                    answeredCount);
        }

        if (aptitudeResultView.getVisibility() != View.VISIBLE) {
            aptitudeResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same flow as the aptitude view; the participant count includes local answers, or is -1
     * without stats.
     */
    private void showQuizResultView(@Nullable Questionnaire.Result result, final float totalScore, final int correct,
                                    final int incorrect) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        if (quizResultView == null) {
            initQuizResultView(rootView);
        }

        if (questionnaire != null) {
            quizResultView.set(
                    questionnaire.getCategory(),
                    questionnaire.getTitle(),
                    getFinalResultText(getContext(), result, totalScore),
                    correct,
                    incorrect,
                    result != null ? result.getImage() : null,
                    stats != null ? stats.getParticipantCount() + answeredCount : -1);
        }

        if (quizResultView.getVisibility() != View.VISIBLE) {
            quizResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A ViewStub can be inflated only once and is removed from the hierarchy when it is, so
     * callers inflate only while the field is null.
     */
    private void initAptitudeResultView(View rootView) {
        ViewStub stub = rootView.findViewById(R.id.stubAptitudeResult);
        aptitudeResultView = (AptitudeResultView) stub.inflate();
        aptitudeResultView.setCallback(this);
    }

    private void initQuizResultView(View rootView) {
        ViewStub stub = rootView.findViewById(R.id.stubQuizResult);
        quizResultView = (QuizResultView) stub.inflate();
        quizResultView.setCallback(this);
    }

    /**
     * Handles results for this fragment's requests. Broadcasts can come from any instance, so
     * payloads are applied only when their id matches questionnaireId. Results arriving after the
     * fragment is detached are dropped.
     */
    private BroadcastReceiver successReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_INVALID);
            switch (requestType) {
                case REQUEST_TYPE_Q_STATS:
                    NewsLog.d(TAG, "onReceive: Q_STATS success");

                    QuestionnaireStats stats = intent.getParcelableExtra(EXTRA_DATA);
                    // New stats refresh both the question view and any result view, since both
                    // show participant counts.
                    if (stats != null && questionnaireId != null && questionnaireId.equals(stats.getId())) {
                        QuestionnaireFragment.this.stats = stats;
                        Debug.print(TAG, stats);

                        updateQuestionnaireViewByStats();
                        updateResultViewByStats();
                    }

                    break;
                case REQUEST_TYPE_QUESTIONNAIRE:
                    NewsLog.d(TAG, "onReceive: QUESTIONNAIRE success");

                    Questionnaire questionnaire = intent.getParcelableExtra(EXTRA_DATA);
                    // A fetched questionnaire replaces any current one and resets the question
                    // view without saved state.
                    if (questionnaire != null && questionnaireId != null && questionnaireId.equals(questionnaire.getId())) {
                        QuestionnaireFragment.this.questionnaire = questionnaire;
                        if (callback != null) {
                            callback.onQuestionnaireDataFetched(QuestionnaireFragment.this.questionnaire.getType(), QuestionnaireFragment.this.questionnaire.getTitle());
                        }
                        Debug.print(TAG, questionnaire);

                        setupQuestionnaireView(null);
                        updateResultViewByQuestionnaire();
                    }

                    break;
                case REQUEST_TYPE_Q_ANS:
                    NewsLog.d(TAG, "onReceive: Q_ANS success");

                    break;
            }
        }
    };

    /**
     * Failures are only logged; the views keep whatever data they already had.
     */
    private BroadcastReceiver failedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }

            int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_INVALID);
            switch (requestType) {
                case REQUEST_TYPE_Q_STATS:
                    NewsLog.d(TAG, "onReceive: Q_STATS failed");
                    break;
                case REQUEST_TYPE_QUESTIONNAIRE:
                    NewsLog.d(TAG, "onReceive: QUESTIONNAIRE failed");
                    break;
                case REQUEST_TYPE_Q_ANS:
                    NewsLog.d(TAG, "onReceive: Q_ANS failed");
                    break;
            }
        }
    };

    /**
     * Registered per view lifecycle through the local broadcast manager, so only broadcasts sent
     * inside this app process reach the receivers.
     */
    private void registerReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.registerReceiver(successReceiver, new IntentFilter(ACTION_REQUEST_SMART_CONTENT_SUCCESS));
        broadcastManager.registerReceiver(failedReceiver, new IntentFilter(ACTION_REQUEST_SMART_CONTENT_FAILURE));
    }

    private void unregisterReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        broadcastManager.unregisterReceiver(successReceiver);
        broadcastManager.unregisterReceiver(failedReceiver);
    }

    /**
     * Requires a loaded questionnaire; called only after one is set.
     */
    private void updateResultViewByQuestionnaire() {
        if (aptitudeResultView != null) {
            aptitudeResultView.updateResultList(questionnaire.getResultList(), answeredCount);
        }
    }

    /**
     * Requires non-null stats; both callers check or have just set them.
     */
    private void updateResultViewByStats() {
        if (quizResultView != null) {
            quizResultView.updateParticipantCount(stats.getParticipantCount() + answeredCount);
        }

        if (aptitudeResultView != null) {
            aptitudeResultView.updateStats(stats, answeredCount);
        }
    }

    /**
     * Requires non-null stats; the count shown includes this fragment's own answers.
     */
    private void updateQuestionnaireViewByStats() {
        questionnaireView.updateParticipantCount(stats.getParticipantCount() + answeredCount);
    }
}
