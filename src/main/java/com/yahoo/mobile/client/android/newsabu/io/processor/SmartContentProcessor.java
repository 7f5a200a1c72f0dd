/*
 * Runs background requests for questionnaire and poll content. doProcess reads a request id and
 * type from the incoming Intent, checks connectivity, and hands off to one handler per type. Each
 * handler reads its extras and calls a fetch method that builds a SmartContentRequest and parses
 * the reply into a model object. Fetch methods catch their own errors and return null or false,
 * which the handler turns into a failure broadcast and -1; success broadcasts the result and
 * returns 0. Both broadcasts echo the request id and type so listeners can match replies to
 * requests.
 */
package com.yahoo.mobile.client.android.newsabu.io.processor;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.io.request.Request;
import com.yahoo.mobile.client.android.newsabu.io.request.SmartContentRequest;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.Questionnaire;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireList;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireStats;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.ValidatePoll;
import com.yahoo.mobile.common.http.NameValuePair;
import com.yahoo.mobile.common.util.DeviceUtils;
import com.yahoo.mobile.common.util.JsonUtils;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * doProcess is the only non-private method; the other methods are private helpers reached through
 * its switch.
 */
public class SmartContentProcessor extends Processor {

    private static final String TAG = "SmartContentProcessor";

    /**
     * Codes read from "key_request_type" and copied back into every broadcast this class sends.
     */
    public static final int REQ_CATEGORY_LIST = 0;
    public static final int REQ_QUESTIONNAIRE_LIST = 1;
    public static final int REQ_QUESTIONNAIRE = 2;
    public static final int REQ_QUESTIONNAIRE_STATS = 3;
    public static final int REQ_VALIDATE_POLL = 4;
    public static final int REQ_ANSWER_QUESTIONNAIRE = 5;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({REQ_CATEGORY_LIST, REQ_QUESTIONNAIRE_LIST, REQ_QUESTIONNAIRE, REQ_QUESTIONNAIRE_STATS,
            REQ_VALIDATE_POLL, REQ_ANSWER_QUESTIONNAIRE})
    public @interface ReqType {
    }

    private static final String URI_CATEGORY_LIST = "/v1/categorylist";
    private static final String URI_QUESTIONNAIRE_LIST = "/v1/questionnairelistadvance";
    /**
     * The %s in these two paths is filled with the questionnaire id through String.format.
     */
    private static final String URI_QUESTIONNAIRE = "/v1/questionnaire/%s";
    private static final String URI_QUESTIONNAIRE_STATS = "/v1/questionnairestats/%s";
    private static final String URI_VALIDATE_POLL = "/v1/validatepoll";
    private static final String URI_ANSWER = "/v1/answer";
    /**
     * Sent as "count" with every list request; it is stored as a String so it can go straight into
     * a NameValuePair.
     */
    private static final String QUESTIONNAIRE_LIST_ITEM_PER_PAGE = String.valueOf(20);
    private static final String DEFAULT_QUESTIONNAIRE_LIST_ORDER = "created_at";

    @Override
    public int doProcess(final Context context, final Intent intent) throws IOException,
            JSONException {
        // A missing id defaults to 0 and a missing type to -1, which matches no case below.
        int requestId = intent.getIntExtra("key_request_id", 0);
        @ReqType int reqType = intent.getIntExtra("key_request_type", -1);
        int result = -1;

        // Connectivity is checked before dispatch so offline requests fail at once; the failure
        // broadcast still carries whatever type was read, even -1.
        if (!DeviceUtils.isNetworkConnected(context)) {
            broadcastFailure(context, requestId, reqType);
            return result;
        }

        switch (reqType) {
            case REQ_CATEGORY_LIST:
                result = handleReqCategoryList(context, requestId);
                break;
            case REQ_QUESTIONNAIRE_LIST:
                result = handleReqQuestionnaireList(context, requestId, intent);
                break;
            case REQ_QUESTIONNAIRE:
                result = handleReqQuestionnaire(context, requestId, intent);
                break;
            case REQ_QUESTIONNAIRE_STATS:
                result = handleReqQuestionnaireStats(context, requestId, intent);
                break;
            case REQ_VALIDATE_POLL:
                result = handleReqValidatePoll(context, requestId, intent);
                break;
            case REQ_ANSWER_QUESTIONNAIRE:
                result = handleReqAnsQuestionnaire(context, requestId, intent);
                break;
            // An unknown type returns -1 without any broadcast, so a listener waiting on this
            // request id never gets a reply.
            default:
                break;
        }

        return result;
    }

