/*
 * Runs a chat input bar that switches between the system soft keyboard and a sticker keyboard,
 * which is shown as a separate window the same height as the last measured keyboard. A global
 * layout listener on the activity's decor view estimates the keyboard height from the visible
 * display frame. That estimate decides whether the sticker window opens, closes, or waits through
 * requestStickerList until the keyboard appears. Text goes to ICallbacks.inputComplete from the
 * send button or the IME send action. A sticker is sent by tapping a grid item to open a preview
 * and then tapping the preview, with sends rate-limited. StickersManager supplies category and
 * sticker lists through listener callbacks, and StickerAdapter renders both the horizontal
 * category strip, whose position 0 is the history tab, and the sticker grid.
 */
package com.yahoo.mobile.client.android.livechat.ui.softInput;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.ui.stickers.StickersManager;
import com.yahoo.mobile.client.android.livechat.ui.stickers.callbacks.CategoryListListener;
import com.yahoo.mobile.client.android.livechat.ui.stickers.callbacks.StickersListener;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.Sticker;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.StickerCategory;
import com.yahoo.mobile.client.android.livechat.ui.stickers.model.StickerHistory;
import com.yahoo.mobile.client.android.livechat.ui.util.DisplayUtils;
import com.yahoo.mobile.client.share.logging.Log;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The controller for all user input actions. When the user input actions occurs, the callback {@link ICallbacks} is
 * executed.
 */
@SuppressWarnings("WeakerAccess")
public class SoftInputController implements CategoryListListener, StickersListener {
    private static final String TAG = "SoftInputController";
    /**
     * Minimum gap in milliseconds between two sent stickers, compared with
     * SystemClock.elapsedRealtime in the preview click handler; a tap within 5000 ms of the last
     * send only closes the preview.
     */
    private static final long OFFSET_SEND_STICKER = 5000;

    /**
     * TEXT and STICKER are the two values of currentInput; setCurrentInput tests only for TEXT and
     * treats any other value as the sticker keyboard.
     */
    private static final int TEXT = 0;
    private static final int STICKER = 1;

    /**
     * State listener for the keyboard. It is set with {@link SoftInputController#setKeyboardStateListener(KeyboardStateListener)}
     */
    public static abstract class KeyboardStateListener {
        /**
         * Last reported height; 0 means closed, so the first positive report counts as an open
         * rather than a resize.
         */
        private int keyboardHeight = 0;

        /**
         * The three hooks are empty by default so a subclass overrides only the transitions it
         * needs.
         */
        public void onKeyboardOpen(int keyboardHeight) {

        }

        public void onKeyboardSizeChange(int oldHeight, int newHeight) {

        }

        public void onKeyboardClose() {

        }

        /**
         * Call this method to set the current keyboard height.
         * @param keyboardHeight The current keyboard height.
         */
        public void setKeyboardHeight(int keyboardHeight) {
            // Maps old and new heights to a hook: 0 to 600 calls onKeyboardOpen(600), 600 to 650
            // calls onKeyboardSizeChange(600, 650), 650 to 0 calls onKeyboardClose, and 0 to 0
            // calls nothing. The controller reports on every layout pass, so an unchanged positive
            // height such as 600 to 600 also calls onKeyboardSizeChange(600, 600).
            int oldKeyboardHeight = this.keyboardHeight;
            this.keyboardHeight = keyboardHeight;
            if (this.keyboardHeight > 0) {
                if (oldKeyboardHeight > 0) {
                    onKeyboardSizeChange(oldKeyboardHeight, this.keyboardHeight);
                } else {
                    onKeyboardOpen(this.keyboardHeight);
                }
            } else if (oldKeyboardHeight > 0) {
                onKeyboardClose();
            }
        }
    }

    /**
     * The controller callback.
     */
    public interface ICallbacks {
        /**
         * When the user clicked the send button.
         * @param content The content of the text box.
         */
        void inputComplete(String content);

        /**
         * When the user clicked an item inside of the sticker keyboard.
         * @param title The title of the sticker that the user clicked on.
         * @param iconUrl The remote URL of the sticker that the user clicked on.
         */
        void inputSticker(String title, String iconUrl);

        /**
         * The user has touched on the text box or the sticker control button.
         * @return Returns true to show the keyboard and false to prevent it from showing.
         */
        boolean requestInput();
    }

    /**
     * Supplies the edit text, send button, sticker control and optional custom end view that this
     * controller drives.
     */
    @NonNull
    private final SoftInputLayout softInputLayout;
    @NonNull
    private final Activity activity;

