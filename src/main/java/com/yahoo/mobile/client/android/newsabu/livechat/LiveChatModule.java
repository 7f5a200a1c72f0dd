/*
 * Forwards each ILiveChat call unchanged to the LiveChat SDK's own singleton and keeps no state of
 * its own. The static init hands the SDK the context, the configs and Yi13nUtils::logEvent as its
 * event sink. It is separate from getInstance, which only builds this thin wrapper.
 */
package com.yahoo.mobile.client.android.newsabu.livechat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yahoo.mobile.common.util.Yi13nUtils;

import com.yahoo.mobile.client.android.livechat.core.Configs;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;

/**
 * Singleton {@link ILiveChat} over the chat SDK ({@link LiveChat}); its events go to the app's analytics.
 */
public class LiveChatModule implements ILiveChat {

  /**
   * Volatile so a thread that sees a non-null value also sees a fully built instance.
   */
  private static volatile LiveChatModule sInstance;

  public static LiveChatModule getInstance() {
    if (sInstance == null) {
      synchronized (LiveChatModule.class) {
        // The second check inside the lock stops two threads that both passed the first check from
        // each creating an instance.
        if (sInstance == null) {
          sInstance = new LiveChatModule();
        }
      }
    }
    return sInstance;
  }

  public static void init(@NonNull Context context, @NonNull Configs configs) {
    LiveChat.init(context, configs, Yi13nUtils::logEvent);
  }

  @Override
  public void signOutUser() {
    LiveChat.getInstance().signOutUser();
  }

  @Override
  public void queryInfo(@NonNull String roomId, LiveChat.ValueCallBack<ChatRoomInfo> cb) {
    LiveChat.getInstance().queryInfo(roomId, cb);
  }

  @Override
  public void signInWithToken(
          @NonNull String token, @NonNull UserInfo uInfo, LiveChat.ValueCallBack<UserInfo> cb) {
    LiveChat.getInstance().signInWithToken(token, uInfo, cb);
  }
}
