/*
 * A chat room counts as available only when endTime is zero and moderation is PRE or POST; the
 * JvmName exposes this to Java as LiveChatRoomUtil.
 */
@file:JvmName("LiveChatRoomUtil")

package com.yahoo.mobile.common.util

import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ModerationType

val ChatRoomInfo.isAvailable: Boolean
  get() = endTime == 0L && (moderationType == ModerationType.PRE || moderationType == ModerationType.POST)
