package com.yahoo.mobile.client.android.livechat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.CheckIn;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Message;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.android.livechat.ui.theme.ChatTheme;
import com.yahoo.mobile.client.android.livechat.ui.view.ChatMessageRowView;
import com.yahoo.mobile.client.android.newsabu.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat room's messages, oldest first, one {@link ChatMessageRowView} each. The signed-in
 * user's own messages carry the badge of the check-in option that the user has chosen.
 */
class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.RowHolder> {

    private final ChatTheme theme;
    private final List<Message> messages = new ArrayList<>();
    private View.OnClickListener avatarClickListener;
    private SmoothScroller smoothScroller;
    private CheckIn checkIn;
    private int maxHeight;

    static class RowHolder extends RecyclerView.ViewHolder {
        final ChatMessageRowView row;

        RowHolder(ChatMessageRowView row) {
            super(row);
            this.row = row;
        }
    }

    ChatMessageAdapter(@NonNull ChatTheme theme) {
        this.theme = theme;
    }

    void setAvatarClickListener(View.OnClickListener listener) {
        this.avatarClickListener = listener;
    }

    void setSmoothScroller(SmoothScroller smoothScroller) {
        this.smoothScroller = smoothScroller;
    }

    /**
     * The largest height a sticker row may take, in pixels.
     */
    void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        notifyDataSetChanged();
    }

    void resetCheckIn(CheckIn checkIn) {
        this.checkIn = checkIn;
        notifyDataSetChanged();
    }

    /**
     * Newer messages go to the end, and the list follows them.
     */
    void append(List<Message> newMessages) {
        final int start = messages.size();
        messages.addAll(newMessages);
        notifyItemRangeInserted(start, newMessages.size());
        if (smoothScroller != null) {
            smoothScroller.scrollToBottom();
        }
    }

    /**
     * Older messages go to the top; the rows on screen stay where they are.
     */
    void prepend(List<Message> oldMessages) {
        messages.addAll(0, oldMessages);
        notifyItemRangeInserted(0, oldMessages.size());
    }

    /**
     * Replaces the held message with the same key; an unknown key is ignored.
     */
    void update(Message message) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getKey().equals(message.getKey())) {
                messages.set(i, message);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Binds every row again for the user now signed in, whose own messages show differently.
     */
    void filter() {
        notifyDataSetChanged();
    }

    Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ChatMessageRowView row = (ChatMessageRowView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_chat_message_row, parent, false);
        row.getTvMessage().setTextColor(theme.getMessageTextColor());
        row.getAvatarContainer().setOnClickListener(avatarClickListener);
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        final Message message = messages.get(position);
        holder.row.bind(message, maxHeight, badgeFor(holder.row, message));
        holder.row.getAvatarContainer().setTag(R.id.livechat_userInfo,
                new MessageUser(message.getGuid(), message.getName(), message.getImage()));
    }

    private BadgeView.BadgePresent badgeFor(View row, Message message) {
        if (checkIn == null || checkIn.getSelectedOption() == null) {
            return null;
        }
        final UserInfo user = LiveChat.getInstance().getCurrentUser();
        if (user == null || user.id() == null || !user.id().equals(message.getGuid())) {
            return null;
        }
        return new CheckInUiPresenter.CheckInOptionBadgePresent(row.getContext(), checkIn.getSelectedOption());
    }
}
