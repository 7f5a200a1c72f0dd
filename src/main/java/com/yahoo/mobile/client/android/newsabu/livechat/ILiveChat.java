/*
 * Contract for chat-room operations: signing the user out, looking up a room by id, and signing in
 * with a token and user info. Lookup and sign-in results arrive through LiveChat.ValueCallBack.
 */
package com.yahoo.mobile.client.android.newsabu.livechat;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;

public interface ILiveChat {
  void signOutUser();

  void queryInfo(@NonNull String roomId, LiveChat.ValueCallBack<ChatRoomInfo> cb);

  void signInWithToken(
          @NonNull String token, @NonNull UserInfo userInfo, LiveChat.ValueCallBack<UserInfo> cb);
}
