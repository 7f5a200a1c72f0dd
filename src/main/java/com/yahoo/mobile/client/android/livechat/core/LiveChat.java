/*
 * Sets up a live-chat singleton on a separate, named Firebase app built from Configs. It holds the
 * database and auth handles along with the configs and tracking delegate. init must run once
 * before getInstance; later calls to init do nothing. Login needs two things: a Firebase current
 * user and an AuthUser set by a successful signInWithToken. Signing in always signs out first,
 * which notifies listeners of logout, and notifies them of login on success. queryInfo reads one
 * chat room's info node once and reports the result through a ValueCallBack.
 */
package com.yahoo.mobile.client.android.livechat.core;

import app.strings.UriBuilders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mobile.client.android.livechat.core.http.JsonHttpClient;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.client.android.livechat.core.tracking.TrackingManager;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.ArrayList;
import java.util.List;

public class LiveChat {

    /**
     * Supplies the Firebase options in init and is handed back unchanged by getConfigs.
     */
    private Configs configs;

    /**
     * One-shot result callback: onGetValue gets a non-null result on success, and getError is
     * called on failure or when no data was found.
     */
    public interface ValueCallBack<T> {
        void onGetValue(@NonNull T obj);

        void getError();
    }

    private static final String TAG = "LiveChat";
    /**
     * Set only by init; getInstance throws while it is still null.
     */
    private static LiveChat instance = null;

    /**
     * Wraps the UserInfo given to signInWithToken; a non-null AuthUser is the app-side half of the
     * isLogin check.
     */
    public static class AuthUser {
        private UserInfo userInfo;