    private int handleReqCategoryList(@NonNull Context context, int requestId) {
        // getCategoryList returns null on any error, which is the only failure path here.
        ArrayList<String> categoryList = getCategoryList();

        if (categoryList != null) {
            broadcastSuccess(context, requestId, REQ_CATEGORY_LIST, categoryList);
            return 0;
        } else {
            broadcastFailure(context, requestId, REQ_CATEGORY_LIST);
            return -1;
        }

    }

    private int handleReqQuestionnaireList(Context context, int requestId, Intent intent) {
        int[] questionnaireType =
                intent.getIntArrayExtra("key_questionnaire_type");
        String categoryId = intent.getStringExtra("key_category_id");
        int offset = intent.getIntExtra("key_offset", 0);
        // With no extras, the list starts at offset 0 and asks only for active items, because
        // isActiveOnly defaults to true.
        boolean isActiveOnly = intent.getBooleanExtra("key_is_active_only", true);
        QuestionnaireList questionnaireList = getQuestionnaireList(questionnaireType, categoryId,
                offset, isActiveOnly, DEFAULT_QUESTIONNAIRE_LIST_ORDER);

        if (questionnaireList != null) {
            broadcastSuccess(context, requestId, REQ_QUESTIONNAIRE_LIST, questionnaireList);
            return 0;
        } else {
            broadcastFailure(context, requestId, REQ_QUESTIONNAIRE_LIST);
            return -1;
        }
    }

    private int handleReqQuestionnaire(Context context, int requestId, Intent intent) {
        String questionnaireId = intent.getStringExtra("key_questionnaire_id");

        // Only null is rejected here; an empty id would still be formatted into the path, giving
        // "/v1/questionnaire/".
        if (questionnaireId != null) {
            Questionnaire questionnaire = getQuestionnaire(questionnaireId);
            if (questionnaire != null) {
                broadcastSuccess(context, requestId, REQ_QUESTIONNAIRE, questionnaire);
                return 0;
            }

        }
        broadcastFailure(context, requestId, REQ_QUESTIONNAIRE);
        return -1;
    }

    private int handleReqQuestionnaireStats(Context context, int requestId, Intent intent) {
        String questionnaireId = intent.getStringExtra("key_questionnaire_id");

        if (questionnaireId != null) {
            QuestionnaireStats stats = getQuestionnaireStats(questionnaireId);
            if (stats != null) {
                broadcastSuccess(context, requestId, REQ_QUESTIONNAIRE_STATS, stats);
                return 0;
            }
        }
        broadcastFailure(context, requestId, REQ_QUESTIONNAIRE_STATS);
        return -1;
    }

    private int handleReqValidatePoll(Context context, int requestId, Intent intent) {
        String qId = intent.getStringExtra("key_questionnaire_id");
        // The user id comes from account cookies, so it can be absent even when the intent is
        // complete.
        String userId = getUserId();

        // StringUtils.isEmpty rejects both null and "", so either missing value leads straight to
        // a failure broadcast.
        if (!StringUtils.isEmpty(qId) && !StringUtils.isEmpty(userId)) {
            ValidatePoll validatePoll = getValidatePoll(qId, userId);
            if (validatePoll != null) {
                broadcastSuccess(context, requestId, REQ_VALIDATE_POLL, validatePoll);
                return 0;
            }
        }
        broadcastFailure(context, requestId, REQ_VALIDATE_POLL);
        return -1;
    }

    private int handleReqAnsQuestionnaire(Context context, int requestId, Intent intent) {
        String questionnaireId = intent.getStringExtra("key_questionnaire_id");
        String userId = getUserId();
        String resultId = intent.getStringExtra("key_result_id");
        // sheetJson, type and the multiple-vote flag are not validated; only the three ids below
        // are required.
        String sheetJson = intent.getStringExtra("key_sheet_json");
        int type = intent.getIntExtra("key_type", -1);
        int isEnableMultipleVote =
                intent.getIntExtra("key_enable_multiple_vote", -1);

        if (!StringUtils.isEmpty(questionnaireId) && !StringUtils.isEmpty(userId)
                && !StringUtils.isEmpty(resultId)) {
            // sendAnswer is true only when the server reply carries no error text.
            if (sendAnswer(questionnaireId, userId, resultId, sheetJson, type,
                    isEnableMultipleVote)) {
                // No payload is attached, so the overload without data is used.
                broadcastSuccess(context, requestId, REQ_ANSWER_QUESTIONNAIRE);
                return 0;
            }
        }
        broadcastFailure(context, requestId, REQ_ANSWER_QUESTIONNAIRE);
        return -1;
    }

