/*
 * Wraps three HTTP endpoints: reading a user's check-in tags, setting or deleting one tag, and
 * paging the channels a user follows. Each public method builds parameters, starts an AsyncTask
 * subclass on the shared THREAD_POOL_EXECUTOR, and overrides onPostExecute so the result reaches
 * the caller's callback on the main thread. Every request sends region "AU". Network and JSON
 * failures are caught in doInBackground and become false, an error flag or a null result, which
 * the callbacks map to their error paths. Only the set and delete requests attach the account's
 * cookies.
 */
package com.yahoo.mobile.client.android.newsabu.livechat;

import android.net.Uri;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.livechat.core.model.firebase.CheckIn;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.account.ICookieManager;
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory;
import com.yahoo.mobile.client.android.newsabu.model.livechat.UserFollowingList;
import com.yahoo.mobile.client.android.newsabu.model.livechat.UserTag;
import com.yahoo.mobile.common.http.JsonHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http REST helper for user tags.
 */
public class UserTagHelper {

  /**
   * Created on the first getInstance call; it keeps no per-request state, so one instance serves
   * every call.
   */
  private static UserTagHelper instance = null;
  private static final String TAG = "UserTagHelper";

  private UserTagHelper() {

  }

  public static UserTagHelper getInstance() {
    if (instance == null) {
      instance = new UserTagHelper();
    }
    return instance;
  }

  /**
   * Passes a null qid, so the request body has no qid key.
   */
  public void getUserTags(String guid, GetOptionCallback callback) {
    getUserTags(guid, null, callback);
  }

