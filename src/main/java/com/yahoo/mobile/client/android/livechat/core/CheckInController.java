/*
 * Tracks the logged-in user's choice among a chat room's check-in options, along with the
 * per-option vote counts kept under the room's users node. The constructor requests option
 * metadata. Once that is ready, or on login or start, checkUserSelection fetches the user's saved
 * tag and onGetOptions maps it to an option index. resetOption and deleteOption write or delete
 * the tag first; on success, resetSelection adjusts the counts by transaction and informs the
 * CheckInChangeListener. The value listener keeps the option counts in data current and notifies
 * observers.
 */
package com.yahoo.mobile.client.android.livechat.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mobile.client.android.livechat.core.model.UserTag;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.CheckIn;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.List;

/**
 * Control the user selection operations
 */
public class CheckInController extends DataObserver<CheckIn> implements UserTagHelper.GetOptionCallback, CheckIn.Callback, LiveChat.UserLoginListener {

    private static final String TAG = "CheckInController";
    private UserTagHelper userTagHelper;
    /**
     * This runs after the super constructor call; each child under users is an option id holding
     * that option's count.
     */
    private DatabaseReference databaseReference = LiveChat.getInstance().getDatabase().getReference().child(path).child("users");
    /**
     * Becomes true once a saved selection has been applied, which forces the first tag result to
     * be applied even when the index already matches.
     */
    private boolean hasOption;

    public interface OptionChangeCallback {
        void onSuccess(int op);

        void onFailed();
    }

    public interface CheckInChangeListener {
        void onOptionChanged(int previous, int op);
    }

    private CheckInChangeListener checkInChangeListener;


    /**
     * Construct with check in data and query its fully information
     *
     * @param context Android Context
     * @param data
     */
    public CheckInController(@NonNull Context context, @NonNull CheckIn data) {
        super(data.getPath(), data.getClone());
        this.userTagHelper = UserTagHelper.getInstance(context);
        this.hasOption = false;
        // The result arrives through the CheckIn.Callback methods, where onMetaReady triggers
        // checkUserSelection.
        this.data.getMeta(this);
        LiveChat.getInstance().addUserLoginListener(this);

    }

    private void checkUserSelection() {
        // The options must be known to turn the tag's option id into an index, so nothing happens
        // before the metadata is complete.
        if (!data.hasCompleteMeta()) {
            return;
        }
        //Regard this chat room as a topic, check its user tag, and set the correct info
        LiveChat liveChat = LiveChat.getInstance();
        Log.i(TAG, "checkUserSelection isLogin = " + liveChat.isLogin());

        // Without a login there is no user to query; onUserLogin calls this again later.
        if (liveChat.isLogin()) {
            userTagHelper.getUserTags(liveChat.getCurrentUser(), data.getId(), this);
        }
    }

    public void setCheckInChangeListener(CheckInChangeListener checkInChangeListener) {
        this.checkInChangeListener = checkInChangeListener;
    }

    @Override
    public void observe() {
        super.observe();
        databaseReference.addValueEventListener(valueEventListener);
        // Metadata is requested again if the constructor's request has not completed it.
        if (!data.hasCompleteMeta()) {
            data.getMeta(this);
        }
    }

    @Override
    public void unObserve() {
        super.unObserve();
        databaseReference.removeEventListener(valueEventListener);
    }

