package com.yahoo.mobile.client.android.livechat.ui.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.livechat.ui.softInput.SoftInputTheme;

/**
 * Colours of a chat room page: the message list, the promotion banner, the message text and the
 * input bar.
 */
public class ChatTheme extends ITheme {
    private final SoftInputTheme softInputTheme;
    private final int chatBackgroundRes;
    private final int promoteBackgroundRes;
    private final int messageColorRes;

    public ChatTheme(@NonNull Context context, @NonNull SoftInputTheme softInputTheme, int chatBackgroundRes,
                     int promoteBackgroundRes, int messageColorRes) {
        super(context);
        this.softInputTheme = softInputTheme;
        this.chatBackgroundRes = chatBackgroundRes;
        this.promoteBackgroundRes = promoteBackgroundRes;
        this.messageColorRes = messageColorRes;
    }

    public SoftInputTheme getSoftInputTheme() {
        return softInputTheme;
    }

    /**
     * A new drawable on each call, so views do not share one.
     */
    public Drawable getChatBackground() {
        return new ColorDrawable(ContextCompat.getColor(context, chatBackgroundRes));
    }

    public Drawable getPromoteBackground() {
        return new ColorDrawable(ContextCompat.getColor(context, promoteBackgroundRes));
    }

    @ColorInt
    public int getMessageTextColor() {
        return ContextCompat.getColor(context, messageColorRes);
    }
}
