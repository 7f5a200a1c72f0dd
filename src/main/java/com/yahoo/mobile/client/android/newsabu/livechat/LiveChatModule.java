package com.yahoo.mobile.client.android.newsabu.livechat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.livechat.core.Configs;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;

/**
 * Singleton stub implementation of {@link ILiveChat}: initialization, sign-in and sign-out do
 * nothing.
 */
public class LiveChatModule implements ILiveChat {

  private static volatile LiveChatModule sInstance;

  /**
   * Double-checked locking. The volatile field makes other threads see only a fully constructed
   * instance.
   */
  public static LiveChatModule getInstance() {
    if (sInstance == null) {
      synchronized (LiveChatModule.class) {
        if (sInstance == null) {
          sInstance = new LiveChatModule();
        }
      }
    }
    return sInstance;
  }

  public static void init(@NonNull Context context, @NonNull Configs configs) {}

  @Override
  public void signOutUser() {}

  @Override
  public void queryInfo(@NonNull String roomId, LiveChat.ValueCallBack<ChatRoomInfo> cb) {
    // Never delivers a value. It only calls cb.getError(), so cb must not be null.
    cb.getError();
  }

  @Override
  public void signInWithToken(
          @NonNull String token, @NonNull UserInfo uInfo, LiveChat.ValueCallBack<UserInfo> cb) {}
}
