/*
 * Coordinates cast sessions with the in-app video managers. It remembers which ContentVideoManager
 * last asked to cast, moves that player into the SDK's cast popout when casting connects, and
 * restarts it locally when casting ends. init(Context) creates the single instance, which
 * registers a playback listener with the SDK cast manager. The static methods read INSTANCE, so
 * init must run first. Listeners and the clicked manager are held through weak references, and
 * collected listener references are dropped whenever the set is walked.
 */
package com.yahoo.mobile.client.android.newsabu.video;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.google.android.gms.cast.framework.CastContext;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.yvideosdk.CastPopoutManager;
import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;
import com.yahoo.mobile.client.android.yvideosdk.YVideoSdk;
import com.yahoo.mobile.client.android.yvideosdk.cast.CastManager;
import com.yahoo.mobile.client.android.yvideosdk.cast.CastPlaybackListener;
import com.yahoo.mobile.client.android.yvideosdk.ui.presentation.VideoPresentation;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AbuCastManager {
    /**
     * Read once at construction. When false, the popout manager, handler and listener set stay
     * null, and the methods that use them return early.
     */
    private final boolean isSdkCastEnabled;
    private static AbuCastManager INSTANCE;

    private final CastPopoutManager castPopoutManager;
    private final Handler handler;
    private final Set<WeakReference<? extends AbuCastListener>> castListeners;
    /**
     * The video sent to the cast device. It is set on connect or swap, passed to listeners, and
     * cleared after the disconnect listeners run.
     */
    private ContentVideoManager.VideoParam castingVideo;

    /**
     * The manager whose cast button was clicked last or that was passed to swap. It is held
     * weakly, so a destroyed screen's manager can be collected.
     */
    private WeakReference<ContentVideoManager> clickedCvmRef;

    private CastPlaybackListener castPlaybackListener = new CastPlaybackListener.Base() {
        @Override
        public void onCastConnectivityStatusChange(final boolean isCasting) {
            if (!AbuCastManager.isCastEnabled()) {
                return;
            }

            if (isCasting) {

                // If there is no clicked manager, or it cannot hand over its player, the new
                // session is stopped and listeners get no connect event.
                castingVideo = castClickedCVM();
                if (castingVideo == null) {
                    castPopoutManager.stopCasting();
                } else if (!castListeners.isEmpty()) {
                    for (Iterator<WeakReference<? extends AbuCastListener>> iterator = castListeners.iterator(); iterator.hasNext(); ) {
                        WeakReference<? extends AbuCastListener> weakListener = iterator.next();
                        AbuCastListener listener = weakListener.get();
                        if (listener != null) {
                            listener.onCastConnected(castingVideo);
                        } else {
                            iterator.remove();
                        }
                    }
                }
            } else {
                // The restart runs 500 ms later on the handler, but listeners are told now, with
                // the video that was casting, before it is cleared.
                resumeClickedCVM();
                if (!castListeners.isEmpty()) {
                    for (Iterator<WeakReference<? extends AbuCastListener>> iterator = castListeners.iterator(); iterator.hasNext(); ) {
                        WeakReference<? extends AbuCastListener> weakListener = iterator.next();
                        AbuCastListener listener = weakListener.get();
                        if (listener != null) {
                            listener.onCastDisconnected(castingVideo);
                        } else {
                            iterator.remove();
                        }
                    }
                }

                castingVideo = null;
            }
        }

        // Moves the clicked manager's player into the cast popout and returns its current video.
        // Returns null if there is no manager, the manager is in picture-in-picture, or its
        // presentation is not on screen.
        private ContentVideoManager.VideoParam castClickedCVM() {
            ContentVideoManager clickedCVM = getClickedCVM();
            if (clickedCVM == null || clickedCVM.isInPip()) {
                return null;
            }

            boolean isFullscreen = (clickedCVM.getWindowState() == YVideoPlayer.WindowState.FULLSCREEN);
            if (isFullscreen) {
                clickedCVM.setWindowState(YVideoPlayer.WindowState.WINDOWED);
            }
            final VideoPresentation presentation = clickedCVM.getPresentation();
            // A presentation that is not showing ends the cast session instead of being moved.
            if (!shouldPresentationPlay(presentation)) {
                castPopoutManager.stopCasting();
                return null;
            }

            clickedCVM.pauseVideo();
            // With a popout already present, the player replaces it; otherwise it is pushed as the
            // first one.
            if (castPopoutManager.hasPopout()) {
                castPopoutManager.swap(presentation.getPlayer());
            } else {
                castPopoutManager.push(presentation.getPlayer());
            }

            return clickedCVM.getCurrentVideo();
        }

        private void resumeClickedCVM() {
            // The manager is fetched again when the task runs, so a manager that was collected or
            // moved into picture-in-picture in the meantime is skipped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContentVideoManager cvm = getClickedCVM();
                    if (cvm == null || cvm.isInPip()) {
                        return;
                    }

                    VideoPresentation presentation = cvm.getPresentation();
                    if (shouldPresentationPlay(presentation)) {
                        presentation.getPlayer().setMuted(cvm.getMute());
                        cvm.playVideo();
                    }
                }
            }, 500);
        }
    };

    private AbuCastManager(Context context) {
        isSdkCastEnabled = YVideoSdk.getInstance().getFeatureManager().isCastEnabled();
        if (isSdkCastEnabled) {
            CastManager.getInstance().addCastPlaybackListener(castPlaybackListener);
            castPopoutManager = YVideoSdk.getInstance().getCastPopoutManager();
            handler = new Handler();
            // WeakReference compares by identity, so two references to the same listener are
            // separate entries in this set.
            castListeners = new HashSet<>();
        } else {
            castPopoutManager = null;
            handler = null;
            castListeners = null;
        }
    }

    public static void init(Context context) {
        // Later calls are ignored; the Context is not stored.
        if (INSTANCE == null) {
            INSTANCE = new AbuCastManager(context);
        }
    }

    public static AbuCastManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return true if Chromecast library is working properly.
     */
    public static boolean isCastEnabled() {
        return INSTANCE.checkCastEnabled();
    }

    /**
     * Returns false without touching CastContext when the SDK disables cast. Otherwise a throw
     * from getSharedInstance is logged and treated as disabled. This runs on every public call, so
     * the result is never cached.
     */
    private boolean checkCastEnabled() {
        if (!isSdkCastEnabled) {
            return false;
        } else {
            try {
                CastContext.getSharedInstance(HomerunApplication.getAppContext());
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                YCrashManager.logHandledException(e);
                return false;
            }
        }
    }

    public static boolean isCasting() {
        if (!INSTANCE.checkCastEnabled()) {
            return false;
        }

        return INSTANCE.castPopoutManager.isCasting();
    }

    public static void addCastListener(AbuCastListener listener) {
        if (!INSTANCE.checkCastEnabled()) {
            return;
        }

        if (listener != null) {
            INSTANCE.castListeners.add(new WeakReference<>(listener));
        }
    }

    public static void removeCastListener(AbuCastListener listener) {
        if (!INSTANCE.checkCastEnabled()) {
            return;
        }

        if (listener != null) {
            // Removes every reference to this listener, compared by identity, and on the same pass
            // any reference whose listener was collected.
            for (Iterator<WeakReference<? extends AbuCastListener>> iterator = INSTANCE.castListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<? extends AbuCastListener> weakListener = iterator.next();
                AbuCastListener l = weakListener.get();
                if (l == null || l == listener) {
                    iterator.remove();
                }
            }
        }
    }

    public void swap(ContentVideoManager cvm) {
        if (!INSTANCE.checkCastEnabled()) {
            return;
        }

        // Swapping to the manager that is already clicked changes nothing and sends no swap event.
        if (isClickedCVM(cvm)) {
            // already the clicked manager, skip this swap()
            return;
        }

        setClickedCVM(cvm);
        final VideoPresentation presentation = cvm.getPresentation();
        // Only an on-screen presentation is moved. Otherwise the manager is still recorded, and
        // listeners get the previous castingVideo.
        if (shouldPresentationPlay(presentation)) {
            cvm.pauseVideo();

            this.castingVideo = cvm.getCurrentVideo();
            if (castPopoutManager.isCasting()) {
                castPopoutManager.swap(presentation.getPlayer());
            } else {
                castPopoutManager.push(presentation.getPlayer());
            }
        }

        if (!castListeners.isEmpty()) {
            for (Iterator<WeakReference<? extends AbuCastListener>> iterator = castListeners.iterator(); iterator.hasNext(); ) {
                WeakReference<? extends AbuCastListener> weakListener = iterator.next();
                AbuCastListener listener = weakListener.get();
                if (listener != null) {
                    listener.onCastVideoSwapped(castingVideo);
                } else {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Detaches a manager: it stops listening, loses its cast-button click handler, and stops being
     * the clicked manager if it was. With null, nothing changes.
     */
    public void clear(ContentVideoManager cvm) {
        if (!isCastEnabled()) {
            return;
        }

        if (cvm != null) {
            removeCastListener(cvm);
            cvm.setCastViewClickListener(null);
        }

        if (clickedCvmRef != null) {
            ContentVideoManager clickedCVM = clickedCvmRef.get();
            if (clickedCVM != null && clickedCVM == cvm) {
                clickedCvmRef = null;
            }
        }
    }

    /**
     * Wires a manager for casting. Its cast-button click pauses it and marks it as clicked, which
     * the connectivity callback reads later. The manager is then added as a listener through the
     * same weak reference the click handler holds.
     */
    public void init(ContentVideoManager cvm) {
        if (!isCastEnabled()) {
            return;
        }

        final WeakReference<ContentVideoManager> ref = new WeakReference<ContentVideoManager>(cvm);
        cvm.setCastViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentVideoManager cvm = ref.get();
                if (cvm != null) {
                    cvm.pauseVideo();
                    setClickedCVM(cvm);
                }
            }
        });

        castListeners.add(ref);
    }

    /**
     * Returns true only when the container exists, is attached to a window and has a parent, and
     * the presentation is presenting. A null presentation gives false.
     */
    private static boolean shouldPresentationPlay(VideoPresentation presentation) {
        FrameLayout container = presentation != null ? presentation.getContainer() : null;
        return container != null &&
                ViewCompat.isAttachedToWindow(container) &&
                container.getParent() != null &&
                presentation.isPresenting();
    }

    public static ContentVideoManager.VideoParam getCastingVideo() {
        return INSTANCE.castingVideo;
    }

    /**
     * Drops the clicked manager, so a cast session that starts afterwards finds none and is
     * stopped.
     */
    public static void onActivityDestroy() {
        INSTANCE.clickedCvmRef = null;
    }

    private ContentVideoManager getClickedCVM() {
        if (clickedCvmRef != null) {
            return clickedCvmRef.get();
        }
        return null;
    }

    private void setClickedCVM(ContentVideoManager cvm) {
        clickedCvmRef = new WeakReference<>(cvm);
    }

    private boolean isClickedCVM(ContentVideoManager cvm) {
        return clickedCvmRef != null && clickedCvmRef.get() == cvm;
    }

    public interface AbuCastListener {
        /**
         * To be called when the Chromecast is connected.
         *
         * @param vp video param
         */
        public void onCastConnected(ContentVideoManager.VideoParam vp);

        /**
         * To be called when the Chromecast is disconnected.
         *
         * @param vp video param
         */
        public void onCastDisconnected(ContentVideoManager.VideoParam vp);

        /**
         * To be called when the cast video is swapped.
         *
         * @param vp video param
         */
        public void onCastVideoSwapped(ContentVideoManager.VideoParam vp);
    }
}