    private ArrayList<String> getCategoryList() {
        ArrayList<String> categoryList = new ArrayList<>();
        Request request = new SmartContentRequest(URI_CATEGORY_LIST, getRegionParams());
        try {
            // The expected reply shape is {"categorylist":{"result":[{"name":...}, ...]}}; any
            // missing key throws and is caught below.
            JSONArray jsonArray = request.responseData().getJSONObject("categorylist").getJSONArray
                    ("result");
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                categoryList.add(jsonArray.getJSONObject(i).getString("name"));
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, String.format("Unable to get category list due to: %s", e.getMessage
                    ()));
            e.printStackTrace();
            // A partly filled list is discarded, so callers see null rather than a truncated
            // result.
            categoryList = null;
        }

        return categoryList;
    }

    private Questionnaire getQuestionnaire(String qid) {
        Questionnaire questionnaire = new Questionnaire();
        Request request = new SmartContentRequest(String.format(URI_QUESTIONNAIRE, qid),
                getRegionParams());
        try {
            // fillData populates the model in place; if it throws, the half-filled object is
            // replaced with null.
            request.fillData(questionnaire);
        } catch (Exception e) {
            android.util.Log.e(TAG, String.format("Unable to get questionnaire due to: %s",
                    e.getMessage()));
            e.printStackTrace();
            questionnaire = null;
        }

        return questionnaire;
    }

    private QuestionnaireList getQuestionnaireList(int[] questionnaireType, String categoryId,
                                                   int offset, boolean isActiveOnly,
                                                   String questionnaireListOrder) {
        QuestionnaireList questionnaireList = null;
        // getRegionParams returns a new list on each call, so the filters added below never leak
        // into other requests.
        List<NameValuePair> params = getRegionParams();
        boolean noError = true;

        // prepare filter params
        if (questionnaireType != null && questionnaireType.length > 0) {
            JSONArray jsonArray = new JSONArray();
            String type;
            // Each int is mapped to its name; an empty name stops the loop and marks the whole
            // type filter invalid.
            for (int t : questionnaireType) {
                type = QuestionnaireList.convertTypeToString(t);
                if (!type.isEmpty()) {
                    jsonArray.put(type);
                } else {
                    noError = false;
                    break;
                }
            }

            // If any type fails to map, no "type.json" parameter is sent at all. So {a, b} with
            // both mapped sends a two-element JSON array, but with either unmapped the server gets
            // no type filter.
            if (noError && jsonArray.length() > 0) {
                params.add(new NameValuePair("type.json", jsonArray.toString()));
            }
        }
        if (!StringUtils.isEmpty(categoryId)) {
            params.add(new NameValuePair("category", categoryId));
        }
        // An offset of 0 is left out rather than sent, so the first page omits it; an offset of 20
        // sends "offset"="20".
        if (offset > 0) {
            params.add(new NameValuePair("offset", String.valueOf(offset)));
        }
        if (isActiveOnly) {
            params.add(new NameValuePair("status", "active"));
        }
        if (!StringUtils.isEmpty(questionnaireListOrder)) {
            params.add(new NameValuePair("order_by_key",
                    questionnaireListOrder));
        }
        // The page size is always sent. With defaults and no category, the params are region,
        // status=active, order_by_key=created_at and count=20.
        params.add(new NameValuePair("count", QUESTIONNAIRE_LIST_ITEM_PER_PAGE));
        Request request = new SmartContentRequest(URI_QUESTIONNAIRE_LIST, params);
        try {
            // The list is assigned only after fillData succeeds, so any exception leaves the
            // method returning null.
            QuestionnaireList filledList = new QuestionnaireList(categoryId);
            request.fillData(filledList);
            questionnaireList = filledList;
        } catch (Exception e) {
            android.util.Log.e(TAG, String.format("Unable to get questionnaire list due to: %s",
                    e.getMessage
                            ()));
            e.printStackTrace();
        }

        return questionnaireList;
    }


    private QuestionnaireStats getQuestionnaireStats(String qid) {
        // The stats model is built with the id so the result stays tied to the questionnaire it
        // was fetched for.
        QuestionnaireStats stats = new QuestionnaireStats(qid);
        Request request = new SmartContentRequest(String.format(URI_QUESTIONNAIRE_STATS, qid),
                getRegionParams());
        try {
            request.fillData(stats);
        } catch (Exception e) {
            android.util.Log.e(TAG, String.format("Unable to get questionnaire due to: %s",
                    e.getMessage()));
            e.printStackTrace();
            stats = null;
        }

        return stats;
    }

    private ValidatePoll getValidatePoll(String qid, String userId) {
        ValidatePoll validatePoll = new ValidatePoll();
        // Unlike the other fetches, this request starts from an empty list and sends no region
        // parameter.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("questionnaireId", qid));
        params.add(new NameValuePair("userId", userId));
        Request request = new SmartContentRequest(URI_VALIDATE_POLL, params);
        try {
            request.fillData(validatePoll);
        } catch (Exception e) {
            android.util.Log.e(TAG, String.format("Unable to get validate poll due to: %s",
                    e.getMessage()));
            e.printStackTrace();
            validatePoll = null;
        }

        return validatePoll;
    }

    private boolean sendAnswer(String questionnaireId, String userId, String resultId,
                               String sheetJson, int type, int isEnableMultipleVote) {
        boolean isAnswerSent = false;
        // The answer is sent as a JSON object body through the JSONObject constructor of
        // SmartContentRequest, not as name-value pairs.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("questionnaireId", questionnaireId);
            jsonParam.put("userId", userId);
            jsonParam.put("region", "AU");
            jsonParam.put("resultId", resultId);
            // The sheet string is passed through JsonUtils.quote before being stored, rather than
            // being put in raw.
            jsonParam.put("sheet", JsonUtils.quote(sheetJson));
            jsonParam.put("type", QuestionnaireList.convertTypeToString(type));
            jsonParam.put("enableMultipleVote", isEnableMultipleVote);
            // Integer division turns milliseconds into whole seconds, e.g. 12,345 ms becomes 12.
            jsonParam.put("voteTs", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            android.util.Log.e(TAG, String.format("Error during preparing json params: %s",
                    e.getMessage()));
            e.printStackTrace();
            // If the body cannot be built, the method returns false without making the network
            // call.
            return isAnswerSent;
        }

        SmartContentRequest request = new SmartContentRequest(URI_ANSWER, jsonParam);
        try {
            JSONObject result = request.responseData().getJSONObject("answer");
            // Success means the "error" field of the "answer" object is empty by
            // StringUtils.isEmpty. Only IOException and JSONException are caught here, unlike the
            // other fetch methods, which catch every Exception.
            isAnswerSent = StringUtils.isEmpty(JsonUtils.getString(result, "error"));
        } catch (IOException | JSONException e) {
            android.util.Log.e(TAG, String.format("Unable to get answer due to: %s", e.getMessage
                    ()));
            e.printStackTrace();
        }

        return isAnswerSent;
    }

    /**
     * Returns a new mutable list each time, because callers append their own parameters to it.
     */
    private static List<NameValuePair> getRegionParams() {
        ArrayList<NameValuePair> regionValuePair = new ArrayList<>();
        regionValuePair.add(new NameValuePair("region", "AU"));
        return regionValuePair;
    }

    private String getUserId() {
        String userId;
        HomerunAccountManager accountManager = HomerunAccountManager.getInstance();

        // A logged-in user is identified by the "Y" account cookie, and anyone else by
        // getTelveVel. Either may be null or empty, which the handlers check with isEmpty.
        if (accountManager.isUserLoggedIn()) {
            userId = accountManager.getCookieManager().getAccountCookie("Y");
        } else {
            userId = accountManager.getCookieManager().getTelveVel();
        }

        return userId;
    }

    /**
     * Used for the model objects. Category names go to the ArrayList<String> overload below, which
     * stores them with putStringArrayListExtra; receivers pick the getter for "key_data" by the
     * request type.
     */
    private void broadcastSuccess(@NonNull Context context, int requestId, @ReqType int reqType,
                                  Parcelable data) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT_SUCCESS");
        intent.putExtra("key_request_id", requestId);
        intent.putExtra("key_request_type", reqType);
        intent.putExtra("key_data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastSuccess(@NonNull Context context, int requestId, @ReqType int reqType,
                                  ArrayList<String> data) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT_SUCCESS");
        intent.putExtra("key_request_id", requestId);
        intent.putExtra("key_request_type", reqType);
        intent.putStringArrayListExtra("key_data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Used for answer submissions, where success has no payload and "key_data" is absent.
     */
    private void broadcastSuccess(@NonNull Context context, int requestId, @ReqType int reqType) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT_SUCCESS");
        intent.putExtra("key_request_id", requestId);
        intent.putExtra("key_request_type", reqType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A failure carries no error detail; receivers learn only the request id and type.
     */
    private void broadcastFailure(@NonNull Context context, int requestId, @ReqType int reqType) {
        Intent intent = new Intent("com.yahoo.mobile.client.android.newstw.action.ACTION_REQUEST_SMART_CONTENT_FAILURE");
        intent.putExtra("key_request_id", requestId);
        intent.putExtra("key_request_type", reqType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
