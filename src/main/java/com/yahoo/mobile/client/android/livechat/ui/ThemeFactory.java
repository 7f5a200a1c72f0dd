/*
 * Builds the ChatTheme for a page theme key, pairing each set of colour resources with an
 * input-bar theme; it is static only.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import android.content.Context;
import android.text.InputType;

import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.ui.softInput.SoftInputTheme;
import com.yahoo.mobile.client.android.livechat.ui.theme.ChatTheme;

/**
 * The chat page colours for {@link ChatFragment#LIGHT} and {@link ChatFragment#DARK}; any other key
 * gets the light one.
 */
public class ThemeFactory {

    private ThemeFactory() {
    }

    public static ChatTheme getChatTheme(Context context, @ChatFragment.Theme int theme) {
        // Both themes share this input type: a text class with sentence capitals and no multi-line
        // flag.
        final int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        // Only DARK takes the dark resources; every other key, LIGHT included, falls through to
        // the light return below.
        if (theme == ChatFragment.DARK) {
            return new ChatTheme(context, new SoftInputTheme(context, R.color.livechat_dark_input_bg, inputType),
                    R.color.livechat_dark_chat_bg, R.color.livechat_dark_promote_bg,
                    R.color.livechat_dark_message);
        }
        return new ChatTheme(context, new SoftInputTheme(context, R.color.livechat_light_input_bg, inputType),
                R.color.livechat_light_chat_bg, R.color.livechat_light_promote_bg,
                R.color.livechat_light_message);
    }
}