    private ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Each child key is an option id and its value is a count, read as a long. Keys with
            // no matching option are skipped, and observers are notified even if none matched.
            for (DataSnapshot optionSnap : dataSnapshot.getChildren()) {
                CheckIn.Option option = data.getOption(optionSnap.getKey());
                if (option != null) {
                    option.setNumber((long) optionSnap.getValue());
                }
            }
            notifyDataUpdate(data);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private void resetSelection(int previous, int current) {
        // An index of -1 means no selection, so that side is skipped.
        if (previous > -1) {
            CheckIn.Option option = data.getOptions().get(previous);
            if (option != null) {
                DatabaseReference dbRef = databaseReference.child(option.getId());
                dbRef.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        if (mutableData.getValue() != null) {
                            long number = (long) mutableData.getValue();
                            // Decrements are clamped at 0 and an absent count is left absent; for
                            // example, a count of 5 becomes 4.
                            mutableData.setValue(number > 0 ? number - 1 : 0);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    }
                });
            }

        }
        if (current > -1) {
            CheckIn.Option option = data.getOptions().get(current);
            if (option != null) {
                DatabaseReference dbRef = databaseReference.child(option.getId());
                dbRef.runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        // An absent count starts at 1.
                        if (mutableData.getValue() == null) {
                            mutableData.setValue(1);
                        } else {
                            long number = (long) mutableData.getValue();
                            mutableData.setValue(number + 1);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                    }
                });
            }

        }
        // The local selection and the listener are updated right away, without waiting for either
        // transaction to finish.
        data.setSelected(current);
        notifyOptionChanged(previous, current);
    }

    private void notifyOptionChanged(int previous, int current) {
        if (checkInChangeListener != null) {
            checkInChangeListener.onOptionChanged(previous, current);
        }
    }

    @Override
    public void onGetOptions(UserInfo userInfo, boolean success, boolean cache, List<UserTag> tags) {
        // Only the first tag is used, and the success and cache flags are not consulted.
        if (tags.size() == 0) {
            return;
        }
        boolean notifyChange = false;
        UserTag tag = tags.get(0);
        String videoId = tag.getVideoId();
        String optionId = tag.getOptionId();
        CheckIn.Option option = data.getOption(optionId);
        int lastSelection = data.getSelected();

        if (option != null) {
            int currentSelection = data.getOptions().indexOf(option);
            // A change means the tag belongs to another room or points at a different index. For
            // example, a stored selection of -1 and a tag in this room for the option at index 2
            // count as changed, so the selection becomes 2 and the listener gets (-1, 2).
            boolean changed = !data.getChatRoomId().equals(videoId) || lastSelection != currentSelection;

            if (changed || !hasOption) {
                Log.i(TAG, "onGetOptions update parent last = " + lastSelection + " current = " + data.getSelected());
                // A tag from another room is rewritten for this room at the same index, and the
                // counts move from the last selection to the current one.
                if (!data.getChatRoomId().equals(videoId)) {
                    userTagHelper.setUserTag(userInfo, data, currentSelection, data.getChatRoomId(), null);
                    resetSelection(lastSelection, currentSelection);
                } else {
                    data.setSelected(currentSelection);
                    notifyOptionChanged(lastSelection, currentSelection);
                }
                notifyChange = true;
                hasOption = true;
            }
        }
        Log.i(TAG, "onGetOptions notifyChange = " + notifyChange);
    }

    @Override
    public void onGetError() {
    }

    @Override
    public void onMetaReady(CheckIn data) {
        checkUserSelection();
    }

    @Override
    public void getMetaError(CheckIn data) {
    }

    /**
     * terminate the controller
     */
    @Override
    public void abort() {
        super.abort();
        // Clearing the listener makes later notifyOptionChanged calls do nothing.
        checkInChangeListener = null;
        LiveChat.getInstance().removeUserLoginListener(this);
    }

    /**
     * user select an option
     *
     * @param optionIndex
     * @param optionChangeCallback
     */
    public void resetOption(final int optionIndex, final OptionChangeCallback optionChangeCallback) {

        if (!LiveChat.getInstance().isLogin()) {
            if (optionChangeCallback != null) {
                Log.e(TAG, "resetOption - Live chat non login yet");
                optionChangeCallback.onFailed();
            }
            return;
        }
        // Indices at or past the option count fail; with 3 options, index 3 fails while -1
        // deselects.
        if (data.getOptions().size() <= optionIndex) {
            if (optionChangeCallback != null) {
                optionChangeCallback.onFailed();
            }
            return;
        }
        if (-1 < optionIndex) {
            userTagHelper.setUserTag(LiveChat.getInstance().getCurrentUser(), data, optionIndex, data.getChatRoomId(), new UserTagHelper.SetOptionCallback() {
                @Override
                public void onGetSettingResult(UserInfo userInfo, String selectId, boolean success) {
                    if (success) {
                        // The previous index is read when the tag write succeeds, not when
                        // resetOption was called.
                        resetSelection(data.getSelected(), optionIndex);
                        if (optionChangeCallback != null) {
                            optionChangeCallback.onSuccess(optionIndex);
                        }
                    } else {
                        if (optionChangeCallback != null) {
                            optionChangeCallback.onFailed();
                        }
                    }
                }
            });
        } else {
            //de-select
            deleteOption(optionChangeCallback);
        }
    }

    @Override
    public void onUserLogin(UserInfo userInfo) {
        checkUserSelection();
    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void start() {
        // The saved selection is queried only when isObserving() returns false, before the
        // superclass start runs.
        if (!isObserving()) {
            checkUserSelection();
        }
        super.start();
    }

    /**
     * delete user selection
     *
     * @param optionChangeCallback
     */
    public void deleteOption(final OptionChangeCallback optionChangeCallback) {
        // Calling this while not logged in throws IllegalStateException; resetOption checks login
        // before it gets here.
        if (LiveChat.getInstance().isLogin()) {
            UserInfo userInfo = LiveChat.getInstance().getCurrentUser();
            userTagHelper.deleteUserTag(userInfo, data, new UserTagHelper.SetOptionCallback() {
                @Override
                public void onGetSettingResult(UserInfo userInfo, String selectId, boolean success) {
                    if (success) {
                        // Deselecting only decrements the previous option's count and reports -1
                        // to the callback.
                        resetSelection(data.getSelected(), -1);
                        if (optionChangeCallback != null) {
                            optionChangeCallback.onSuccess(-1);
                        }
                    } else {
                        if (optionChangeCallback != null) {
                            optionChangeCallback.onFailed();
                        }
                    }
                }
            });
        } else {
            throw new IllegalStateException("User not login");
        }
    }

}