        public AuthUser(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    private FirebaseDatabase firebaseDatabase;

    private FirebaseAuth firebaseAuth = null;

    private AuthUser authUser;

    /**
     * Null is ignored; the backing list allows duplicates, so adding the same listener twice makes
     * it receive each event twice, and remove drops one occurrence.
     */
    public void addUserLoginListener(UserLoginListener listener) {
        if(listener != null) {
            loginListeners.add(listener);
        }
    }

    public void removeUserLoginListener(UserLoginListener listener) {
        if(listener != null) {
            loginListeners.remove(listener);
        }
    }

    public FirebaseDatabase getDatabase() {
        return firebaseDatabase;
    }

    /**
     * Throws instead of returning null, so callers never need a null check but must call init
     * first.
     */
    public static LiveChat getInstance() {
        if (instance == null) {
            throw new RuntimeException("You should call LiveChat.init first");
        }
        return instance;
    }

    /**
     * Joins the stream-info root and the id, e.g. "abc" gives "streamingInfo/abc".
     */
    public static String buildChatRoomPath(String chatRoomId) {
        return PATH_STREAM_INFO + "/" + chatRoomId;
    }


    public interface UserLoginListener {

        void onUserLogin(UserInfo info);

        void onUserLogout();
    }

    /**
     * Listeners are notified in the order they were added.
     */
    private List<UserLoginListener> loginListeners = new ArrayList<>();

    private TrackingManager.TrackingDelegate trackingDelegate;

    /**
     * A second call returns at once, so configs or a delegate passed later are ignored even if
     * they differ.
     */
    public static void init(@NonNull Context context, @NonNull final Configs configs, @NonNull TrackingManager.TrackingDelegate trackingDelegate) {
        if (instance != null) return;
        if (configs == null) {
            throw new RuntimeException("configs should not be null!!");
        }

        FirebaseOptions.Builder builder = new FirebaseOptions.Builder()
                .setApplicationId(configs.appId)
                .setApiKey(configs.apiKey)
                .setDatabaseUrl(configs.databaseUrl);
        FirebaseOptions options = builder.build();

        // Registering under a name keeps these options apart from the app's default FirebaseApp;
        // the same name is used just below to fetch it back.
        FirebaseApp.initializeApp(context.getApplicationContext(), options, "abu_livechat");
        //default use context.getApplicationContext()

        FirebaseApp firebaseApp = FirebaseApp.getInstance("abu_livechat");
        // Both handles are bound to the named app, not the default one, so all reads and sign-ins
        // go to the configured database.
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(firebaseApp);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(firebaseApp);
        instance = new LiveChat(context, firebaseDatabase, firebaseAuth, configs, trackingDelegate);
    }

    private static final String PATH_STREAM_INFO = "streamingInfo";

    /**
     * Also initialises the HTTP client and shared store with the application context, so they
     * never hold on to an Activity.
     */
    private LiveChat(@NonNull Context context, @NonNull FirebaseDatabase firebaseDatabase, @NonNull FirebaseAuth firebaseAuth, @NonNull Configs configs, @NonNull TrackingManager.TrackingDelegate trackingDelegate) {
        this.firebaseDatabase = firebaseDatabase;
        this.firebaseAuth = firebaseAuth;
        this.configs = configs;
        this.trackingDelegate = trackingDelegate;
        Context ctx = context.getApplicationContext();
        JsonHttpClient.init(ctx);
        SharedStore.getInstance().init(ctx);
    }

    /**
     * False if Firebase has no current user or signInWithToken has not succeeded on this instance;
     * either one alone is not enough.
     */
    public boolean isLogin() {
        return firebaseAuth.getCurrentUser() != null && authUser != null;
    }

    public UserInfo getCurrentUser() {
        if (isLogin()) {
            return authUser.userInfo;
        }
        return null;
    }

    /**
     * Reads the node once. A missing or childless node (zero children) goes to getError, and
     * anything else is parsed into a ChatRoomInfo keyed by the snapshot key.
     */
    public void queryInfo(@NonNull final String chatRoomId, final ValueCallBack<ChatRoomInfo> valueCallBack) {
        if (chatRoomId == null) return;
        final String path = UriBuilders.buildPath(this.PATH_STREAM_INFO + "/", chatRoomId);

        DatabaseReference mReference = firebaseDatabase.getReference();

        mReference.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChatRoomInfo roomInfo = null;
                if (dataSnapshot.getChildrenCount() > 0) {
                    roomInfo = new ChatRoomInfo(path, dataSnapshot.getKey());
                    roomInfo.fillFromDataSnapshot(dataSnapshot);
                }
                if (roomInfo != null) {
                    valueCallBack.onGetValue(roomInfo);
                } else {
                    valueCallBack.getError();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Logging is guarded so that a failure while building the message cannot stop
                // getError from being reached.
                try {
                    Log.e(TAG, "get chat error - " + databaseError.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (valueCallBack != null) {
                    valueCallBack.getError();
                }
            }
        });

    }

    /**
     * The previous session is ended first, so listeners see onUserLogout before the new attempt.
     * On success the order is: store authUser, call the callback, notify listeners. On failure
     * authUser stays null and isLogin is false.
     */
    public void signInWithToken(@NonNull String token, @NonNull final UserInfo userInfo, final ValueCallBack<UserInfo> callBack) {
        signOutUser();
        firebaseAuth.signInWithCustomToken(token)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            authUser = new AuthUser(userInfo);
                            callBack.onGetValue(userInfo);
                            notifyLogin(userInfo);
                        } else
                            callBack.getError();
                    }
                });

    }

    /**
     * Firebase sign-out and the logout notification happen only when an AuthUser exists; otherwise
     * this just clears the field.
     */
    public void signOutUser() {
        if (authUser != null) {
            firebaseAuth.signOut();
            notfyLogout();
        }
        authUser = null;
    }

    /**
     * Called from signInWithToken after a successful sign-in; it calls each listener on the
     * calling thread.
     */
    public void notifyLogin(UserInfo info) {
        for (UserLoginListener listener : loginListeners) {
            listener.onUserLogin(info);
        }
    }

    public void notfyLogout() {
        for (UserLoginListener listener : loginListeners) {
            listener.onUserLogout();
        }
    }

    public TrackingManager.TrackingDelegate getTrackingDelegate() {
        return trackingDelegate;
    }

    public Configs getConfigs() {
        return configs;
    }


    public static final String DEV_YQL_HOST = "https://dev.chat-service.example";
    public static final String DEV_YQL_TOKEN_HOST = "https://dev.chat-service.example";
}
