/*
 * Runs one live chat room screen: onCreate reads the room info, theme, title and space id from the
 * arguments and builds the message adapter, the data observers, the widget and check-in presenters
 * and a shopping manager, and onCreateView and onViewCreated then build and wire the views. The
 * observers start in onResume and stop in onStop. Message lists reach the adapter through the
 * collection callbacks (append, prepend, update), and room info updates rewrite the arguments and
 * turn the input bar on or off by end time. The shopping manager survives configuration changes
 * through a static map keyed by room path. setCurrent switches tooltips, keyboard, shopping,
 * overlay and the check-in dialog as the page gains or loses focus. Arguments must be set through
 * newInstance before onCreate runs.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import com.yahoo.mobile.client.android.newsabu.fragment.TipDialogFragment;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.strings.UriBuilders;

import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.ChatRoomObserver;
import com.yahoo.mobile.client.android.livechat.core.CollectionRemoteDataObserver;
import com.yahoo.mobile.client.android.livechat.core.DataObserver;
import com.yahoo.mobile.client.android.livechat.core.EcShoppingManager;
import com.yahoo.mobile.client.android.livechat.core.LiveChat;
import com.yahoo.mobile.client.android.livechat.core.MessagesDataController;
import com.yahoo.mobile.client.android.livechat.core.PromotionEventObserver;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Product;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ChatRoomInfo;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.CheckIn;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.Message;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.ModerationType;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.client.android.livechat.core.tracking.TrackingManager;
import com.yahoo.mobile.client.android.livechat.core.user.UserInfo;
import com.yahoo.mobile.client.android.livechat.ui.softInput.SoftInputController;
import com.yahoo.mobile.client.android.livechat.ui.softInput.SoftInputLayout;
import com.yahoo.mobile.client.android.livechat.ui.theme.ChatTheme;
import com.yahoo.mobile.client.android.livechat.ui.util.DisplayUtils;
import com.yahoo.mobile.client.android.livechat.ui.util.LinkifyUtils;
import com.yahoo.mobile.client.android.newsabu.view.AvatarView;
import com.yahoo.mobile.client.android.livechat.ui.view.ChatMessageRowView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements four listener roles so the collaborators it creates can call back into it: check-in
 * changes, shopping state, message collection updates, and presenter requests such as user login.
 */
