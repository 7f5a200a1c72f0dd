/*
 * Shows a banner announcing new stories: show() sets a pluralized count and fades the banner in,
 * and when that fade-in ends the banner stays visible for 3000 ms before hide() fades it out and
 * marks it GONE. hide() also runs at construction and after every tap, so the banner starts hidden
 * and closes once a tap has been forwarded to the listener given to setListener(). A separate
 * padding view is shown or removed by togglePaddingTop() according to the flag last passed to
 * setIsVisual().
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;

public class NewStoriesNotificationView extends RelativeLayout {
    private Animation showAnim;
    private Animation hideAnim;
    private Context context;
    private TextView numNewStoriesTextView;
    private View.OnClickListener listener;
    private View paddingView;
    private int numNewStories = 0;
    /**
     * Read only by togglePaddingTop(), so a new value has no visible effect until that method is
     * called again.
     */
    private boolean isVisual = false;

    public NewStoriesNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_new_stories_notification, this, true);

        this.context = context;

        initRes();
        initListener();
        initAnim();

        // Starting the hide animation here means its end handler sets the view GONE, so the banner
        // begins hidden with numNewStories at 0.
        hide();
    }

    private void initAnim() {
        showAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in_from_top);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes VISIBLE only now, so isVisible() turns true only after the
                // fade-in completes; the Runnable then runs hide() 3000 ms later on the view's
                // message queue.
                setVisibility(VISIBLE);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();
                    }
                }, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hideAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out_to_top);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE, unlike INVISIBLE, frees the banner's layout space; show() switches it to
                // INVISIBLE before animating again.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initListener() {
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external listener is optional; the tap closes the banner either way, and
                // only after the listener has run.
                if (listener != null) {
                    listener.onClick(v);
                }
                hide();
            }
        });
    }

    private void initRes() {
        numNewStoriesTextView = (TextView) findViewById(R.id.numNewStoriesTextView);
        paddingView = findViewById(R.id.paddingView);
        // The padding view starts GONE whatever isVisual holds; only togglePaddingTop() can show
        // it.
        paddingView.setVisibility(GONE);
    }

    public void hide() {
        numNewStories = 0;
        startAnimation(hideAnim);
    }

    public boolean isVisible() {
        return (getVisibility() == VISIBLE);
    }

    public void setIsVisual(boolean isVisual) {
        this.isVisual = isVisual;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void show(int numStories) {
        numNewStories += numStories;
        // getQuantityString picks the plural form for numStories and also substitutes it as the
        // format argument, so show(1) uses the singular form and show(5) the plural form with 5.
        numNewStoriesTextView.setText(context.getResources().getQuantityString(R.plurals.new_stories,
                numStories, numStories));
        // A GONE view is neither laid out nor drawn, so its fade-in would never run; INVISIBLE
        // lets it run while isVisible() stays false until the fade-in ends.
        setVisibility(INVISIBLE);
        startAnimation(showAnim);
    }

    public void togglePaddingTop() {
        if (isVisual) {
            paddingView.setVisibility(VISIBLE);
        } else {
            paddingView.setVisibility(GONE);
        }
    }
}
