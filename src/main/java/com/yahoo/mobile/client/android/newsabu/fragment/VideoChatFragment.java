/*
 * Shows one content item as a pager page that becomes either a live video with chat or a plain VOD
 * page. On view creation it asks the live chat module about the content's chat room, then clears
 * its root and fills it with a video-plus-chat layout if the room is available, or adds a
 * VodFragment if it is not or the query fails. The video area uses a web player for "outlink"
 * content and otherwise a content video manager, which may be reused from a picture-in-picture
 * stub. The chosen player replaces a do-nothing controller, so pager, hidden-state, back-stack and
 * lifecycle callbacks can call play and pause at any time. Chat sign-in follows the account state
 * through a token fetch, and the shared flags isCurrent and isStateSaved decide when playback
 * starts and when late asynchronous results may still commit fragment transactions.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatador.mobile.platform.phoenix.core.IAccount;
import com.yahoo.mobile.client.android.livechat.core.CheckInController;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.android.livechat.ui.ChatFragment;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager;
import com.yahoo.mobile.client.android.newsabu.chat.AccountUserInfo;
import com.yahoo.mobile.client.android.newsabu.chat.FetchTokenHelper;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ActionbarRequester;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ContentController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.ContentVideoPlayerController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.IVideoPlayerController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.MainActivityController;
import com.yahoo.mobile.client.android.newsabu.fragment.controller.WebVideoPlayerController;
import com.yahoo.mobile.client.android.newsabu.fragment.listener.PageStateListener;
import com.yahoo.mobile.client.android.newsabu.fragment.tv24hours.UserProfileFragment;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.livechat.LiveChatModule;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.tv24hours.IPopupListener;
import com.yahoo.mobile.client.android.newsabu.video.ContentVideoManager;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.client.android.newsabu.view.ShareItemView;
import com.yahoo.mobile.common.util.LiveChatRoomUtil;

import java.util.List;

/**
 * This fragment will decide to show a {@link VodFragment} or {@link ChatFragment} page base on
 * {@link ChatRoomInfo}
 */
