/*
 * Sends a user's tag choices for live chat check-ins to a remote JSON service, reads them back,
 * and fetches the channels the user follows. A lazily created singleton holds the host and region,
 * which it reads from app string resources. Each public request first checks that the user is a
 * YUserInfo, then packs the host, region and user into a Param. It runs one of three CoroutineTask
 * subclasses on AsyncTask's thread pool. The task's doInBackground builds the request and parses
 * the reply, and an anonymous onPostExecute override passes the outcome to the caller's callback,
 * or drops it when the callback is null.
 */
package com.yahoo.mobile.client.android.livechat.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.http.JsonHttpClient;
import com.yahoo.mobile.client.android.livechat.core.model.UserFollowingList;
import com.yahoo.mobile.client.android.livechat.core.model.UserTag;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.CheckIn;
import com.yahoo.mobile.client.android.livechat.core.task.CoroutineTask;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.android.livechat.core.user.YUserInfo;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTagHelper {
    private final static String TAG = "UserTagHelper";
    /**
     * Created by the first getInstance call that has a non-null context, and never replaced after
     * that.
     */
    private static UserTagHelper instance;
    /**
     * Holds the application context of the first non-null context given; it is used only to read
     * the host and region strings.
     */
    private static Context appContext;
    /**
     * Copied into every task Param, so all requests go to the same host and region.
     */
    private String host;
    private String region;


    private UserTagHelper(String host, String region) {
        this.host = host;
        this.region = region;
    }

    /**
     * Returns null if the context is null and no instance exists yet. After creation the context
     * argument is ignored, so a later call cannot change the host or region.
     */
    public static UserTagHelper getInstance(Context context) {
        if (instance == null && context != null) {
            appContext = context.getApplicationContext();
            instance = new UserTagHelper(appContext.getString(R.string.livechat_yql_host),
                    appContext.getString(R.string.livechat_yql_region));
        }

        return instance;
    }

    /**
     * Sends a DEL request for the user's tag on this check-in. Only host, method, user, region and
     * qid are set, so the body carries no channel, video or option fields. For a non-YUserInfo
     * user it logs and returns without calling the callback; checkIn must be non-null.
     */
    public void deleteUserTag(final UserInfo userInfo, final CheckIn checkIn, final SetOptionCallback callback) {
        if (!isYUser(userInfo)) {
            Log.w(TAG, "only user implements YUserInfo can work!!");
            return;
        }

        SetUserTagTask.Param p = new SetUserTagTask.Param();
        p.host = host;
        p.method = SetUserTagTask.Param.METHOD_DEL;
        p.yUserInfo = (YUserInfo) userInfo;
        p.region = region;
        p.qid = checkIn.getId();

        SetUserTagTask task = new SetUserTagTask() {
            @Override
            public void onPostExecute(Boolean model) {
                super.onPostExecute(model);

                if (callback != null) {
                    // The callback gets the check-in id and the task's Boolean, which is false
                    // after any failure.
                    callback.onGetSettingResult(userInfo, checkIn.getId(), model);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
    }

    /**
     * Requests one page of followed channels, passing start and count to the server as query
     * parameters. A non-YUserInfo user gets a log line and no callback.
     */
    public void getFollowingList(UserInfo userInfo, int start, int count, final GetFollowingChannelCallback callback) {
        if (!isYUser(userInfo)) {
            Log.w(TAG, "only user implements YUserInfo can work!!");
            return;
        }

        GetFollowingListTask task = new GetFollowingListTask() {
            @Override
            public void onPostExecute(UserFollowingList model) {
                super.onPostExecute(model);

                if (callback != null) {
                    // A null model covers a request or parse failure and also a reply whose
                    // following_list result is empty.
                    if (model != null) {
                        callback.onGetResult(model);
                    } else {
                        callback.onGetError();
                    }
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new GetFollowingListTask.Param(host, region, (YUserInfo) userInfo, start, count));
    }

    /**
     * instanceof is false for null, so a null user also returns false and the request is skipped.
     */
    private boolean isYUser(UserInfo userInfo) {
        boolean same = false;

        if (userInfo instanceof YUserInfo) {
            same = true;
        }

        return same;
    }

    /**
     * Delegates with a null qid, so the request body carries no qid key.
     */
    public void getUserTags(final UserInfo userInfo, final GetOptionCallback callback) {
        getUserTags(userInfo, null, callback);
    }

    public interface SetOptionCallback {
        /**
         * qId is the id of the check-in the set or delete call was for; success is false after any
         * failure.
         */
        void onGetSettingResult(UserInfo userInfo, String qId, boolean success);
    }


    /**
     * Posts a set or delete request to /v1/tv/set_user_tag. It returns true only when the reply's
     * nested status code is 200.
     */
    public static class SetUserTagTask extends CoroutineTask<SetUserTagTask.Param, Boolean> {
        /**
         * Filled by setUserTag or deleteUserTag. method must be METHOD_SET or METHOD_DEL, and
         * yUserInfo must be non-null.
         */
        public static class Param {
            public static final String METHOD_SET = "SET";
            public static final String METHOD_DEL = "DEL";

            public String host;
            public String method;
            public YUserInfo yUserInfo;
            public String region;
            public String qid;
            public String videoId;
            public String channelId;
            public String channelName;
            public String channelAvatar;
            public String type;
            public String oid;
            public String color;
            public String iconUrl;
            public String tintColorUrl;
            public String name;
            public String desc;
        }

        /**
         * Private, so tasks are created only by the anonymous subclasses in the outer class.
         */
        private SetUserTagTask() {
        }

        @Override
        public Boolean doInBackground(Param... params) {
            JSONObject body = new JSONObject();
            boolean result = false;

            try {
                String method;
                YUserInfo yUserInfo = params[0].yUserInfo;

                method = params[0].method;

                // JSONObject.put with a null value removes the key. Param fields left null, such
                // as videoId and the channel fields on delete, are therefore left out of the body.
                body.put("guid", params[0].yUserInfo.id());
                body.put("region", params[0].region);
                body.put("qid", params[0].qid);
                body.put("videoId", params[0].videoId);

                body.put("channelId", params[0].channelId);
                body.put("channelName", params[0].channelName);
                body.put("channelAvatar", params[0].channelAvatar);

                // Option details are only sent when setting a tag, not when deleting one
                if (params[0].method.equals(Param.METHOD_SET)) {
                    body.put("type", params[0].type);
                    body.put("oid", params[0].oid);
                    body.put("color", params[0].color);
                    body.put("iconUrl", params[0].iconUrl);
                    // The body key is tintIconUrl, read from the Param field tintColorUrl.
                    // setUserTag never leaves that field null.
                    body.put("tintIconUrl", params[0].tintColorUrl);
                    body.put("name", params[0].name);
                    body.put("desc", params[0].desc);
                    // isPublic is sent as 1 on every set request.
                    body.put("isPublic", 1);
                }

                Uri.Builder builder = new Uri.Builder();
                // The method goes in the query string and the data in the body, for example a path
                // of /v1/tv/set_user_tag?method=DEL.
                builder.path("/v1/tv/set_user_tag");
                builder.appendQueryParameter("method", method);
                // devHost is true only when the host equals one fixed development host string. The
                // user's cookies are attached to the request.
                JsonHttpClient jsonHttpClient = new JsonHttpClient.Builder(params[0].host)
                        .devHost("https://develop.newsapp.example".equals(params[0].host))
                        .cookies(yUserInfo.getCookies())
                        .build();

                String responseString = jsonHttpClient.postJson(builder.build().toString(), body);

                JSONObject response = new JSONObject(responseString);
                // The reply is read as tv_user_tags.result[0].ydht.status.code. A missing key or
                // an empty result array throws, and the task returns false.
                JSONObject set = response.getJSONObject("tv_user_tags");

                JSONObject setting = set.getJSONArray("result").getJSONObject(0);

                int errorCode = setting.getJSONObject("ydht").getJSONObject("status").getInt("code");

                // Any other code, such as 404, leaves result false.
                if (errorCode == 200) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();

                result = false;
            }

            return result;
        }
    }

    /**
     * Reads the user's tags and two setting flags from /v1/tv/get_user_tag.
     */
    public static class GetUserTagTask extends CoroutineTask<GetUserTagTask.Param, GetUserTagTask.Return> {
        public static class Param {
            public String host;
            public String region;
            public YUserInfo yUserInfo;
            public String qid;
        }

        /**
         * When error is true the caller receives only onGetError. isSelf and isPublic stay false
         * when the setting result is empty.
         */
        public static class Return {
            public boolean error;
            public boolean isSelf = false;
            public boolean isPublic = false;
            public List<UserTag> userTagList = new ArrayList<UserTag>();
        }

        private GetUserTagTask() {
        }

        @Override
        public Return doInBackground(final Param... params) {
            JSONObject body = new JSONObject();
            String host = params[0].host;
            String region = params[0].region;
            YUserInfo yUserInfo = params[0].yUserInfo;
            String qid = params[0].qid;
            // Returned on every path, including failures, so onPostExecute never receives null
            // from this method.
            Return result = new Return();

            try {
                body.put("guid", yUserInfo.id());
                body.put("region", region);
                // qid is optional; when it is null the body holds only guid and region.
                if (qid != null) {
                    body.put("qid", qid);
                }
                JsonHttpClient jsonHttpClient = new JsonHttpClient.Builder(host)
                        .devHost("https://develop.newsapp.example".equals(host))
                        .cookies(yUserInfo.getCookies())
                        .build();

                String responseString = jsonHttpClient.postJson("/v1/tv/get_user_tag", body);
                JSONObject response = new JSONObject(responseString);
                JSONObject setting = response.getJSONObject("tv_user_setting");
                // An empty tv_user_setting result leaves both flags false but does not set error.
                if (setting.getJSONArray("result").length() > 0) {
                    JSONObject settingObject = setting.getJSONArray("result").getJSONObject(0);
                    result.isSelf = settingObject.getBoolean("isSelf");
                    result.isPublic = settingObject.getBoolean("isPublic");
                }

                JSONObject info = response.getJSONObject("tv_user_tags");
                // An empty tv_user_tags result sets error even when the flags were read, so the
                // caller sees onGetError instead.
                if (info != null && info.getJSONArray("result").length() > 0) {
                    // Each element of result[0].tagList becomes a UserTag in order. If an element
                    // fails to parse, error is set and the tags added so far are not delivered.
                    JSONArray list = info.getJSONArray("result").getJSONObject(0).getJSONArray("tagList");
                    int listSize = list.length();
                    for (int i = 0; i < listSize; i++) {
                        UserTag item = new UserTag(list.getJSONObject(i));
                        result.userTagList.add(item);
                    }
                } else {
                    result.error = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.error = true;
            }

            return result;
        }
    }

    /**
     * Stores the user's pick of the option at optionPosition for this check-in. optionPosition
     * must be a valid index into checkIn.getOptions(), otherwise get throws on the calling thread
     * before any task starts.
     */
    public void setUserTag(final UserInfo userInfo, final CheckIn checkIn, int optionPosition, String videoId, final SetOptionCallback callback) {
        if (!isYUser(userInfo)) {
            Log.w(TAG, "only user implements YUserInfo can work!!");
            return;
        }

        SetUserTagTask.Param p = new SetUserTagTask.Param();
        p.host = host;
        p.method = SetUserTagTask.Param.METHOD_SET;
        p.yUserInfo = (YUserInfo) userInfo;
        p.region = region;
        p.qid = checkIn.getId();
        p.videoId = videoId;

        // Without a live channel the three channel fields stay null and are left out of the
        // request body.
        if (checkIn.getLiveChannel() != null) {
            p.channelId = checkIn.getLiveChannel().getUuid();
            p.channelName = checkIn.getLiveChannel().getTitle();
            p.channelAvatar = checkIn.getLiveChannel().getAvatar();
        }

        CheckIn.Option option = checkIn.getOptions().get(optionPosition);
        p.type = checkIn.getType();
        p.oid = option.getId();
        p.color = option.getColorString();
        p.iconUrl = option.getIconUrl();
        // A null tint icon URL becomes an empty string, so the tintIconUrl key is present in every
        // set request.
        p.tintColorUrl = option.getTintIconUrl() == null ? "" : option.getTintIconUrl();
        p.name = option.getName();
        p.desc = option.getDescription();

        SetUserTagTask task = new SetUserTagTask() {
            @Override
            public void onPostExecute(Boolean model) {
                super.onPostExecute(model);

                if (callback != null) {
                    callback.onGetSettingResult(userInfo, checkIn.getId(), model);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
    }

    /**
     * Builds a GetUserTagTask for the user and an optional qid. A non-YUserInfo user is logged and
     * gets no callback.
     */
    public void getUserTags(final UserInfo userInfo, final String qid, final GetOptionCallback callback) {
        if (!isYUser(userInfo)) {
            Log.w(TAG, "only user implements YUserInfo can work!!");
            return;
        }

        GetUserTagTask.Param p = new GetUserTagTask.Param();
        p.host = host;
        p.region = region;
        p.yUserInfo = (YUserInfo)userInfo;
        p.qid = qid;

        GetUserTagTask task = new GetUserTagTask() {
            @Override
            public void onPostExecute(Return model) {
                super.onPostExecute(model);

                if (callback != null) {
                    // Return.isSelf is passed as the isFollowing argument of onGetOptions.
                    if (!model.error) {
                        callback.onGetOptions(userInfo, model.isSelf, model.isPublic, model.userTagList);
                    } else {
                        callback.onGetError();
                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
    }

    public interface GetOptionCallback {
        /**
         * isFollowing carries the isSelf flag from the tv_user_setting result, and is false when
         * that result is empty.
         */
        void onGetOptions(UserInfo userInfo, boolean isFollowing,
                          boolean isPublic, List<UserTag> tagList);

        void onGetError();
    }

    public interface GetFollowingChannelCallback {
        void onGetResult(UserFollowingList result);
        void onGetError();
    }

    /**
     * Fetches a page of the following list with an HTTP GET, and adds the user's setting to it
     * when the reply has one.
     */
    public static class GetFollowingListTask extends CoroutineTask<
            GetFollowingListTask.Param,
            UserFollowingList> {
        /**
         * Immutable values built by getFollowingList from the helper's host and region and the
         * caller's paging numbers.
         */
        public static class Param {
            public final String host;
            public final String region;
            public final YUserInfo yUserInfo;
            public final int start;
            public final int count;

            public Param(String host, String region, YUserInfo yUserInfo,
                         int start, int count) {
                this.host = host;
                this.region = region;
                this.yUserInfo = yUserInfo;
                this.start = start;
                this.count = count;
            }
        }

        private GetFollowingListTask() {
        }

        @Override
        public UserFollowingList doInBackground(Param... args) {
            final GetFollowingListTask.Param p = args[0];
            final YUserInfo userInfo = p.yUserInfo;

            // For start 20 and count 10, the query ends with start=20&count=10, after region and
            // guid.
            Uri.Builder builder = new Uri.Builder();
            builder.path("/v1/tv/user_following");
            builder.appendQueryParameter("region", p.region);
            builder.appendQueryParameter("guid", userInfo.id());
            builder.appendQueryParameter("start", Integer.toString(p.start));
            builder.appendQueryParameter("count", Integer.toString(p.count));

            JSONObject response;
            UserFollowingList result = null;

            try {
                JsonHttpClient jsonHttpClient = new JsonHttpClient.Builder(p.host)
                        .devHost("https://develop.newsapp.example".equals(p.host))
                        .cookies(userInfo.getCookies())
                        .build();

                response = jsonHttpClient.get(builder.build().toString());
                JSONObject info = response.getJSONObject("following_list");
                // result stays null when the following_list result is empty, and the callback then
                // reports onGetError.
                if (info != null && info.getJSONArray("result").length() > 0) {
                    result = new UserFollowingList(info.getJSONArray("result").getJSONObject(0));
                    // tv_user_setting is read only after a list was found. If the key is missing,
                    // getJSONObject throws and the whole page is discarded as null.
                    JSONObject setting = response.getJSONObject("tv_user_setting");
                    if (setting != null && setting.getJSONArray("result").length() > 0) {
                        result.fillUserSetting(setting.getJSONArray("result").getJSONObject(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while requesting or parsing returns null rather than a partly filled
                // list.
                return null;
            }

            return result;
        }
    }
}