  public void getUserTags(String guid, String qid, GetOptionCallback callback) {
    final String guidFinal = guid;
    final GetOptionCallback callbackFinal = callback;
    // The three strings arrive in doInBackground as params[0], params[1] and params[2]: guid, qid
    // and region.
    new GetUserTagTask() {

      @Override
      public void onPostExecute(GetUserTagTask.Return ng) {
        super.onPostExecute(ng);
        if (callbackFinal != null) {
          // onGetOptions also fires when tags parsed but the settings array was empty; isSelf and
          // isPublic are then false.
          if (!ng.error) {
            callbackFinal.onGetOptions(guidFinal, ng.isSelf, ng.isPublic, ng.userTagList);
          } else {
            callbackFinal.onGetError();
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, guid, qid, "AU");
  }

  /**
   * optIdx must index checkIn.getOptions(), or get throws on the calling thread before any task
   * starts. Channel fields stay null when there is no live channel, and JSONObject.put with a null
   * value leaves those keys out of the body.
   */
  public void setUserTag(
          String guid, CheckIn checkIn, int optIdx, String videoId, SetOptionCallback l) {
    final String finalGuid = guid;
    final CheckIn finalCheckIn = checkIn;
    final SetOptionCallback finalCallback = l;

    SetUserTagTask.Param p = new SetUserTagTask.Param();
    p.method = SetUserTagTask.Param.METHOD_SET;
    p.guid = guid;
    p.region = "AU";
    p.qid = checkIn.getId();
    p.videoId = videoId;
    if (checkIn.getLiveChannel() != null) {
      p.channelId = checkIn.getLiveChannel().getUuid();
      p.channelName = checkIn.getLiveChannel().getTitle();
      p.channelAvatar = checkIn.getLiveChannel().getAvatar();
    }

    CheckIn.Option opt = checkIn.getOptions().get(optIdx);
    p.type = checkIn.getType();
    p.oid = opt.getId();
    p.color = opt.getColorString();
    p.iconUrl = opt.getIconUrl();
    // A missing tint icon URL is sent as an empty string instead of being left out.
    p.tintColorUrl = (opt.getTintIconUrl() == null) ? "" : opt.getTintIconUrl();
    p.name = opt.getName();
    p.desc = opt.getDescription();

    new SetUserTagTask() {
      @Override
      public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (finalCallback != null) {
          // Reports the id of the CheckIn captured at call time, not a value from the response.
          finalCallback.onGetSettingResult(finalGuid, finalCheckIn.getId(), result);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
  }

  public void deleteUserTag(String guid, CheckIn checkIn, SetOptionCallback l) {
    deleteUserTag(guid, checkIn.getId(), l);
  }

  /**
   * A delete fills only guid, region, qid and method. doInBackground skips the option fields
   * because the method is DEL.
   */
  public void deleteUserTag(String guid, String qid, SetOptionCallback l) {
    final String finalGuid = guid;
    final String finalCheckIn = qid;
    final SetOptionCallback finalCallback = l;

    SetUserTagTask.Param p = new SetUserTagTask.Param();
    p.method = SetUserTagTask.Param.METHOD_DEL;
    p.guid = guid;
    p.region = "AU";
    p.qid = qid;

    new SetUserTagTask() {
      @Override
      public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (finalCallback != null) {
          finalCallback.onGetSettingResult(finalGuid, finalCheckIn, result);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, p);
  }

  public void getFollowingList(String guid, int start, int count,
          GetFollowingChannelCallback callback) {
    final GetFollowingChannelCallback callbackLocal = callback;
    // The task returns null on any request or parse failure, which is routed to onGetError.
    new GetFollowingListTask() {
      @Override
      public void onPostExecute(UserFollowingList result) {
        super.onPostExecute(result);
        if (callbackLocal != null) {
          if (result != null) {
            callbackLocal.onGetResult(result);
          } else {
            callbackLocal.onGetError();
          }
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GetFollowingListTask.Param(guid,
            start,
            count));
  }

  public interface SetOptionCallback {

    public void onGetSettingResult(String guid, String qid, boolean success);
  }

  public interface GetOptionCallback {

    public void onGetOptions(String guid, boolean self, boolean bousPublic,
            List<UserTag> userTagList);

    public void onGetError();
  }

  public interface GetFollowingChannelCallback {

    void onGetResult(UserFollowingList channel);

    void onGetError();
  }

  /**
   * Returns true only when tv_user_tags.result[0].ydht.status.code in the response is 200. Any
   * exception, including a missing key or empty array, gives false.
   */
  public static class SetUserTagTask extends AsyncTask<SetUserTagTask.Param, Void, Boolean> {

    private SetUserTagTask() {}

    @Override
    public Boolean doInBackground(Param... params) {
      JSONObject body = new JSONObject();
      try {
        // Only params[0] is read; any further params are ignored.
        String method = params[0].method;
        body.put("guid", params[0].guid);
        body.put("region", params[0].region);
        body.put("qid", params[0].qid);
        body.put("videoId", params[0].videoId);
        body.put("channelId", params[0].channelId);
        body.put("channelName", params[0].channelName);
        body.put("channelAvatar", params[0].channelAvatar);
        // A null method throws here and is caught, so the task returns false.
        if (params[0].method.equals(Param.METHOD_SET)) {
          body.put("type", params[0].type);
          body.put("oid", params[0].oid);
          body.put("color", params[0].color);
          body.put("iconUrl", params[0].iconUrl);
          body.put("tintIconUrl", params[0].tintColorUrl);
          body.put("name", params[0].name);
          body.put("desc", params[0].desc);
          body.put("isPublic", 1);
        }

        // The method travels in the query string, not the body. Only a path and a query are set
        // here, with no scheme or host.
        Uri.Builder uriBuilder = new Uri.Builder()
                .path("/v1/tv/set_user_tag")
                .appendQueryParameter("method", method);

        JsonHttpClient mClient = JsonHttpClientFactory.getHrClient();
        ICookieManager cookieManager = HomerunAccountManager
                .getInstance()
                .getCookieManager();
        // ensureCookiesValidate runs before getCookies, so the client is given the cookies as they
        // stand after that call.
        cookieManager.ensureCookiesValidate();
        mClient.setCookies(cookieManager.getCookies());

        String s = mClient.postJson(uriBuilder.build().toString(), body);
        JSONObject jobj = new JSONObject(s);
        JSONObject userTagResult = jobj.getJSONObject("tv_user_tags");
        JSONObject result = userTagResult.getJSONArray("result").getJSONObject(0);
        JSONObject ydht = result.getJSONObject("ydht");
        JSONObject status = ydht.getJSONObject("status");
        return status.getInt("code") == 200;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return false;
    }

    /**
     * Mutable fields filled by the caller. Those from type to desc are sent only when method is
     * METHOD_SET.
     */
    public static class Param {

      public static final String METHOD_DEL = "DEL";
      public static final String METHOD_SET = "SET";
      public String guid;
      public String region;
      public String qid;
      public String videoId;
      public String channelId;
      public String channelName;
      public String channelAvatar;

      public String method;
      public String type;
      public String oid;
      public String color;
      public String iconUrl;
      public String tintColorUrl;
      public String name;
      public String desc;

    }
  }

  public static class GetUserTagTask extends AsyncTask<String, Void, GetUserTagTask.Return> {

    private GetUserTagTask() {}

    /**
     * Expects guid, qid and region in that order; a null qid is left out of the body.
     */
    @Override
    public Return doInBackground(String... params) {
      JSONObject body = new JSONObject();
      Return ng = new Return();
      try {
        body.put("guid", params[0]);
        body.put("region", params[2]);
        if (params[1] != null) {
          body.put("qid", params[1]);
        }

        JsonHttpClient mClient = JsonHttpClientFactory.getHrClient();
        String s = mClient.postJson("/v1/tv/get_user_tag", body);
        JSONObject jobj = new JSONObject(s);
        JSONObject userSettingObj = jobj.getJSONObject("tv_user_setting");
        // Settings are optional: an empty array leaves isSelf and isPublic false without setting
        // error.
        if (userSettingObj.getJSONArray("result").length() > 0) {
          JSONObject result = userSettingObj.getJSONArray("result").getJSONObject(0);
          ng.isSelf = result.getBoolean("isSelf");
          ng.isPublic = result.getBoolean("isPublic");
        }

        JSONObject userTagResult = jobj.getJSONObject("tv_user_tags");
        // getJSONObject throws when tv_user_tags is absent, which lands in the catch with error
        // set. An empty result array sets error directly.
        if (userTagResult != null && userTagResult.getJSONArray("result").length() > 0) {
          JSONObject result = userTagResult.getJSONArray("result").getJSONObject(0);
          JSONArray tagList = result.getJSONArray("tagList");
          // Tags are parsed by UserTag.fillFromJson and added in array order; cnt is read once
          // before the loop.
          for (int i = 0, cnt = tagList.length(); i < cnt; i++) {
            UserTag userTag = new UserTag();
            userTag.fillFromJson(tagList.getJSONObject(i));
            ng.userTagList.add(userTag);
          }
        } else {
          ng.error = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        ng.error = true;
      }
      return ng;
    }

    // Used to return a group of data
    public static class Return {

      /**
       * Starts empty, so callers can iterate it even when error is set.
       */
      public List<UserTag> userTagList = new ArrayList<>();
      /**
       * Set only when the tag array was empty or an exception occurred.
       */
      public boolean error;
      public boolean isSelf = false;
      public boolean isPublic = false;
    }
  }

  public static class GetFollowingListTask extends
          AsyncTask<GetFollowingListTask.Param, Void, UserFollowingList> {

    private GetFollowingListTask() {}

    /**
     * Sends paging as query parameters. For example, start 20 and count 10 add start=20&count=10
     * next to region and guid.
     */
    @Override
    public UserFollowingList doInBackground(Param... params) {
      Param param = params[0];
      Uri.Builder uriBuilder = new Uri.Builder();
      uriBuilder.path("/v1/tv/user_following");
      uriBuilder.appendQueryParameter("region", "AU");
      uriBuilder.appendQueryParameter("guid", param.guid);
      uriBuilder.appendQueryParameter("start", Integer.toString(param.start));
      uriBuilder.appendQueryParameter("count", Integer.toString(param.count));
      try {
        JsonHttpClient mClient = JsonHttpClientFactory.getHrClient();
        JSONObject jobj = mClient.get(uriBuilder.build().toString());
        UserFollowingList ng = new UserFollowingList();
        JSONObject userSettingObj = jobj.getJSONObject("tv_user_setting");
        // Each section is applied only when its result array has an entry. A missing key throws,
        // and the whole call then returns null, discarding what was already parsed.
        if (userSettingObj != null && userSettingObj.getJSONArray("result").length() > 0) {
          ng.fillUserSetting(userSettingObj.getJSONArray("result").getJSONObject(0));
        }

        JSONObject followingArray = jobj.getJSONObject("following_list");
        if (followingArray != null && followingArray.getJSONArray("result").length() > 0) {
          ng.fillFromJson(followingArray.getJSONArray("result").getJSONObject(0));
        }

        return ng;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    /**
     * Immutable paging request; start and count are sent as decimal strings without range checks.
     */
    public static class Param {

      public final String guid;
      public final int start;
      public final int count;

      public Param(String guid, int start, int count) {
        this.guid = guid;
        this.start = start;
        this.count = count;
      }
    }
  }
}
