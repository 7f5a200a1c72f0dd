package com.yahoo.canvass.stream.data.entity.message;

import com.yahoo.canvass.stream.data.entity.presence.MessagePresence;
import com.yahoo.canvass.stream.external.api.CanvassParams;
import com.yahoo.canvass.stream.ui.view.listener.ActionIconsClickedListener;

/**
 * Holds the data used to bind a message view holder
 */
public class ViewHolderBindData {

    private Message mMessage;
    private ActionIconsClickedListener mActionIconsClickedListener;
    private int mPosition;
    private CanvassParams mCanvassParams;
    private int mColor;
    private MessagePresence mMessagePresence;

    /**
     * Copies the builder's fields once. Later calls on the same builder do not change this object.
     */
    public ViewHolderBindData(Builder builder) {
        mMessage = builder.mMessage;
        mActionIconsClickedListener = builder.mActionIconsClickedListener;
        mPosition = builder.mPosition;
        mCanvassParams = builder.mCanvassParams;
        mColor = builder.mColor;
        mMessagePresence = builder.mMessagePresence;
    }

    /**
     * @return {@link ActionIconsClickedListener}
     */
    public ActionIconsClickedListener getActionIconsClickedListener() {
        return mActionIconsClickedListener;
    }

    /**
     * @return {@link CanvassParams}
     */
    public CanvassParams getCanvassParams() {
        return mCanvassParams;
    }

    /**
     * @return Message background color
     */
    public int getColor() {
        return mColor;
    }

    /**
     * @return {@link Message}
     */
    public Message getMessage() {
        return mMessage;
    }

    /**
     * @return {@link MessagePresence}
     */
    public MessagePresence getMessagePresence() {
        return mMessagePresence;
    }

    /**
     * @return Message position
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Builder pattern implementation
     */
    public static class Builder {

        private Message mMessage;
        private ActionIconsClickedListener mActionIconsClickedListener;
        private int mPosition;
        private CanvassParams mCanvassParams;
        private int mColor;
        private MessagePresence mMessagePresence;

        /**
         * Initialize {@link ActionIconsClickedListener}
         * @param actionIconsClickedListener {@link ActionIconsClickedListener}
         * @return {@link Builder}
         */
        public Builder actionIconsClickedListener(ActionIconsClickedListener actionIconsClickedListener) {
            this.mActionIconsClickedListener = actionIconsClickedListener;
            return this;
        }

        /**
         * Initialize background color
         * @param color Message background color
         * @return {@link Builder}
         */
        public Builder backgroundColor(int color) {
            this.mColor = color;
            return this;
        }

        /**
         * Create {@link ViewHolderBindData}
         * @return {@link ViewHolderBindData}
         */
        public ViewHolderBindData build() {
            // Performs no validation, so a missing message or listener only shows up when the
            // getters are used.
            return new ViewHolderBindData(this);
        }

        /**
         * Initialize {@link CanvassParams}
         * @param params {@link CanvassParams}
         * @return {@link Builder}
         */
        public Builder canvassParams(CanvassParams params) {
            this.mCanvassParams = params;
            return this;
        }

        /**
         * Initialize {@link Message}
         * @param message {@link Message}
         * @return {@link Builder}
         */
        public Builder message(Message message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Initialize {@link MessagePresence}
         * @param presence {@link MessagePresence}
         * @return {@link Builder}
         */
        public Builder messagePresence(MessagePresence presence) {
            this.mMessagePresence = presence;
            return this;
        }

        /**
         * Initialize message position
         * @param position Message position
         * @return {@link Builder}
         */
        public Builder position(int position) {
            this.mPosition = position;
            return this;
        }
    }
}