    private CustomEditText editText;
    private View sendButton;
    /**
     * Sticker keyboard view inflated in initSticker; it is attached through windowManager, not
     * placed inside softInputLayout.
     */
    private View stickerInput;
    private ImageView ivStickerControl;
    private FrameLayout flPreviewPanel;

    /**
     * Starts at -1 before the first layout pass, which is neither 0 nor positive, so
     * showSoftInputFromWindow and hideSoftInputFromWindow do nothing until a real estimate exists;
     * the first estimate always differs from -1, so the listener's transition branch runs once.
     */
    private int keyboardHeight = -1;

    private GridLayoutManager gridLayoutManager;
    private RecyclerView rvStickerCategories;
    private RecyclerView rvStickers;
    private WindowManager windowManager;
    private View progress;

    /**
     * Keyboard the user selected, TEXT or STICKER; it can be STICKER while the system keyboard is
     * closed.
     */
    private int currentInput;
    /**
     * Set when the sticker keyboard is requested while the system keyboard is closed; the layout
     * listener opens the sticker window once the height turns positive, and openStickerInput
     * clears it.
     */
    private boolean requestStickerList;
    /**
     * True while a sticker preview sits in flPreviewPanel; the back key is then consumed to close
     * only the preview.
     */
    private boolean isShownPreview;
    /**
     * Navigation mode seen on the previous estimate; a change resets measureMaxRectBottom.
     */
    private boolean isLastGestureNavigation;
    /**
     * Length of the text without leading and trailing whitespace, kept so closeStickerInput can
     * restore the send button's enabled state.
     */
    private int inputLength;

    /**
     * Set from the multi-line input type flag; in multi-line mode Enter inserts a newline, so the
     * send button stays visible instead of using the IME send action.
     */
    private boolean isMultiLine = false;

    private ICallbacks iCallbacks;

    private StickerAdapter<StickerCategory> stickerCategoryAdapter;
    private StickerAdapter<Sticker> stickersAdapter;

    private StickerHistory stickerHistory;

    private StickersManager stickerManager;

    private String currentCategoryId;

    private List<StickerCategory> stickerCategories;

    /**
     * Sticker shown in the preview popup and sent by notifyInputSticker; null when no preview is
     * open.
     */
    private Sticker currentStickerPreview;
    /**
     * elapsedRealtime of the last sticker sent, used for the OFFSET_SEND_STICKER check.
     */
    private long timeSendSticker;
    /**
     * Largest visible-frame bottom seen so far, taken as the bottom with no keyboard; the keyboard
     * height is measured against it.
     */
    private int measureMaxRectBottom;

    private KeyboardStateListener keyboardStateListener;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // True when the current positive height came from resizing an already open keyboard (old
        // height above 0). On the next close it selects the lighter branch, which closes only the
        // sticker window and keeps currentInput.
        private boolean changeHeight = false;

