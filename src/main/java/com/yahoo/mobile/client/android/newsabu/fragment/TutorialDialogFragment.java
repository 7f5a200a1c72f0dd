/*
 * Shows a frameless, transparent tutorial overlay for one of three pages, chosen by an int
 * argument set in getInstance. The page decides which layout is inflated and which hint views are
 * hidden, and it writes a false flag for that page to SharedStore. The dialog closes on a tap
 * anywhere, 5000 ms after each resume, or as soon as it pauses. The handler and closeRunner are
 * shared by onResume, onPause and onSaveInstanceState, so a pending timed close is cancelled
 * before a pause or a state save.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.store.SharedStore;

public class TutorialDialogFragment extends DialogFragment {

    private static final String TAG = TutorialDialogFragment.class.getSimpleName();
    private static final String KEY_PAGE = "page";
    /**
     * Delay in milliseconds for the timed close posted in onResume.
     */
    private static final int NUM_AUTO_CLOSE = 5000;
    /**
     * A Handler built with no Looper argument binds to the thread that creates the fragment, so
     * closeRunner runs on that thread.
     */
    private Handler handler = new Handler();

    public static final int PAGE_STREAM = 0;
    public static final int PAGE_CONTENT = 1;
    public static final int PAGE_CATEGORY_SETTING = 2;

    public TutorialDialogFragment() {

    }

    private void close() {
        dismiss();
    }

    /**
     * onCreateView reads the page back from these arguments, so instances must be built here
     * rather than with the bare constructor. Keeping the page in the arguments Bundle means it is
     * still there when the fragment is recreated.
     */
    public static TutorialDialogFragment getInstance(int page) {
        TutorialDialogFragment frag = new TutorialDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PAGE, page);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Transparent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Any value other than the three page constants falls to the default branch and shows the
        // stream variant.
        int page = getArguments().getInt(KEY_PAGE);
        View view;

        switch (page) {
            // The content page hides all four hints: the sidebar and bottom-navigation messages
            // and their triangles.
            case PAGE_CONTENT:
                view = inflater.inflate(R.layout.fragment_tutorial, container, false);
                View tvSidebarMessage = view.findViewById(R.id.tvSidebar);
                TextView tvBottomNavigationMessage = (TextView) view.findViewById(R.id.tvBottomNavigationMessage);
                View vSidebarTriangle = view.findViewById(R.id.vTriangleForSidebar);
                View vBottomNavigationTriangle = view.findViewById(R.id.vTriangleForBottomNavigation);
                tvSidebarMessage.setVisibility(View.GONE);
                vSidebarTriangle.setVisibility(View.GONE);
                vBottomNavigationTriangle.setVisibility(View.GONE);
                tvBottomNavigationMessage.setVisibility(View.GONE);
                SharedStore.getInstance().setBoolean("IsAppOpenedForContent", false);
                break;
            case PAGE_CATEGORY_SETTING:
                view = inflater.inflate(R.layout.fragment_tutorial_category_settings, container, false);
                SharedStore.getInstance().setBoolean("IsAppOpenedForCategorySetting", false);
                break;
            // The stream page hides only the bottom-navigation message and triangle, so the
            // sidebar hint stays visible.
            case PAGE_STREAM:
            default:
                view = inflater.inflate(R.layout.fragment_tutorial, container, false);
                TextView tvBottomNavigationMessage1 = (TextView) view.findViewById(R.id.tvBottomNavigationMessage);
                View vBottomNavigationTriangle1 = view.findViewById(R.id.vTriangleForBottomNavigation);
                tvBottomNavigationMessage1.setVisibility(View.GONE);
                vBottomNavigationTriangle1.setVisibility(View.GONE);
                SharedStore.getInstance().setBoolean("IsAppOpenedForStream", false);
                break;
        }

        // tapping anywhere dismisses the tutorial
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        return view;
    }

    private Runnable closeRunner = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    @Override
    public void onPause() {
        // The pending callback is removed before dismissing, so closeRunner cannot call close a
        // second time after the pause.
        handler.removeCallbacks(closeRunner);
        close();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a fresh timer. For example, a resume at t=0 closes the dialog at
        // t=5000 unless it pauses first.
        handler.postDelayed(closeRunner, NUM_AUTO_CLOSE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The timed close is cancelled before state is saved, so dismiss is not called after the
        // fragment manager has saved its state.
        handler.removeCallbacks(closeRunner);

        super.onSaveInstanceState(outState);
    }
}