public class VideoChatFragment extends Fragment implements ShareItemView.Sharable,
        PageStateListener, ActionbarRequester, ContentControlFragment.Commentable,
        CheckInController.CheckInChangeListener, IPopupListener,
        HomerunAccountManager.AccountStateListener, FragmentManager.OnBackStackChangedListener,
        ChatFragment.onAvatarClick, ChatFragment.Controller {
    /**
     * Argument keys that newInstance writes and onCreate reads back; KEY_AUTOPLAY is read later in
     * inflateVideoChatPage.
     */
    private static final String KEY_CONTENT = "key_content";
    private static final String KEY_CATEGORY = "key_category";
    private static final String KEY_AUTOPLAY = "key_auto_play";
    private static final String KEY_PAGETYPE = "key_pagetype";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_ABSOLUTE_POSITION = "key_absolute_position";

    public static final String TAG = "VideoChatFragment";

    /**
     * Read from the arguments in onCreate; its uuid also serves as the chat room id in
     * queryStreamInfo and inflateVideoChatPage.
     */
    private Content content;
    private Category category;
    /**
     * Empty string when no category was passed; inflateVodFragment uses it to look up the standard
     * category for the VOD page.
     */
    private String categoryName;
    /**
     * Passed unchanged to the share overlay built by the video share button.
     */
    private long spaceId = 0;
    private int position;
    private int pageType;


    /**
     * Layout inflated in onCreateView; it stays empty until the stream query answers, which clears
     * it and fills it with the chosen page.
     */
    private ViewGroup root;
    /**
     * Holds the VodFragment or the ChatFragment once one is created; paging, share, comment and
     * touch handling forward to it only when it is non-null and of the matching type.
     */
    private Fragment attachedFragment;
    /**
     * Starts as a do-nothing controller and is replaced by a web or content video controller once
     * the video layout is built.
     */
    private IVideoPlayerController videoPlayerController;

    /**
     * Non-null only after initChatPage runs for an available room; the sign-in callback checks it
     * before notifying the chat page of the user.
     */
    private ChatFragment chatFragment;
    /**
     * The activity's support fragment manager, taken in onCreate and used only to track back-stack
     * depth.
     */
    private FragmentManager fragmentManager;
    private HomerunAccountManager homerunAccountManager;

    /**
     * True until the stream query answers; both answer paths set it to false, and isShowActionbar
     * reports it.
     */
    private boolean enableActionBar = true;
    /**
     * Set by onPageScrolledIn and onPageScrolledOut; it gates playback and is passed to pages
     * created later.
     */
    private boolean isCurrent = false;
    /**
     * Set in onSaveInstanceState and cleared in onResume; asynchronous callbacks return early
     * while it is set, so they don't commit transactions after state was saved.
     */
    private boolean isStateSaved = false;

    private int currentPosition = 0;
    /**
     * Back-stack count recorded in onCreateView; playback resumes only when the count comes back
     * to this value.
     */
    private int backStackLevel = 0;

    /**
     * The no-op controller lets play, pause and destroy be called before any video layout exists,
     * for example when the page is scrolled in before the stream query answers.
     */
    public VideoChatFragment() {
        videoPlayerController = new IVideoPlayerController() {
            @Override
            public void play() {
            }

            @Override
            public void pause() {
            }

            @Override
            public void destroy() {
            }
        };
    }

    /**
     * Signs the chat user out only when no account is logged in, so a chat session from an earlier
     * account does not remain.
     */
    private void clearUserIfNotLogin() {
        if (!homerunAccountManager.isUserLoggedIn()) {
            LiveChatModule.getInstance().signOutUser();
        }
    }

    /**
     * Looks at the parent fragment first, then the activity; returns null when neither implements
     * ContentController, so every caller checks for null.
     */
    private ContentController getContentController() {
        Fragment controller = getParentFragment();
        if (controller instanceof ContentController) {
            return ((ContentController) controller);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof ContentController) {
                return (ContentController) activity;
            }
        }
        return null;
    }

    /**
     * Because attachToRoot is true, inflate returns root itself, so the lookup and the layout
     * listener below act on root.
     */
    private void inflateVideoChatPage(@NonNull String chatRoomUUID, @Nullable String chatRoomTitle) {
        // newInstance always stores false here, so for fragments it creates only isCurrent starts
        // playback on first layout.
        boolean autoPlay = getArguments().getBoolean(KEY_AUTOPLAY);
        final LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        final View v = li.inflate(R.layout.fragment_video_chat, root, true);

        ViewGroup mVideoLayout = v.findViewById(R.id.video_cover);

        // The real controller is installed here, before the layout listener can call play on it.
        initVideoPlayer(mVideoLayout);

        // One-shot listener: on the first layout change it removes itself whether or not playback
        // was scheduled, and posting defers the action bar hiding and play until that layout pass
        // has finished.
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (isCurrent || autoPlay) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            ContentController contentController = getContentController();
                            if (contentController != null) {
                                contentController.setActionBarHide(true);
                            }
                            videoPlayerController.play();
                        }
                    });
                }
                v.removeOnLayoutChangeListener(this);
            }
        });

        // When pageType is PAGE_TYPE_PIP, the action bar is hidden right away instead of waiting
        // for playback to start.
        if (pageType == ContentControlFragment.PAGE_TYPE_PIP) {
            ContentController contentController = getContentController();
            if (contentController != null) {
                contentController.setActionBarHide(true);
            }
        }
        // A second room query, this time to build the chat fragment below the video.
        queryChatRoomInfo(chatRoomUUID, chatRoomTitle);
    }

    /**
     * If this page is already current, the pager's scrolled-in call went through while no child
     * existed, so the new VodFragment is told it is scrolled in and the action bar is hidden
     * before it is added.
     */
    private void inflateVodFragment() {
        final FragmentManager fm = getFragmentManager();
        Category standardCategory = ContentProviderFactory.getContentProvider().getCategoryByDisplayNameForStandard(categoryName);
        attachedFragment = VodFragment.newInstance(content, position, pageType, currentPosition, standardCategory);
        if (isCurrent) {
            VodFragment f =  (VodFragment) attachedFragment;
            f.onPageScrolledIn();
            ContentController contentController = getContentController();
            if (contentController != null) {
                contentController.setActionBarHide(true);
            }
        }
        // The commit throws IllegalStateException if state was already saved; the exception is
        // only logged, and no VOD page is shown.
        try {
            fm.beginTransaction().add(R.id.ll_root, attachedFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * Added through the child fragment manager into the chat container of the video-chat layout;
     * attachedFragment is set before the commit, so it points at the chat fragment even if the
     * commit throws.
     */
    private void initChatPage(ChatRoomInfo chatRoomInfo, String chatRoomTitle) {
        chatFragment = ChatFragment.newInstance(chatRoomTitle, chatRoomInfo, 0, 0);
        chatFragment.setCurrent(isCurrent);
        chatFragment.setOnAvatarClick(this);
        attachedFragment = chatFragment;
        final FragmentManager fm = getChildFragmentManager();
        try {
            fm.beginTransaction().add(R.id.fl_chatroom, attachedFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            // Runs only if the commit call did not throw; commit is asynchronous, so the chat
            // fragment may not be attached yet at this point.
            chatFragment.setController(this);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set up the in-app video player, reusing the video manager of an existing PiP stub if given.
     *
     * @param parent container holding the play button and the video root
     * @param videoSize width and height of the video area
     * @param contentVideoPipCalbakStub existing PiP callback stub, or null
     */
    private void initContentVideoPlayer(ViewGroup parent, int[] videoSize, ContentControlFragment.ContentVideoPipCallbackStub contentVideoPipCalbakStub) {
        ImageView mPlayView = parent.findViewById(R.id.iv_play);
        ViewGroup mVideoLayout = parent.findViewById(R.id.fl_video_root);

        ContentVideoManager mContentVideoUIManager = null;

        // Without a stub, a new stub and a new video manager are created and linked; with one, its
        // existing manager is reused, so playback already held by the picture-in-picture stub
        // carries over.
        if (null == contentVideoPipCalbakStub) {
            contentVideoPipCalbakStub = new ContentControlFragment.ContentVideoPipCallbackStub(content.getUuid(), this, content, category);
            mContentVideoUIManager = new ContentVideoManager();
            mContentVideoUIManager.setVideoPipCallbackStub(contentVideoPipCalbakStub);
        } else {
            mContentVideoUIManager = contentVideoPipCalbakStub.getVideoManager();
        }

        // Binds the manager to the video root, the play button and the 16:9 size computed in
        // initVideoPlayer.
        mContentVideoUIManager.initializeVideoElements("live_chat",
                mVideoLayout, content.getUuid(), getActivity(), "", R.color.black, videoSize, mPlayView, null, "all");
        mContentVideoUIManager.enableLiveTag(true);
        mContentVideoUIManager.enableShare(true);
        // The share button opens a share overlay built from the content's title, uuid, link and
        // type plus spaceId, shown in this fragment's own fragment manager.
        mContentVideoUIManager.setVideoListener(new ContentVideoManager.SimpleVideoListener() {
            @Override
            public void onShareButtonClick(List<ContentVideoManager.VideoParam> videoSource, int startPosition) {
                super.onShareButtonClick(videoSource, startPosition);
                ShareOverlayFragment shareOverlayFragment = ShareOverlayFragment.newInstanceFromLiveChat(
                        content.getTitle(), null, content.getUuid(), content.getLink(), spaceId,
                        content.getType());
                FragmentManager fm = getFragmentManager();
                shareOverlayFragment.show(fm, "fragment_share_overlay");
            }
        });
        // From here on every play, pause and destroy call reaches the content video manager.
        videoPlayerController = new ContentVideoPlayerController(mContentVideoUIManager);


    }

    private void initVideoPlayer(ViewGroup mVideoLayout) {
        final ViewGroup.LayoutParams layoutParams = mVideoLayout.getLayoutParams();
        int screenWidth = DisplayUtils.getDisplayWidthPixels(getActivity());
        // Height is width times 9/16, rounded to nearest: a 1080 px wide screen gives 1080 × 9 /
        // 16 = 607.5, plus 0.5 is 608.0, cast to 608.
        int mVideoHeight = (int) ((float) screenWidth * 9f / 16f + 0.5f);
        layoutParams.width = screenWidth;
        layoutParams.height = mVideoHeight;
        mVideoLayout.setLayoutParams(layoutParams);

        // Content of type "outlink" plays its link in the web player; every other type uses the
        // content video manager.
        if ("outlink".equals(content.getType())) {
            initWebVideoPlayer(content.getLink(), mVideoLayout);
        } else {
            ContentControlFragment.ContentVideoPipCallbackStub contentVideoPipCalbakStub = null;
            // Only picture-in-picture pages fetch the shared stub, and it is re-initialised with
            // this fragment only when its tag equals the content uuid.
            if (pageType == ContentControlFragment.PAGE_TYPE_PIP) {
                contentVideoPipCalbakStub = ContentControlFragment.getContentVideoPipCallbackStub();
                if (null != contentVideoPipCalbakStub && content.getUuid().equals(contentVideoPipCalbakStub.getTag())) {
                    contentVideoPipCalbakStub.init(this, content, category);
                }
            }
            initContentVideoPlayer(mVideoLayout,new int[]{screenWidth, mVideoHeight}, contentVideoPipCalbakStub);
        }
    }

    /**
     * Receives content.getLink() from initVideoPlayer; the play button is hidden because the web
     * player draws its own controls.
     */
    private void initWebVideoPlayer(String videoUuid, ViewGroup parent) {
        ImageView mPlayView = parent.findViewById(R.id.iv_play);
        ViewGroup mVideoLayout = parent.findViewById(R.id.fl_video_root);
        mPlayView.setVisibility(View.GONE);
        videoPlayerController = new WebVideoPlayerController(videoUuid, mVideoLayout, getActivity());

    }

    /**
     * Sign in the chat user if the account is logged in; otherwise optionally open the sign-in screen.
     */
    private void signInChat(boolean withLoginPage) {
        // Without a logged-in account nothing happens unless withLoginPage is true, in which case
        // only the sign-in screen is opened.
        if (homerunAccountManager.isUserLoggedIn()) {
            signInChat(homerunAccountManager.getAccount());
        } else {
            if (withLoginPage) {
                homerunAccountManager.openSignInScreen();
            }
        }
    }

    /**
     * Sign-in takes two steps: fetch a token for the account, then sign in to the live chat module
     * with it; errors in either step are ignored.
     */
    private void signInChat(IAccount account) {
        final AccountUserInfo accountUserInfo = new AccountUserInfo(account);
        final LiveChat.ValueCallBack<UserInfo> callback = new LiveChat.ValueCallBack<UserInfo>() {
            @Override
            public void onGetValue(@NonNull UserInfo value) {
                // If the chat page does not exist yet, the signed-in user is not passed to it
                // here.
                if (chatFragment != null) {
                    chatFragment.notifyUserLogin(value);
                }
            }

            @Override
            public void getError() {
                // ignore
            }
        };


        FetchTokenHelper.getInstance(getContext()).getToken(new FetchTokenHelper.ICallbacks() {
            @Override
            public void onGetToken(String token) {
                LiveChatModule.getInstance()
                        .signInWithToken(token, accountUserInfo, callback);
            }

            @Override
            public void onGetError() {
            }
        }, account);


    }

    /**
     * Query chat room info and show the chat page if the room is available
     *
     * @param chatRoomUUID id of the chat room
     * @param chatRoomTitle title of the chat room
     */
    private void queryChatRoomInfo(@NonNull final String chatRoomUUID, @Nullable final String chatRoomTitle) {
        // Returns early on a null id, so no query is sent.
        if (chatRoomUUID == null) {
            return;
        }
        LiveChatModule.getInstance().queryInfo(chatRoomUUID, new LiveChat.ValueCallBack<ChatRoomInfo>() {
            @Override
            public void getError() {
            }

            @Override
            public void onGetValue(@NonNull final ChatRoomInfo chatRoom) {
                // Results arrive asynchronously, so they are dropped once the fragment is gone,
                // not resumed, or has saved state. Committing a transaction after
                // onSaveInstanceState throws IllegalStateException. isStateSaved is cleared again
                // in onResume.
                if (!VideoChatFragment.this.isAdded() || VideoChatFragment.this.isDetached() || !VideoChatFragment.this.isResumed() || isStateSaved) {
                    return;
                }
                // An unavailable room leaves the video layout without a chat page.
                if (LiveChatRoomUtil.isAvailable(chatRoom)) {
                    initChatPage(chatRoom, chatRoomTitle);
                }
            }
        });
    }

    /**
     * Query chat room info, to check if this content is a live chat or not
     *
     * @param chatRoomUUID id of the chat room
     */
    private void queryStreamInfo(String chatRoomUUID) {
        // Both answers use the same guard as queryChatRoomInfo: they are ignored unless the
        // fragment is added, not detached, resumed and has not saved state.
        LiveChatModule.getInstance().queryInfo(chatRoomUUID, new LiveChat.ValueCallBack<ChatRoomInfo>() {
            @Override
            public void getError() {
                if (!VideoChatFragment.this.isAdded() || VideoChatFragment.this.isDetached() || !VideoChatFragment.this.isResumed() || isStateSaved) {
                    return;
                }
                // Root is emptied before either page is added, so only one page shows at a time.
                root.removeAllViews();
                enableActionBar = false;
                inflateVodFragment();
                return;
            }

            @Override
            public void onGetValue(@NonNull final ChatRoomInfo chatRoom) {
                if (!VideoChatFragment.this.isAdded() || VideoChatFragment.this.isDetached() || !VideoChatFragment.this.isResumed() || isStateSaved) {
                    return;
                }
                root.removeAllViews();
                enableActionBar = false;
                // An available room builds video plus chat, using the content's uuid and title as
                // the room id and title; otherwise the VOD page is shown.
                if (LiveChatRoomUtil.isAvailable(chatRoom)) {
                    inflateVideoChatPage(content.getUuid(), content.getTitle());
                } else {
                    inflateVodFragment();
                }
            }
        });
    }

    /**
     * Arguments are stored in a Bundle so they come back after the fragment is recreated; autoplay
     * is always written as false.
     */
    public static VideoChatFragment newInstance(Content content, int positionOfPager, int pageType,
                                                int currentPosition, Category category) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_CONTENT, content);
        bundle.putParcelable(KEY_CATEGORY, category);
        bundle.putInt(KEY_POSITION, positionOfPager);
        bundle.putBoolean(KEY_AUTOPLAY, false);
        bundle.putInt(KEY_PAGETYPE, pageType);
        bundle.putInt(KEY_ABSOLUTE_POSITION, currentPosition);
        final VideoChatFragment fragment = new VideoChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the profile of the user whose avatar was tapped in the chat; the activity is cast to
     * MainActivityController.
     */
    @Override
    public void avatarOnClick(final String guid, final String displayName,
                              final String imageUri) {
        UserProfileFragment.launch(getActivity().getSupportFragmentManager(),
                (MainActivityController) getActivity(), guid, displayName, imageUri);
    }

    @Override
    public boolean isShowActionbar() {
        return enableActionBar;
    }

    /**
     * Example: with backStackLevel 0, pushing one entry makes the count 1 and pauses the video;
     * popping back to 0 plays again, but only while the page is current.
     */
    @Override
    public void onBackStackChanged() {
        if (isCurrent && fragmentManager.getBackStackEntryCount() == backStackLevel) {
            videoPlayerController.play();
        } else {
            videoPlayerController.pause();
        }
    }

    /**
     * Registers for account changes here and unregisters in onDestroy; clearing a stale user first
     * means the silent sign-in below starts from the current login state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        content = arguments.getParcelable(KEY_CONTENT);

        category = arguments.getParcelable(KEY_CATEGORY);
        categoryName = category != null ? category.getDisplayName() : "";
        position = arguments.getInt(KEY_POSITION);
        pageType = arguments.getInt(KEY_PAGETYPE);
        currentPosition = arguments.getInt(KEY_ABSOLUTE_POSITION);

        fragmentManager = getActivity().getSupportFragmentManager();

        homerunAccountManager = HomerunAccountManager.getInstance();
        homerunAccountManager.addListener(this);
        // Clear user every time before onCreateView
        clearUserIfNotLogin();

        signInChat(false);
    }

    /**
     * The fully opaque 1.0-to-1.0 animation keeps this view drawn for the medium animation time
     * while the parent is removed, instead of running the normal exit.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Fragment parentFragment = getParentFragment();
        // Stop hide animation while the parent fragment is being removed
        if (!enter && parentFragment != null && parentFragment.isRemoving()) {
            Animation anim = new AlphaAnimation(1.0f, 1.0f);
            anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            return anim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_root, container, false);

        // The stream query is asynchronous, so root is returned empty and filled later by
        // queryStreamInfo.
        if (content != null) {
            queryStreamInfo(content.getUuid());
        }
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // On ACTION_DOWN, if the chat page's disableInputMethod returns true, the touch is
                // consumed and parents may not intercept it; all other events fall through
                // unhandled.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (attachedFragment instanceof ChatFragment) {
                            if (((ChatFragment) attachedFragment).disableInputMethod()) {
                                root.requestDisallowInterceptTouchEvent(true);
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // The level snapshot and the listener registration pair with the removal in onDestroyView.
        backStackLevel = fragmentManager.getBackStackEntryCount();
        fragmentManager.addOnBackStackChangedListener(this);

        requestHideNavigation();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys whichever controller is current; if the stream query never answered, that is
        // the no-op controller.
        videoPlayerController.destroy();

        fragmentManager.removeOnBackStackChangedListener(this);

        requestShowNavigation();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        homerunAccountManager.removeListener(this);
    }

    /**
     * Only option 0 of dialog 1 acts, and only when the activity is a MainActivityController; the
     * user's own profile opens when requestLogin returns false.
     */
    @Override
    public void onDialogOptionClicked(int dialogId, int option, String dialogTag) {
        // Launch my profile page
        if (dialogId == 1) {
            if (option == 0 && getActivity() instanceof MainActivityController) {
                if (!requestLogin()) {
                    IAccount account = HomerunAccountManager.getInstance().getAccount();
                    UserProfileFragment.launch(getActivity().getSupportFragmentManager(),
                            (MainActivityController) getActivity(), account.getGUID(),
                            account.getDisplayName(),
                            account.getImageUri());
                }
            }
        }
    }

    @Override
    public void onDialogCancelled(int dialogId) {
    }

    /**
     * Hiding always pauses and showing always plays, without checking isCurrent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            videoPlayerController.pause();
        } else {
            videoPlayerController.play();
        }
    }

    /**
     * Signs in to chat with the account now held by the account manager.
     */
    @Override
    public void onLogin(String fullGUID) {
        this.signInChat(homerunAccountManager.getAccount());
    }

    @Override
    public void onLogout() {
        LiveChatModule.getInstance().signOutUser();
    }

    @Override
    public void onPageScrolledIn() {
        videoPlayerController.play();
        if (null != attachedFragment) {
            if (attachedFragment instanceof PageStateListener) {
                ((PageStateListener) attachedFragment).onPageScrolledIn();
            }
        }
        isCurrent = true;
        if (null != attachedFragment) {
            if (attachedFragment instanceof ChatFragment) {
                ((ChatFragment) attachedFragment).setCurrent(true);
            }
        }
    }

    @Override
    public void onPageScrolledOut() {
        videoPlayerController.pause();
        if (null != attachedFragment) {
            if (attachedFragment instanceof PageStateListener) {
                ((PageStateListener) attachedFragment).onPageScrolledOut();
            }
        }
        isCurrent = false;
        if (null != attachedFragment) {
            if (attachedFragment instanceof ChatFragment) {
                ((ChatFragment) attachedFragment).setCurrent(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Clearing isStateSaved lets later asynchronous answers commit transactions again; playback
     * resumes only for the current, visible page.
     */
    @Override
    public void onResume() {
        super.onResume();
        isStateSaved = false;
        if (isCurrent && !isHidden()) {
            videoPlayerController.play();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isStateSaved = true;
    }

    /**
     * Share requests go to the child page only if it implements Sharable; otherwise they are
     * dropped.
     */
    @Override
    public void onShare(FragmentManager fm) {
        if (null != attachedFragment && attachedFragment instanceof ShareItemView.Sharable) {
            ((ShareItemView.Sharable) attachedFragment).onShare(fm);
        }
    }

    /**
     * Pauses on every stop; onResume or a paging callback restarts playback.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoPlayerController.pause();
    }

    @Override
    public void onOptionChanged(int dialogId, int option) {

    }

    /**
     * Called when chat needs a user: signs in directly if logged in, otherwise opens the sign-in
     * screen.
     */
    @Override
    public void requestUserLogin() {
        this.signInChat(true);
    }

    /**
     * Comment requests go to the child page only if it implements Commentable.
     */
    @Override
    public void startCommentsActivity() {
        if (null != attachedFragment && attachedFragment instanceof ContentControlFragment.Commentable) {

            ((ContentControlFragment.Commentable) attachedFragment).startCommentsActivity();
        }
    }

    /**
     * Request the activity to hide navigation if this fragment is on top
     */
    private void requestHideNavigation() {
        // The request is sent only while this fragment is the activity's top fragment;
        // requestShowNavigation withdraws it in onDestroyView.
        if (getActivity() instanceof MainActivityController) {
            final MainActivityController activity = (MainActivityController) getActivity();
            if (activity.isTopFragment(this)) {
                activity.sendNavigationHideRequest(this);
            }
        }
    }

    /**
     * Try to open the sign-in screen
     *
     * @return the result of {@link HomerunAccountManager#openSignInScreen()}
     */
    private boolean requestLogin() {
        // Its return value decides, in onDialogOptionClicked, whether the own profile is opened.
        final HomerunAccountManager instance = HomerunAccountManager.getInstance();
        return instance.openSignInScreen();
    }

    private void requestShowNavigation() {
        // Removes this fragment's hide request whether or not one was sent, so navigation comes
        // back when the view is destroyed.
        if (getActivity() instanceof MainActivityController) {
            ((MainActivityController) getActivity()).removeNavigationHideRequest(this);
        }
    }
}