        @Override
        public void onGlobalLayout() {
            // Runs on every decor-view layout. Transitions happen only when the estimate changes,
            // but the state listener below is told the height every time.
            int oldKeyboardHeight = keyboardHeight;
            keyboardHeight = estimateKeyboardHeight();
            final View customEnd = softInputLayout.getCustomEnd();
            if (oldKeyboardHeight != keyboardHeight) {
                // For example, a change from 0 to 600 sets changeHeight false and, if stickers
                // were requested or selected, opens the sticker window at 600 through
                // setCurrentInput. A change from 600 to 650 sets changeHeight true;
                // openStickerInput adds the window only when it is not attached, so an open window
                // keeps its size.
                if (keyboardHeight > 0) {
                    changeHeight = oldKeyboardHeight > 0;
                    if(requestStickerList || currentInput == STICKER) {
                        setCurrentInput(STICKER);
                    }
                    if (isMultiLine) {
                        sendButton.setVisibility(View.VISIBLE);
                    }

                    // The custom end view is hidden while the keyboard is open and shown again on
                    // a full close.
                    if (customEnd != null) {
                        customEnd.setVisibility(View.GONE);
                    }
                } else {
                    // A full close returns to text mode and hides the send button. After a
                    // resize-then-close it only removes the sticker window and resets the flag.
                    if (!changeHeight) {
                        setCurrentInput(TEXT);
                        sendButton.setVisibility(View.GONE);
                        if (customEnd != null) {
                            customEnd.setVisibility(View.VISIBLE);
                        }
                    } else {
                        changeHeight = false;
                        closeStickerInput();
                    }
                }
            }
            if (keyboardStateListener != null) {
                keyboardStateListener.setKeyboardHeight(keyboardHeight);
            }
        }
    };

    /**
     * @param softInputLayout The UI component for keyboard controls.
     * @param context The host activity.
     * @param theme UI theme for the keyboard.
     */
    public SoftInputController(@NonNull SoftInputLayout softInputLayout, @NonNull Activity context, @NonNull SoftInputTheme theme) {
        // The views are read from the layout first because the listeners below and initSticker all
        // use them.
        this.softInputLayout = softInputLayout;
        this.activity = context;
        ivStickerControl = softInputLayout.getIvStickerControl();
        sendButton = softInputLayout.getSendButton();
        editText = softInputLayout.getEditText();

        softInputLayout.getInputContainer().setBackground(theme.getInputBackground());

        // Shared sticker history, read for the history tab and written to file in release.
        stickerHistory = StickerHistory.getInstance();
        // Window manager used to add and remove the sticker keyboard as its own window.
        windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);

        requestStickerList = false;
        currentInput = TEXT;
        inputLength = 0;
        timeSendSticker = 0;
        // Starts in text mode with no pending sticker request, no trimmed text and no previous
        // sticker send.
        ivStickerControl.setImageResource(R.drawable.ic_sticker_gray);

        final int inoutType = theme.getInputType();
        // The multi-line bit is tested with a mask, so any input type that contains
        // TYPE_TEXT_FLAG_MULTI_LINE counts.
        isMultiLine = (inoutType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) > 0;

        sendButton.setVisibility(isMultiLine ? View.VISIBLE : View.GONE);
        // A single-line box gets IME_ACTION_SEND, so the keyboard's action key reaches the editor
        // action listener below; a multi-line box gets IME_ACTION_NONE and relies on the visible
        // send button. IME_FLAG_NO_FULLSCREEN is set in both cases.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | (isMultiLine ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_SEND));
        editText.setRawInputType(inoutType);

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN the host is asked whether input may start. Returning true
                // consumes the touch so the box does not take focus. With no callbacks set,
                // hasInput is false and the touch is consumed. The sticker window is closed in
                // every case.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    boolean hasInput = iCallbacks != null && iCallbacks.requestInput();
                    setCurrentInput(TEXT);
                    return !hasInput;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Computes the length String.trim would give without building a string, by dropping
            // leading and trailing chars at or below ' '. For "  hi \n", st becomes 2 and len
            // becomes 4, giving 2. For all-whitespace text, st reaches len and the result is 0.
            private final int trimLength(CharSequence s) {
                int len = s.length();
                int st = 0;

                while ((st <= len - 1) && (s.charAt(st) <= ' ')) {
                    st++;
                }
                while ((st <= len - 1) && (s.charAt(len - 1) <= ' ')) {
                    len--;
                }
                return len - st;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only when the box holds non-whitespace text.
                inputLength = trimLength(s);
                sendButton.setEnabled(inputLength > 0);
            }
        });
        editText.setImeKeyListener(new CustomEditText.ImeKeyListener() {
            @Override
            public boolean onKeyPreIme(EditText editText, int keyCode, KeyEvent event) {
                // While a preview is open, back closes it and is consumed; otherwise back goes
                // through normal handling, which hides the keyboard.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isShownPreview) {
                        closeStickerPreView();
                        return true;
                    }
                }
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard, which only acts when the measured height is
                // positive.
                if (!hasFocus) {
                    hideSoftInputFromWindow();
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the untrimmed text when it is non-empty, then clears the box whether or
                // not anything was sent.
                String content = editText.getEditableText().toString();
                if (iCallbacks != null && !StringUtils.isEmpty(content)) {
                    iCallbacks.inputComplete(content);
                }
                editText.getEditableText().clear();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action is handled and consumed; other editor actions fall through
                // to default behavior.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = editText.getEditableText().toString();
                    if (iCallbacks != null && !StringUtils.isEmpty(content)) {
                        iCallbacks.inputComplete(content);
                    }
                    editText.getEditableText().clear();
                    return true;
                }
                return false;
            }
        });
        ivStickerControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host can veto the toggle; with no callbacks set, the toggle always happens.
                if (iCallbacks != null && !iCallbacks.requestInput()) {
                    return;
                }
                // Toggles between keyboards. Choosing STICKER with the keyboard closed first opens
                // the system keyboard, and the layout listener then shows the sticker window.
                int input = currentInput == TEXT ? STICKER : TEXT;
                setCurrentInput(input);
            }
        });

        // initSticker must run before the attach listener below, which uses stickerManager.
        initSticker();

        context.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        softInputLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Each registration is removed before it is added, so reattaching the layout does
                // not register this controller twice with the observer or the stickers manager.
                ViewTreeObserver observer = context.getWindow().getDecorView().getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(globalLayoutListener);
                observer.addOnGlobalLayoutListener(globalLayoutListener);
                stickerManager.removeCategoryListListener(SoftInputController.this);
                stickerManager.addCategoryListListener(SoftInputController.this);
                if (currentCategoryId != null) {
                    stickerManager.removeStickersListener(currentCategoryId, SoftInputController.this);
                    stickerManager.addStickersListener(currentCategoryId, SoftInputController.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // On detach the layout listener is unregistered, and release hides the keyboard,
                // removes the sticker window, drops the manager listeners and saves history.
                context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                if (stickerInput != null) {
                    stickerInput.removeOnAttachStateChangeListener(this);
                }
                release();
            }
        });

    }

    public void setKeyboardStateListener(KeyboardStateListener keyboardStateListener) {
        this.keyboardStateListener = keyboardStateListener;
    }

    /**
     * Sets the controller callback.
     * @param iCallbacks The custom-defined callback. Can be null.
     */
    public void setCallbacks(ICallbacks iCallbacks) {
        this.iCallbacks = iCallbacks;
    }

    /**
     * Whether the keyboard is opened.
     * @return Returns true if the keyboard is opened.
     */
    public boolean isKeyboardOpened() {
        // The initial -1 counts as not opened.
        return keyboardHeight > 0;
    }

    /**
     * Hides the keyboard forcefully.
     */
    public void hideSoftInputFromWindow() {
        // Acts only when a keyboard was measured. It hides through the focused view's window
        // token, or focuses the decor view and uses its token when nothing has focus.
        if (keyboardHeight > 0) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View focusView = activity.getCurrentFocus();

            if (focusView != null)
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            else {
                View decorView = activity.getWindow().getDecorView();
                decorView.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Opens the keyboard.
     */
    public void showSoftInputFromWindow() {
        // Acts only when the keyboard is measured as closed (exactly 0), so it does nothing before
        // the first layout estimate. The edit text is focused first so the keyboard has a target.
        if (keyboardHeight == 0) {
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(softInputLayout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Switching between gesture and button navigation moves the visible frame bottom, so the
     * stored maximum is reset to 0 and learned again on this pass.
     */
    private void checkGestureNavigationStatus() {
        boolean nowGestureNavigation = DisplayUtils.isInGestureNavigation(activity);
        if (nowGestureNavigation != isLastGestureNavigation) {
            measureMaxRectBottom = 0;
        }

        isLastGestureNavigation = nowGestureNavigation;
    }

    /**
     * Height is the highest bottom seen minus the current bottom minus the gesture inset. For
     * example, with a stored maximum of 2200, a current bottom of 1400 and an inset of 50, the
     * result is 750. Zero or negative results are clamped to 0.
     */
    private int estimateKeyboardHeight() {
        checkGestureNavigationStatus();

        final View rootView = activity.getWindow().getDecorView();
        Rect visibleRect = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleRect);
        int rectBottom = visibleRect.bottom;
        if (rectBottom > measureMaxRectBottom) {
            measureMaxRectBottom = rectBottom;
        }
        int estimatedHeight = measureMaxRectBottom - rectBottom - getMarginBottom();

        if (estimatedHeight <= 0) {
            estimatedHeight = 0;
        }

        return estimatedHeight;
    }

    private int getMarginBottom() {
        // In gesture navigation on API 29 or later this returns the bottom system gesture inset,
        // otherwise 0. It is subtracted from the keyboard estimate and used as the sticker
        // window's y offset.
        return DisplayUtils.isInGestureNavigation(activity) && Build.VERSION.SDK_INT >= 29
                ? activity.getWindow().getDecorView().getRootWindowInsets().getSystemGestureInsets().bottom
                : 0;
    }

    private void initSticker() {
        // Builds the sticker keyboard view once. It holds the preview panel, the sticker grid, the
        // category strip and the progress view.
        stickerInput = View.inflate(activity, R.layout.sticker_keyboard, null);
        flPreviewPanel = (FrameLayout) stickerInput.findViewById(R.id.flPreviewPanel);
        rvStickers = stickerInput.findViewById(R.id.rvStickers);
        rvStickers.setOverScrollMode(View.OVER_SCROLL_NEVER);
        Configuration configuration = activity.getResources().getConfiguration();
        // Uses 7 columns in landscape and 4 in portrait; openStickerInput applies this again on
        // each open to follow orientation changes.
        gridLayoutManager = new GridLayoutManager(activity, configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 7 : 4, GridLayoutManager.VERTICAL, false);
        rvStickers.setLayoutManager(gridLayoutManager);

        final int dividerHeight = DisplayUtils.toPixels(activity, 5);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions 0 to 3 (index / 4 == 0) get a double top gap and all others a single
                // one, and every item gets one gap below. The divisor is a fixed 4, not the grid's
                // span count.
                int index = parent.getChildAdapterPosition(view);
                int heightRatio = index / 4;
                outRect.top = heightRatio == 0 ? dividerHeight * 2 : dividerHeight;
                outRect.bottom = dividerHeight;
            }
        };
        // A transparent drawable makes the decoration add spacing only, with no visible line.
        dividerItemDecoration.setDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        rvStickers.addItemDecoration(dividerItemDecoration);

        stickersAdapter = new StickerAdapter<>();
        // Tapping a sticker opens a preview; sending happens only from the preview.
        stickersAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                previewSticker(pos);
            }
        });
        rvStickers.setAdapter(stickersAdapter);
        // Any scroll closes the preview, since its position was computed from the tapped item's
        // place in the grid.
        rvStickers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                closeStickerPreView();
            }
        });

        rvStickerCategories = stickerInput.findViewById(R.id.rvStickerCategory);
        rvStickerCategories.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        stickerCategoryAdapter = new StickerAdapter<>();
        stickerCategoryAdapter.setOnItemClickListener(new StickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The history tab shows the stored history in reversed order and hides the
                // progress view because it needs no loading; other tabs load their category by id.
                if (pos == StickerAdapter.POS_HISTORY) {
                    List<Sticker> historyList = stickerHistory.getList();
                    Collections.reverse(historyList);
                    stickersAdapter.refresh(historyList);
                    progress.setVisibility(View.GONE);
                } else {
                    StickerCategory category = stickerCategoryAdapter.getItem(pos);
                    loadStickers(category.getId());
                }
            }
        });

        rvStickerCategories.setAdapter(stickerCategoryAdapter);

        progress = stickerInput.findViewById(R.id.progress);

        // Registers for category updates and starts a load; results arrive through
        // onCategoryListUpdate.
        stickerManager = StickersManager.getInstance(activity);
        stickerManager.addCategoryListListener(this);
        stickerManager.loadStickerCategories();

        // Index 0 holds a placeholder history category, so adapter position 0 matches POS_HISTORY
        // and real categories start at position 1.
        stickerCategories = new ArrayList<>();
        stickerCategories.add(new StickerCategory("history", "history", "history", ""));
        List<StickerCategory> cachedStickerCategories = stickerManager.getStickerCategories();
        StickerCategory preloadCategory = null;
        // The sticker control button is shown only when cached categories exist.
        if (cachedStickerCategories != null && cachedStickerCategories.size() > 0) {
            stickerCategories.addAll(cachedStickerCategories);
            preloadCategory = cachedStickerCategories.get(0);
            ivStickerControl.setVisibility(View.VISIBLE);
        } else {
            ivStickerControl.setVisibility(View.GONE);
        }
        stickerCategoryAdapter.refresh(stickerCategories);

        // The initial tab is history when it has entries, otherwise the first real category at
        // position 1.
        if (stickerHistory.size() > 0) {
            List<Sticker> historyList = stickerHistory.getList();
            Collections.reverse(historyList);
            stickersAdapter.refresh(historyList);
            stickerCategoryAdapter.setSelected(StickerAdapter.POS_HISTORY);
        } else if (preloadCategory != null){
            loadStickers(preloadCategory.getId());
            stickerCategoryAdapter.setSelected(1);
        }
    }

    private void loadStickers(String categoryId) {
        // Moves the stickers listener from the previous category to this one. Cached stickers are
        // shown at once; when none are cached, the progress view is shown until onStickersUpdate.
        // currentCategoryId lets onStickersUpdate ignore other categories.
        stickerManager.removeStickersListener(currentCategoryId, SoftInputController.this);
        List<Sticker> stickers = stickerManager.getStickers(categoryId);
        if (stickers == null) {
            progress.setVisibility(View.VISIBLE);
            stickersAdapter.refresh(stickers);
        } else {
            progress.setVisibility(View.GONE);
            stickersAdapter.refresh(stickers);
        }
        stickerManager.addStickersListener(categoryId, SoftInputController.this);
        currentCategoryId = categoryId;
    }

    private void previewSticker(int pos) {
        // Builds a popup with a larger copy of the tapped sticker, centered on the item and kept
        // inside the grid bounds less the preview padding.
        currentStickerPreview = stickersAdapter.getItem(pos);

        if (currentStickerPreview == null) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) rvStickers.findViewHolderForAdapterPosition(pos);

        ImageView iv = viewHolder.imageView;
        View itemView = viewHolder.itemView;

        // The image bounds are relative to the item view; offsetting by the item's position gives
        // a rectangle in rvStickers coordinates.
        Rect targetRect = new Rect(iv.getLeft(), iv.getTop(), iv.getRight(), iv.getBottom());
        targetRect.offset(itemView.getLeft(), itemView.getTop());

        Resources res = activity.getResources();
        int previewPadding = res.getDimensionPixelSize(R.dimen.sticker_preview_padding);
        // Allowed area for the popup: the grid's size inset by the preview padding on every side.
        Rect insideRect = new Rect(previewPadding, previewPadding, rvStickers.getWidth() - previewPadding, rvStickers.getHeight() - previewPadding);

        FrameLayout stickerPreview = new FrameLayout(activity);
        stickerPreview.setBackgroundResource(R.drawable.bg_sticker_preview);
        stickerPreview.setPadding(previewPadding, previewPadding, previewPadding, previewPadding);

        ImageView largeSticker = new ImageView(activity);
        largeSticker.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Glide.with(itemView.getContext())
                .asBitmap()
                .load(currentStickerPreview.getIconUrl(2))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(largeSticker);
        int width = res.getDimensionPixelSize(R.dimen.sticker_large_width);
        int height = res.getDimensionPixelSize(R.dimen.sticker_large_height);
        stickerPreview.addView(largeSticker, width, height);
        stickerPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with the last send at 10000 ms, a tap at 13000 gives 3000, which is
                // within 5000, so only an error is logged. A tap at 15001 gives 5001 and the
                // sticker is sent. The preview closes either way.
                boolean spamming = SystemClock.elapsedRealtime() - timeSendSticker <= OFFSET_SEND_STICKER;

                if (!spamming) {
                    notifyInputSticker();
                    timeSendSticker = SystemClock.elapsedRealtime();
                } else {
                    Log.e(TAG, "ha ha, you cannot spam");
                }

                closeStickerPreView();
            }
        });

        int bgStickerPreviewBorder = res.getDimensionPixelOffset(R.dimen.bg_sticker_preview_stroke);
        // Popup size is the image plus padding and border on both sides; a width of 200 with
        // padding 16 and border 2 gives 236. It is then shifted so its center matches the tapped
        // item's center.
        Rect stickerRect = new Rect(0, 0, width + (previewPadding + bgStickerPreviewBorder) * 2, height  + (previewPadding + bgStickerPreviewBorder) * 2);
        stickerRect.offset(targetRect.centerX() - stickerRect.centerX(), targetRect.centerY() - stickerRect.centerY());

        // keep inside
        if (stickerRect.left < insideRect.left) {
            // Each edge is clamped by shifting, not shrinking. For example, a left of -30 against
            // an inside left of 16 moves it 46 right. Because the right check runs after the left
            // one, a popup wider than the area ends up aligned to the right edge.
            stickerRect.offset(insideRect.left - stickerRect.left, 0);
        }
        if (stickerRect.right > insideRect.right) {
            stickerRect.offset(insideRect.right - stickerRect.right, 0);
        }
        if (stickerRect.top < insideRect.top) {
            stickerRect.offset(0, insideRect.top - stickerRect.top);
        }
        if (stickerRect.bottom > insideRect.bottom) {
            stickerRect.offset(0, insideRect.bottom - stickerRect.bottom);
        }

        // Only one preview exists at a time; it is placed in the panel through its left and top
        // margins.
        flPreviewPanel.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = stickerRect.left;
        lp.topMargin = stickerRect.top;
        flPreviewPanel.addView(stickerPreview, lp);
        flPreviewPanel.setVisibility(View.VISIBLE);

        isShownPreview = true;
    }

    private void closeStickerPreView() {
        // Can be called when no preview is open; it clears the panel and the preview state, and
        // skips the panel when the sticker view was never built.
        if (flPreviewPanel != null) {
            flPreviewPanel.removeAllViews();
            flPreviewPanel.setVisibility(View.GONE);
        }
        currentStickerPreview = null;
        isShownPreview = false;
    }

    private void notifyInputSticker() {
        // The sticker is added to history before the callback, so it is recorded even when no
        // callbacks are set.
        if (currentStickerPreview != null) {
            stickerHistory.put(currentStickerPreview);
            if (iCallbacks != null) {
                iCallbacks.inputSticker(currentStickerPreview.getTitle(), currentStickerPreview.getIconUrl(2));
            }
        }
    }

    private void closeStickerInput() {
        closeStickerPreView();
        // The window is removed only when attached. The send button's enabled state is restored
        // from the trimmed text length because openStickerInput disables it.
        if (stickerInput != null && stickerInput.getParent() != null) {
            windowManager.removeView(stickerInput);
        }
        sendButton.setEnabled(inputLength > 0);
    }
    private void openStickerInput(int width, int height) {
        // Adds the sticker keyboard as an application window only when not already attached. It
        // sits at the bottom, is raised by the gesture inset, and uses the given width and height.
        // FLAG_NOT_FOCUSABLE keeps input focus away from this window. The history tab is refreshed
        // on open.
        if (stickerInput.getParent() == null) {
            Configuration configuration = activity.getResources().getConfiguration();
            gridLayoutManager.setSpanCount(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 7 : 4);
            WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.y = getMarginBottom();
            windowParams.windowAnimations = android.R.style.Animation_Toast;
            windowParams.height = height;
            windowParams.width = width;
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            windowParams.flags = WindowManager.LayoutParams.FLAG_SPLIT_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            windowManager.addView(stickerInput, windowParams);
            if (stickerCategoryAdapter.getSelected() == StickerAdapter.POS_HISTORY) {
                List<Sticker> historyList = stickerHistory.getList();
                Collections.reverse(historyList);
                stickersAdapter.refresh(historyList);
            }
        }
        // The pending request is cleared and the send button disabled even when the window was
        // already showing.
        requestStickerList = false;

        sendButton.setEnabled(false);
    }

    public void onCategoryListUpdate(List<StickerCategory> stickerCategoryList) {
        Log.d(TAG, "onCategoryListUpdate");
        // Keeps the history placeholder at index 0 and replaces every real category. This is the
        // same list object the category adapter holds.
        StickerCategory cachedCategory = stickerCategories.get(0);
        stickerCategories.clear();
        stickerCategories.add(cachedCategory);
        if (stickerCategoryList != null && stickerCategoryList.size() > 0) {
            ivStickerControl.setVisibility(View.VISIBLE);
            stickerCategories.addAll(stickerCategoryList);
            stickerCategoryAdapter.refresh(stickerCategories);
            // With empty history, the first real category is loaded and selected at position 1;
            // otherwise an already selected history tab is refreshed. A null or empty update hides
            // the sticker control button.
            if (stickerHistory.size() == 0 && stickerCategoryList.size() > 0) {
                loadStickers(stickerCategoryList.get(0).getId());
                stickerCategoryAdapter.setSelected(1);
            } else if (stickerCategoryAdapter.getSelected() == StickerAdapter.POS_HISTORY) {
                List<Sticker> historyList = stickerHistory.getList();
                Collections.reverse(historyList);
                stickersAdapter.refresh(historyList);
            }
        } else {
            ivStickerControl.setVisibility(View.GONE);
        }
    }

    public void onStickersUpdate(String categoryId, List<Sticker> stickerList) {
        Log.d(TAG, "onStickersUpdate categoryId = " + categoryId + " currentCategoryId = " + currentCategoryId);
        // Updates for categories other than the one on screen are ignored.
        if (categoryId.equals(currentCategoryId)) {
            progress.setVisibility(View.GONE);
            stickersAdapter.refresh(stickerList);
        }
    }

    private void setCurrentInput(int type) {
        // TEXT shows the sticker icon and removes the sticker window. STICKER shows the keyboard
        // icon and opens the window at the current keyboard height when the keyboard is open;
        // otherwise it marks a request and opens the keyboard so the layout listener can finish
        // the switch. currentInput is updated in both cases.
        if (type == TEXT) {
            ivStickerControl.setImageResource(R.drawable.ic_sticker_gray);
            closeStickerInput();
        } else {
            ivStickerControl.setImageResource(R.drawable.ic_keyboard);
            if (keyboardHeight > 0) {
                openStickerInput(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
            } else {
                requestStickerList = true;
                showSoftInputFromWindow();
            }
        }
        currentInput = type;
    }

    private void release() {
        // Hides the keyboard, removes the sticker window, unregisters from the stickers manager
        // and writes the sticker history to file.
        hideSoftInputFromWindow();
        closeStickerInput();
        if (stickerManager != null) {
            stickerManager.removeStickersListener(currentCategoryId, this);
            stickerManager.removeCategoryListListener(this);
        }
        stickerHistory.dumpToFile();
    }

    /**
     * One adapter type serves both the category strip and the sticker grid; the view type comes
     * from each element's class.
     */
    public static class StickerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
        public static final int TYPE_CATEGORY = 0;
        public static final int TYPE_STICKER = 1;
        public static final int POS_HISTORY = 0;

        /**
         * The selected category is drawn through a white multiply filter, which leaves colors
         * unchanged; other categories get a zero-saturation gray filter.
         */
        private static ColorFilter normalColorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        private static ColorFilter grayScaleColorFilter;
        static {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            grayScaleColorFilter = new ColorMatrixColorFilter(cm);
        }

        public interface OnItemClickListener {
            void onItemClick(int pos);
        }

        /**
         * refresh stores the caller's list object itself rather than a copy.
         */
        public List<T> list = new ArrayList<>();

        private OnItemClickListener onItemClickListener;
        /**
         * -1 means nothing selected.
         */
        private int selected = -1;

        private StickerAdapter() {}

        public T getItem(int pos) {
            // Returns null for a position at or beyond the end of the list.
            return list != null && list.size() > pos ? list.get(pos) : null;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setSelected(int pos) {
            // Both the old and the new row are rebound so their selection styling updates; for
            // example, moving from 0 to 1 notifies rows 0 and 1. A position out of range is not
            // notified but is still stored.
            if (selected < getItemCount() && selected >= 0) {
                notifyItemChanged(selected);
            }
            if (pos < getItemCount() && pos >= 0) {
                notifyItemChanged(pos);
            }
            selected = pos;
        }

        public int getSelected() {
            return selected;
        }

        @Override
        public int getItemViewType(int position) {
            return list.get(position) instanceof StickerCategory ? TYPE_CATEGORY : TYPE_STICKER;
        }

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout itemView = new FrameLayout(parent.getContext());
            // Categories get 8 dp padding and a small image; stickers get 4 dp padding and a
            // medium image, centered in a FrameLayout.
            int padding = DisplayUtils.toPixels(parent.getContext(), viewType == TYPE_CATEGORY ? 8 : 4);
            itemView.setPadding(padding, padding, padding, padding);
            final ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Resources res = parent.getResources();
            int width = res.getDimensionPixelSize(viewType == TYPE_CATEGORY ? R.dimen.sticker_small_width : R.dimen.sticker_medium_width);
            int height = res.getDimensionPixelOffset(viewType == TYPE_CATEGORY ? R.dimen.sticker_small_height : R.dimen.sticker_medium_height);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            itemView.addView(imageView, lp);

            ViewHolder holder = new ViewHolder(itemView);
            holder.imageView = imageView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is read from the tag set in onBindViewHolder. The listener
                        // runs before setSelected, so during the callback getSelected still
                        // returns the previous tab.
                        int pos = (int) v.getTag(R.id.livechat_position);
                        onItemClickListener.onItemClick(pos);
                        setSelected(pos);
                    }
                }
            });

            if (viewType == TYPE_CATEGORY) {
                itemView.setBackgroundResource(R.drawable.bg_sticker_category_item);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_CATEGORY) {
                String iconUrl = ((StickerCategory) list.get(position)).getIconUrl();
                // The history tab clears any pending Glide load before showing the local icon, so
                // an earlier request into a recycled view cannot overwrite it.
                if (position == POS_HISTORY) {
                    Glide.with(holder.imageView).clear(holder.imageView);
                    holder.imageView.setImageResource(R.drawable.ic_history_default);
                } else {
                    Glide.with(holder.itemView.getContext())
                            .asBitmap()
                            .load(iconUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.imageView);
                }
                // Only categories reflect the selection; sticker rows ignore it.
                holder.itemView.setSelected(position == selected);
                if (position == selected) {
                    holder.imageView.setColorFilter(normalColorFilter);
                } else {
                    holder.imageView.setColorFilter(grayScaleColorFilter);
                }
            } else if (viewType == TYPE_STICKER) {
                String stickerUrl = ((Sticker) list.get(position)).getIconUrl(2);
                Glide.with(holder.itemView.getContext())
                        .asBitmap()
                        .load(stickerUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.imageView);
            }

            // Stores the bound position for the click handler.
            holder.itemView.setTag(R.id.livechat_position, position);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public void refresh(List<T> l) {
            // Replaces the list and rebinds every row.
            list = l;
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(View view) {
            super(view);
        }

        public void detach() {
            // Cancels any Glide request into the image and clears it.
            Glide.with(imageView).clear(imageView);
        }

        public void attach() {}
    }

}