public class ChatFragment extends Fragment implements CheckInUiPresenter.CheckInChangeListener,
        EcShoppingManager.StateChangeListener,
        CollectionRemoteDataObserver.CollectionRemoteDataUpdateListener<Message>, IUiPresenter.IPresenterController {

    private static final String TAG = "ChatFragment";

    /**
     * Bundle keys for the arguments written by newInstance and read in onCreate. KEY_STREAM_INFO
     * is also rewritten on every room observer update, so a recreated fragment starts from the
     * latest room info.
     */
    private static final String KEY_STREAM_INFO = "key_streaming_info";
    private static final String KEY_PARENT_SPACE_ID = "key_parent_spaceid";
    private static final String KEY_THEME = "key_theme";
    private static final String KEY_TITLE = "key_title";

    // For ec
    private static final String KEY_SHOW_CART_DOT = "key_show_cart_dot";

    // For live messages
    private static final String URI_FETCH_LIVE_MESSAGES = "lives/%s/messages";

    /**
     * SharedStore flag checked in initList; once it is true no TooltipsStartTracker is created.
     * The same string is passed as the key of the TipDialogFragment options.
     */
    private static final String KEY_CHAT_USERTAG_TIP_DISPLAYED = "channel_usertag_tip_displayed";

    /**
     * Limits the theme argument of newInstance to LIGHT or DARK at compile time only; the value is
     * stored as a plain int and mapped to a ChatTheme by ThemeFactory in onCreate.
     */
    @IntDef({LIGHT, DARK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Theme {

    }

    public static final int LIGHT = 0;
    public static final int DARK = 1;

    /**
     * Set true in onCreate and onCreateView and cleared by logScreenView in onResume, so
     * askCheckIn can open its dialog only on the first resume after a view is created.
     */
    private boolean firstIn = false;
    /**
     * Requested tooltip state; the tracker is enabled only when this and isCurrent are both true.
     * onViewCreated forces it to true when the room has no check-in.
     */
    private boolean enableTooltips;

    /**
     * interface for promote
     */
    private DataObserver.DataUpdateListener<Message> promotionListener = new DataObserver.DataUpdateListener<Message>() {

        @Override
        public void onDataUpdate(Message data) {
            setPromotion(data);
        }
    };

    /**
     * Callback for a tap on a message avatar, given the guid, name and icon of the MessageUser
     * tagged on the tapped view.
     */
    public interface onAvatarClick {
        void avatarOnClick(String userId, String userName, String iconUrl);
    }

    /**
     * Null once the user-tag tip has been recorded as shown; otherwise rebuilt by initList for
     * each view and fed the visible chat area by the list's layout listener.
     */
    private TooltipsStartTracker tooltipsStartTracker;

    private onAvatarClick onAvatarClick;

    /**
     * Whether this is the selected page; changed only by setCurrent, and it gates the product
     * overlay, tooltips and the check-in dialog.
     */
    private boolean isCurrent;
    private long parentSpaceId;
    /**
     * Room id taken from ChatRoomInfo; sent as the pstaid value in tracking events and passed to
     * the presenters, shopping manager and overlay.
     */
    private String uuid;
    private String title;

    // --------------------
    // The views.
    // --------------------
    private RecyclerView rvChat;
    private View promoteContainer;
    private ImageView ivClose;
    private TextView tvPromote;
    private AvatarView avatarPromote;
    private View ecCartBtn;
    private View cartDot;

    // --------------------
    // The controllers.
    // --------------------
    private SmoothScroller smoothScroller;
    private MessagesDataController messagesController;
    private ChatRoomObserver chatRoomObserver;
    private SoftInputController softInputController;
    private SoftInputLayout softInputLayout;
    private LinearLayoutManager layoutManager;
    private EcShoppingManager ecShoppingManager;
    private ChatMessageAdapter chatMessageAdapter;
    //ec
    private EcOverlayUiController ecOverlayUiController;
    /**
     * First product of the last ready list; setCurrent shows it in the overlay when the page
     * becomes current, and it is still null before any products arrive.
     */
    private Product currentProduct;

    /**
     * Latest room info; replaced on each ChatRoomObserver update, and its end time decides whether
     * the input bar is shown.
     */
    private ChatRoomInfo chatRoomInfo;

    private IUiPresenter widgetController;
    private ChatTheme theme;

    /**
     * Outer controller set by setController; login requests are forwarded to it and dropped while
     * it is null.
     */
    private Controller controller;

    private PromotionEventObserver promotionEventObserver;

    // For configChange
    private static Map<String, EcShoppingManager> ecShoppingManagerMap = new HashMap<>();
    /**
     * Room path plus "/shopping"; the key into ecShoppingManagerMap.
     */
    private String shoppingPath;

    /**
     * Non-null only when the room info carries a check-in; it then replaces the plain title and
     * adds a selection button at the start of the input bar.
     */
    private CheckInUiPresenter checkInUiController;

    /**
     * Opens the check-in selection dialog only on the first resume of a current page in portrait,
     * and turns tooltips off through enableTooltips(false) when it does.
     */
    private void askCheckIn() {
        final Configuration configuration = getResources().getConfiguration();
        if (checkInUiController != null && firstIn && isCurrent && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            checkInUiController.showSelectionDialog();
            enableTooltips(false);
        }
    }
    /**
     * Init the EditText.
     */
    private void initEditText(SoftInputLayout edContainer) {
        // Needs the theme chosen in onCreate, so this runs only from onCreateView.
        softInputController = edContainer.getController(getActivity(), theme.getSoftInputTheme());

        softInputController.setCallbacks(new SoftInputController.ICallbacks() {

            // Posts the typed text, then hides the keyboard and logs the submit event at once,
            // without waiting for the post to finish.
            @Override
            public void inputComplete(String text) {
                messagesController.postMessage(text, new MessagesDataController.PostMessageCallback() {
                    @Override
                    public void onPostComplete(String name) {
                        // The post finishes later; the fragment may have been removed by then, so
                        // scrolling is skipped when it is no longer added.
                        if (!isAdded()) {
                            return;
                        }
                        if (smoothScroller != null) {
                            smoothScroller.scrollToBottom();
                        }
                    }
                });
                // Hide keyboard after posting.
                softInputController.hideSoftInputFromWindow();

                final HashMap<String, String> data = new HashMap<>();
                data.put("pstaid", uuid);
                TrackingManager.logEvent("Livechatsdk_SubmitChat_Click", parentSpaceId, true, data);
            }

            @Override
            public void inputSticker(String packageId, String stickerId) {
                // Stickers need a logged-in user; otherwise a login is requested through the
                // controller and nothing is posted.
                if (!LiveChat.getInstance().isLogin()) {
                    requestUserLogin();
                    return;
                }
                messagesController.postSticker(packageId, stickerId, new MessagesDataController.PostMessageCallback() {
                    @Override
                    public void onPostComplete(String name) {
                        if (!isAdded()) {
                            return;
                        }
                        if (smoothScroller != null) {
                            smoothScroller.scrollToBottom();
                        }

                    }
                });
                softInputController.hideSoftInputFromWindow();

                final HashMap<String, String> data = new HashMap<>();
                data.put("pstaid", uuid);
                TrackingManager.logEvent("Livechatsdk_Sticker_Click", parentSpaceId, true, data);
            }

            @Override
            public boolean requestInput() {
                if (!LiveChat.getInstance().isLogin()) {
                    requestUserLogin();
                    return false;
                }
                return true;
            }
        });
        // A manager taken back after recreation may already hold products, so the cart button is
        // added here rather than waiting for onProductsReady.
        if (ecShoppingManager.getCurrentProducts() != null && ecShoppingManager.getCurrentProducts().size() > 0) {
            showCartBtn();
        }
    }

    /**
     * Init the chat recyclerView.
     */
    private void initList(View view) {
        rvChat = view.findViewById(R.id.rvChat);
        rvChat.setBackground(theme.getChatBackground());
        // Vertical and not reversed, so position 0 is the oldest loaded message at the top.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvChat.setLayoutManager(layoutManager);
        rvChat.setAdapter(chatMessageAdapter);

        smoothScroller = new SmoothScroller(rvChat);
        // The adapter shares this scroller so both can move the list to the bottom.
        chatMessageAdapter.setSmoothScroller(smoothScroller);

        // Runs once in portrait: it removes itself on the first layout there. In landscape it
        // returns before removing itself, so it keeps waiting for a portrait layout.
        rvChat.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }
                final Resources res = v.getResources();
                v.removeOnLayoutChangeListener(this);
                // Rows are capped at the list height minus the title container, e.g. a 1200 px
                // list with a 150 px title gives a max height of 1050 px.
                chatMessageAdapter.setMaxHeight((bottom - top) - res.getDimensionPixelSize(R.dimen.chat_title_container_height));

                if (tooltipsStartTracker != null) {

                    int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    final int titleHeight = res.getDimensionPixelSize(R.dimen.chat_title_container_height);

                    // Moves the top below the title so the tracker's area starts where rows begin;
                    // e.g. screen location (0, 200), title 150 px and a 1080 x 1200 list give
                    // Rect(0, 350, 1080, 1400).
                    location[1] += titleHeight;
                    tooltipsStartTracker.updateVisibleRec(new Rect(
                            location[0],
                            location[1],
                            location[0] +right- left,
                            location[1] +(bottom-top-titleHeight)));
                }
            }
        });

        rvChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Older messages are requested when scrolling stops with position 0 or 1 first
                // fully visible, or with no fully visible row, since that returns -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findFirstCompletelyVisibleItemPosition() <= 1 && messagesController != null) {
                    messagesController.fetchPreMessages();
                }
            }
        });

        // Reset on each view creation; a new tracker exists only while the tip has not been marked
        // as shown in SharedStore.
        tooltipsStartTracker = null;
        if (!SharedStore.getInstance().getBoolean(KEY_CHAT_USERTAG_TIP_DISPLAYED, false)) {
            tooltipsStartTracker = new TooltipsStartTracker(getContext(), getFragmentManager());
            tooltipsStartTracker.setEnable(enableTooltips && isCurrent);
        }
    }

    /**
     * Init the promote containers.
     */
    private void initPromote(View view) {
        // The banner starts hidden; setPromotion fades it in on the first message.
        promoteContainer = view.findViewById(R.id.ll_promote);
        promoteContainer.setBackground(theme.getPromoteBackground());
        promoteContainer.setVisibility(View.GONE);
        ivClose = view.findViewById(R.id.ivClose);
        tvPromote = view.findViewById(R.id.tvMessage);
        avatarPromote = view.findViewById(R.id.avatarPromote);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fade alone leaves the view laid out; the end listener sets GONE so the next
                // setPromotion sees it hidden and fades it back in.
                ObjectAnimator closeAnim = ObjectAnimator.ofFloat(promoteContainer, "alpha", 1f, 0f);
                closeAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        promoteContainer.setVisibility(View.GONE);
                    }
                });
                closeAnim.start();
            }
        });
    }

    /**
     * Clears firstIn on the first resume after view creation; later resumes return early.
     */
    private void logScreenView() {
        if (!firstIn) {
            return;
        }
        firstIn = false;
    }

    /**
     * Create a new instance of ChatFragment, providing "tabTitle" as an argument.
     */
    public static ChatFragment newInstance(String tabTitle, ChatRoomInfo chatRoomInfo, long parentSpaceId) {
        // Uses the LIGHT theme.
        return newInstance(tabTitle, chatRoomInfo, LIGHT, parentSpaceId);
    }

    /**
     * Applies the current end time to the input bar and widget on every room info update; the bar
     * and widget are turned on again when the end time is 0 or still ahead.
     */
    private void resetInputLayout() {
        if (chatRoomInfo == null) {
            return;
        }

        // Input is hidden once a positive end time has passed, matching the check in onCreateView.
        if (chatRoomInfo.getEndTime() > 0 && System.currentTimeMillis() >= chatRoomInfo.getEndTime()) {
            // The keyboard is closed before the input bar it belongs to is hidden.
            if (softInputController != null) {
                softInputController.hideSoftInputFromWindow();
            }
            if (softInputLayout != null) {
                softInputLayout.setVisibility(View.GONE);
            }
            if (widgetController != null) {
                widgetController.setEnabled(false);
            }
        } else {
            if (softInputLayout != null) {
                softInputLayout.setVisibility(View.VISIBLE);
            }
            if (widgetController != null) {
                widgetController.setEnabled(true);
            }
        }
    }

    /**
     * set promotion for user.
     * @param message promotion message.
     */
    private void setPromotion(Message message) {
        // promoteContainer is null until onViewCreated runs initPromote, so earlier messages are
        // dropped here; onViewCreated replays the observer's current message.
        if (message == null || promoteContainer == null) {
            return;
        }

        // Only messages whose guid equals the editor guid resource get web links; the mask is
        // reset to 0 otherwise because the same TextView is reused for every message.
        if (getString(R.string.livchat_guid_editor).equals(message.getGuid())) {
            tvPromote.setAutoLinkMask(Linkify.WEB_URLS);
        } else {
            tvPromote.setAutoLinkMask(0);
        }
        tvPromote.setText(message.getText());
        LinkifyUtils.replaceSpan(tvPromote);
        avatarPromote.bind(message.getImage(), message.getGuid(), message.getName());

        // Fades in from alpha 0 only on first display; while already visible only the text and
        // avatar change.
        if (promoteContainer.getVisibility() != View.VISIBLE) {
            promoteContainer.setVisibility(View.VISIBLE);
            promoteContainer.setAlpha(0);
            final ObjectAnimator showAnim = ObjectAnimator.ofFloat(promoteContainer, "alpha", 0f, 1f);
            showAnim.start();
        }
    }

    /**
     * Interface for widget controller to set uiController.
     * only available when either widget or checkIn is present.
     */
    private void setWidgetUiController() {
        if (widgetController != null) {
            widgetController.setPresenterController(controller);
        }
        if (checkInUiController != null) {
            checkInUiController.setPresenterController(controller);
        }
    }

    /**
     * Add ec cart button for products shopping.
     */
    private void showCartBtn() {
        // Builds the button once per view: ecCartBtn is cleared in onDestroyView, and
        // softInputLayout is null before onCreateView and after onDestroyView.
        if (ecCartBtn != null || !isAdded() || softInputLayout == null) {
            return;
        }

        // add cart button when needed.
        final RelativeLayout cart = new RelativeLayout(getContext());
        final ImageView cartBtn = new ImageView(getContext());
        cartBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cartBtn.setImageResource(R.drawable.ic_eccart);
        cartBtn.setId(R.id.livechat_ec_cart);
        final RelativeLayout.LayoutParams cartLp = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cartLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        cart.addView(cartBtn, cartLp);

        // A 6 dp red circle, aligned to the right and top edges of the cart icon.
        cartDot = new View(getContext());
        final int dotSize = DisplayUtils.toPixels(getContext(), 6);
        final GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        background.setSize(dotSize, dotSize);
        cartDot.setBackground(background);

        final Bundle br = getArguments();
        // The dot state lives in the arguments so it survives recreation; it is shown by default.
        cartDot.setVisibility(br.getBoolean(KEY_SHOW_CART_DOT, true) ? View.VISIBLE : View.GONE);

        final RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
        dotParams.addRule(RelativeLayout.ALIGN_RIGHT, cartBtn.getId());
        dotParams.addRule(RelativeLayout.ALIGN_TOP, cartBtn.getId());
        cart.addView(cartDot, dotParams);
        final LayoutTransition cartTransition = new LayoutTransition();

        // Animates child changes inside the cart, such as the dot being hidden.
        cart.setLayoutTransition(cartTransition);
        ecCartBtn = cart;

        ecCartBtn.setId(R.id.livechat_ec_products_page);
        ecCartBtn.setOnClickListener(startPageListener);
        // The plain tag holds the dot so startPageListener can hide it from the clicked view; the
        // keyed tag holds the room id for tracking.
        ecCartBtn.setTag(cartDot);
        ecCartBtn.setTag(R.id.livechat_uuid, uuid);

        final Resources res = getResources();
        // Puts the cart at the end of the input bar, sized from the edit width and container
        // height dimensions.
        softInputLayout.setCustomEndView(ecCartBtn,
            res.getDimensionPixelSize(R.dimen.comment_reply_edit_width),
            res.getDimensionPixelSize(R.dimen.softinput_edit_container_height));
    }

    /**
     * Ignored unless resumed; reads the MessageUser that the row tagged under livechat_userInfo
     * and passes its fields to the avatar callback.
     */
    private View.OnClickListener avatarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isResumed()) {
                return;
            }
            if (onAvatarClick != null) {
                final MessageUser userInfo = (MessageUser) v.getTag(R.id.livechat_userInfo);
                onAvatarClick.avatarOnClick(userInfo.guid, userInfo.name, userInfo.icon);
            }
        }
    };

    /**
     * Opens the product list over the widgets container, hides the cart dot, records that in the
     * arguments and logs the click; an empty product list does nothing.
     */
    private View.OnClickListener startPageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAdded()) {
                return;
            }

            final List<Product> products = ecShoppingManager.getCurrentProducts();

            if (products.size() > 0) {
                final EcProductFragment fragmentProduct;
                final EcProductFragment.ArgsBuilder builder = new EcProductFragment.ArgsBuilder(products).showTitle(true)
                                 .title(getString(R.string.livechat_ec_feature))
                                 .backgroundColor(Color.WHITE).showFeature(false);

                fragmentProduct = builder.build();
                fragmentProduct.updateProducts(products);
                final FragmentManager manager = getChildFragmentManager();

                // The top child back stack entry is popped before the new page is added, so a
                // repeated tap does not stack a second page over the first.
                manager.popBackStack();

                final FragmentTransaction transaction = manager.beginTransaction();
                // Enter slides in from the left, exit fades, a pop shows the page below without
                // animation, and the popped page fades.
                transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.fadeout, R.anim.no_animation, R.anim.fadeout);
                transaction.add(R.id.widgets_page_container, fragmentProduct);
                transaction.addToBackStack(null);
                transaction.commit();

                final View dot = (View) v.getTag();
                dot.setVisibility(View.GONE);
                // Keeps the dot hidden for showCartBtn after recreation.
                getArguments().putBoolean(KEY_SHOW_CART_DOT, false);

                final HashMap<String, String> data = UriBuilders.of("pstaid", (String) v.getTag(R.id.livechat_uuid));
                TrackingManager.logEvent("Livechatsdk_VSentry_Click", parentSpaceId, true, data);
            }
        }
    };

    /**
     * Hides the soft input if the keyboard is open.
     *
     * @return always false.
     */
    public boolean disableInputMethod() {
        if (null != softInputController && softInputController.isKeyboardOpened()) {
            softInputController.hideSoftInputFromWindow();
        }
        return false;
    }

    /**
     * Enable or disable tooltips feature
     */
    public void enableTooltips(boolean enable) {
        this.enableTooltips = enable;
        if (tooltipsStartTracker != null) {
            tooltipsStartTracker.setEnable(enable && isCurrent);
        }
    }

    /**
     * Notify chat that current user has logged in.
     */
    public void notifyUserLogin(UserInfo userInfo) {
        if (!isAdded() || isDetached() || !isResumed() || userInfo == null || chatRoomInfo == null) {
            return;
        }
        // Under PRE moderation the adapter filter runs again for the newly logged-in user.
        if (chatRoomInfo.getModerationType() == ModerationType.PRE && null != chatMessageAdapter) {
            chatMessageAdapter.filter();
        }
        if (null != checkInUiController) {
            checkInUiController.onUserLogin(userInfo);
        }
        if (null != widgetController) {
            widgetController.onUserLogin(userInfo);
        }
    }

    /**
     * When the page is current, shows the new product in the overlay, dismissing any overlay
     * already showing; then makes sure the cart button exists and lights its dot.
     */
    @Override
    public void onAddNewProducts(Product currentProduct) {
        if (null != ecOverlayUiController && isCurrent) {
            if (ecOverlayUiController.isShowing()) {
                ecOverlayUiController.dismiss();
            }
            ecOverlayUiController.showAtLocation(currentProduct, getView());
        }
        showCartBtn();
        // Nothing to mark until showCartBtn has created cartDot.
        if (cartDot == null) {
            return;
        }
        cartDot.setVisibility(View.VISIBLE);
        final EcProductFragment fragmentProduct = (EcProductFragment) getChildFragmentManager()
                .findFragmentById(R.id.widgets_page_container);
        // An open product page gets the new list, and if it is visible the dot goes back off.
        if (fragmentProduct != null) {
            fragmentProduct.updateProducts(ecShoppingManager.getCurrentProducts());
            if (fragmentProduct.isVisible()) {
                cartDot.setVisibility(View.GONE);
            }
        }
        // Saves the final dot state so a rebuilt button shows the same state.
        getArguments().putBoolean(KEY_SHOW_CART_DOT, cartDot.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onCheckInChanged(CheckIn checkIn) {
        if (null != chatMessageAdapter) {
            chatMessageAdapter.resetCheckIn(checkIn);
        }
    }

    /**
     * Expects the arguments written by newInstance, including the room info, whose id becomes
     * uuid.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();

        title = bundle.getString(KEY_TITLE);
        final int themeKey = bundle.getInt(KEY_THEME);
        theme = ThemeFactory.getChatTheme(getContext(), themeKey);

        chatRoomInfo = bundle.getParcelable(KEY_STREAM_INFO);

        uuid = chatRoomInfo.getId();

        parentSpaceId = bundle.getLong(KEY_PARENT_SPACE_ID);

        firstIn = true;
        chatMessageAdapter = new ChatMessageAdapter(theme);
        chatMessageAdapter.setAvatarClickListener(avatarOnClickListener);
        // The adapter gets the room's starting check-in; later changes arrive through
        // onCheckInChanged.
        chatMessageAdapter.resetCheckIn(chatRoomInfo.getCheckIn());

        // The factory result is null-checked at every use, so a room without a widget runs without
        // one.
        widgetController = WidgetUiControllerFactory.getInstance().createController(
            getActivity(), chatRoomInfo.getWidget(), uuid, null, 0L);

        // Built only when the room has a check-in, with the room path plus "/checkIn".
        checkInUiController = null != chatRoomInfo.getCheckIn() ? (CheckInUiPresenter) WidgetUiControllerFactory.getInstance().createController(
                getActivity(), chatRoomInfo.getCheckIn(), uuid, chatRoomInfo.getPath() + "/checkIn", 0L) : null;

        shoppingPath = chatRoomInfo.getPath() + "/shopping";
        // Takes back the manager saved in onSaveInstanceState, so products loaded before
        // recreation are kept. Removing it also keeps the static map from holding it. The state
        // listener is set on every manager, new or reused, so callbacks reach this instance.
        ecShoppingManager = ecShoppingManagerMap.remove(shoppingPath);

        if (null == ecShoppingManager) {
            ecShoppingManager = new EcShoppingManager(getContext(), uuid);
        }
        // Set on both new and reused managers so callbacks reach this instance and not the
        // destroyed one.
        ecShoppingManager.setStateChangeListener(this);

        ecOverlayUiController = new EcOverlayUiController(getActivity(), uuid, parentSpaceId);

        // The observers and controllers built here are started in onResume and stopped in onStop.
        chatRoomObserver = new ChatRoomObserver(chatRoomInfo.getId());
        chatRoomObserver.setDataUpdateListener(new DataObserver.DataUpdateListener<ChatRoomInfo>() {
            @Override
            public void onDataUpdate(ChatRoomInfo info) {
                // Writes the new info back into the arguments so a recreated fragment reads the
                // latest room state in onCreate.
                chatRoomInfo = info;
                getArguments().putParcelable(KEY_STREAM_INFO, chatRoomInfo);
                resetInputLayout();
            }
        });
        messagesController = new MessagesDataController(chatRoomInfo);
        messagesController.setDataChangeListener(ChatFragment.this);

        promotionEventObserver = new PromotionEventObserver(chatRoomInfo.getId());
        promotionEventObserver.setDataUpdateListener(promotionListener);

        setWidgetUiController();

        notifyUserLogin(LiveChat.getInstance().getCurrentUser());
    }

    /**
     * When this child fragment leaves with no animation requested, it returns an alpha animation
     * that stays at 1 for the medium animation time, so it stays fully visible that long instead
     * of vanishing at once.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Fragment parent = getParentFragment();
        // No animations for root child fragments
        if (!enter && parent != null && nextAnim == 0) {
            final Resources res = getResources();
            final AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
            anim.setDuration(res.getInteger(android.R.integer.config_mediumAnimTime));
            return anim;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_chat, container, false);

        final FrameLayout widgetContainer = v.findViewById(R.id.container_widget);
        if (null != widgetController) {
            // The widget view fills the width and wraps its height.
            widgetContainer.addView(widgetController.inflateView(widgetContainer), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            widgetContainer.setVisibility(View.VISIBLE);
        } else {
            widgetContainer.setVisibility(View.GONE);
        }

        softInputLayout = v.findViewById(R.id.input_container);

        // Input is built only for an end time of 0 or one still in the future; any other value,
        // negative ones included, hides the bar and leaves softInputController null.
        final long endTime = chatRoomInfo.getEndTime();

        if (endTime == 0 || endTime > 0 && System.currentTimeMillis() < endTime) {
            initEditText(softInputLayout);
        } else {
            softInputLayout.setVisibility(View.GONE);
        }

        // Set again for each new view so the next resume can prompt for check-in.
        firstIn = true;
        return v;
    }

    /**
     * The presenters and room observer stop here. The shopping manager's map entry is removed only
     * for a real destroy and left for the new instance during a configuration change.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != widgetController) {
            widgetController.abort();
        }
        if (null != checkInUiController) {
            checkInUiController.abort();
        }
        chatRoomObserver.abort();
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            ecShoppingManagerMap.remove(shoppingPath);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The message and promotion sources feed view content, so they stop with the view, while
        // the room observer and presenters last until onDestroy.
        messagesController.abort();
        promotionEventObserver.abort();
        if (softInputController != null) {
            // Clears the input callbacks so the controller no longer calls into a fragment without
            // a view.
            softInputController.setCallbacks(null);
        }
        softInputLayout = null;
        // Lets showCartBtn build a new button for the next view.
        ecCartBtn = null;

        ecOverlayUiController.dismiss();
    }

    /**
     * New messages are appended at the bottom of the adapter.
     */
    @Override
    public void onNewDataLoad(List<Message> messages) {
        chatMessageAdapter.append(messages);
    }

    @Override
    public void onOptionChanged() {
        if (null != chatMessageAdapter) {
            chatMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPreDataLoad(List<Message> messages) {
        // Messages passed here are added at the top of the list.
        chatMessageAdapter.prepend(messages);
    }

    /**
     * Remembers the first product for setCurrent and shows it in the overlay when the page is
     * current, then adds the cart button if there are any products.
     */
    @Override
    public void onProductsReady() {
        final List<Product> products = ecShoppingManager.getCurrentProducts();
        if (null != products && products.size() > 0) {
            currentProduct = products.get(0);
            if (isCurrent) {
                ecOverlayUiController.showAtLocation(products.get(0), getView());
            }
        }
        if (products.size() > 0) {
            showCartBtn();
        }
    }

    /**
     * Presenters are enabled, then the data sources start, then the first-resume check-in prompt
     * runs; askCheckIn must come before logScreenView, which clears firstIn.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (null != checkInUiController) {
            checkInUiController.setEnabled(true);
        }
        if (null != widgetController) {
            widgetController.setEnabled(true);
        }
        chatRoomObserver.start();
        messagesController.start();
        promotionEventObserver.start();

        ecShoppingManager.start();
        askCheckIn();
        logScreenView();
    }

    /**
     * Parks the live manager in the static map so the next onCreate with the same room path takes
     * it back instead of building a new one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ecShoppingManagerMap.put(shoppingPath, ecShoppingManager);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Undoes onResume: presenters disabled and all data sources and the shopping manager stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (null != checkInUiController) {
            checkInUiController.setEnabled(false);
        }
        if (null != widgetController) {
            widgetController.setEnabled(false);
        }
        chatRoomObserver.stop();
        messagesController.stop();
        promotionEventObserver.stop();
        ecShoppingManager.stop();
    }

    public void onUserLogin(UserInfo profile) {
        notifyUserLogin(profile);
    }

    /**
     * Without check-in, a plain title is added and tooltips are requested on; with check-in, its
     * view fills the title container and its selection button goes at the start of the input bar.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final FrameLayout titleContainer = view.findViewById(R.id.title_container);
        if (checkInUiController == null) {
            final AppCompatTextView tvTitle = new AppCompatTextView(getContext());
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.content_text_dense_title));
            tvTitle.setText(title);
            titleContainer.addView(tvTitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            tvTitle.setPadding(DisplayUtils.toPixels(getContext(), 10), 0, 0, 0);

            enableTooltips = true;
        } else {
            titleContainer.addView(checkInUiController.inflateView(titleContainer), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
            final View controlBtn = checkInUiController.inflateSelectionBtn(softInputLayout);

            // Measures with UNSPECIFIED specs so the measured width and height give the button's
            // natural size before any layout pass.
            controlBtn.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            softInputLayout.setCustomStartView(controlBtn, controlBtn.getMeasuredWidth(), controlBtn.getMeasuredHeight());
        }

        // Runs after the title branch so initList sees the enableTooltips value set above when it
        // enables the tracker.
        initList(view);
        initPromote(view);
        // Shows any promotion that arrived before the banner views existed.
        setPromotion(promotionEventObserver.getCurrent());
    }

    /**
     * Forwards login requests to the outer controller; dropped when none is set.
     */
    @Override
    public void requestUserLogin() {
        if (null != controller) {
            controller.requestUserLogin();
        }
    }

    /**
     * Set the chat room controller.
     */
    public void setController(Controller controller) {
        // Also pushes the controller to the presenters, which onCreate may already have created.
        this.controller = controller;
        setWidgetUiController();
    }

    /**
     * Set the target fragment current.
     */
    public void setCurrent(boolean current) {
        // The shopping manager is started and stopped here as well as in onResume and onStop, so
        // only the current page keeps it running.
        this.isCurrent = current;

        // Passes through only while tooltips are requested; otherwise the tracker's state is left
        // as it is.
        if (tooltipsStartTracker != null && enableTooltips) {
            tooltipsStartTracker.setEnable(current);
        }
        if (softInputController != null && !current) {
            softInputController.hideSoftInputFromWindow();
        }
        if (null != ecShoppingManager) {
            if (current) {
                ecShoppingManager.start();
            } else {
                ecShoppingManager.stop();
            }
        }
        if (null != ecOverlayUiController) {
            if (current) {
                if (ecOverlayUiController.isShowing()) {
                    ecOverlayUiController.dismiss();
                }
                // Re-shows the remembered product when the page becomes current; currentProduct is
                // null until products are ready.
                ecOverlayUiController.showAtLocation(currentProduct, getView());
            } else if (ecOverlayUiController.isShowing()) {
                ecOverlayUiController.dismiss();
            }
        }
        if (checkInUiController != null) {
            if (current) {
                // A selected index below 0 means no choice has been made, so the dialog opens and
                // tooltips stay off; otherwise tooltips are turned back on.
                if (checkInUiController.getCheckIn().getSelected() < 0) {
                    checkInUiController.showSelectionDialog();
                    enableTooltips(false);
                } else {
                    enableTooltips(true);
                }
            } else {
                checkInUiController.dismissSelectionDialog();
            }
        }
    }

    /**
     * Set on avatar click callback function.
     */
    public void setOnAvatarClick(onAvatarClick listener) {
        onAvatarClick = listener;
    }

    /**
     * Create a new instance of ChatFragment, providing "tabTitle" as an argument.
     */
    public static ChatFragment newInstance(String tabTitle, ChatRoomInfo chatRoomInfo, @Theme int theme, long parentSpaceId) {
        final Bundle args = new Bundle();
        args.putString(KEY_TITLE, tabTitle);
        args.putParcelable(KEY_STREAM_INFO, chatRoomInfo);
        args.putLong(KEY_PARENT_SPACE_ID, parentSpaceId);
        args.putInt(KEY_THEME, theme);

        final ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDataUpdate(Message message) {
        // Hands the single changed message to the adapter's update.
        chatMessageAdapter.update(message);
    }

    /**
     * Type of the host controller given to setController; it adds nothing to IPresenterController.
     */
    public interface Controller extends IUiPresenter.IPresenterController {

    }

    /**
     * For control tooltips show and hide, will be tracking if show tooltips any more
     */
    public static class TooltipsStartTracker implements View.OnLayoutChangeListener {

        private boolean needTracking;
        private boolean enable;
        private Context context;
        private FragmentManager fragmentManager;
        /**
         * Chat area on screen below the title, set by the list's layout listener; tracking waits
         * while it is null.
         */
        private Rect visibleRect = null;

        public TooltipsStartTracker(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.needTracking = true;
            this.enable = false;
            this.fragmentManager = fragmentManager;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void updateVisibleRec(Rect windowVisibleDisplayFrame) {
            this.visibleRect = windowVisibleDisplayFrame;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            onPositionChange(v);
        }

        /**
         * The view must be a ChatMessageRowView. needTracking is cleared before the avatar check,
         * so a row without an avatar also ends tracking.
         */
        public void onPositionChange(View view) {
            if (needTracking && enable && visibleRect != null) {
                needTracking = false;
                final ChatMessageRowView rowView = (ChatMessageRowView) view;
                final View avatarView = rowView.getAvatar();
                if ( avatarView!= null) {
                    final int avatarWidth = avatarView.getWidth();
                    int[] location = new int[2];
                    avatarView.getLocationOnScreen(location);
                    // Keeps the avatar's screen x but replaces y with the chat area top plus the
                    // anchor margin, e.g. a top of 350 and a margin of 16 give y 366.
                    location[1] = visibleRect.top + context.getResources().getDimensionPixelSize(R.dimen.tooltips_anchor_margin);
                    final TipDialogFragment.Options options =  new TipDialogFragment.Options(KEY_CHAT_USERTAG_TIP_DISPLAYED)
                            .setAnchorResource(R.drawable.ic_tooltip_avatar)
                            .setCordAnchor(location)
                            .setAnchorSize(avatarWidth)
                            .setDescription(context.getResources().getString(R.string.livechat_tip_checkin_avatar))
                            .setDoneText(context.getString(R.string.livechat_tutorial_close));
                    TipDialogFragment tipDialogFragment = TipDialogFragment.getInstance(options);
                    tipDialogFragment.show(fragmentManager, "TipDialogFragment");
                    needTracking = false;
                }
            }

            // Once tracking has ended it detaches; while disabled or without a rect it stays
            // attached and tries again on the next layout.
            if (!needTracking) {
                view.removeOnLayoutChangeListener(this);
            }
        }
    }
}
