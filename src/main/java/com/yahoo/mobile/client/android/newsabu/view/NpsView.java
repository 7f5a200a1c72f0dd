/*
 * Presents a survey prompt with an accept text and a close icon, both wired to this view's
 * onClick. A tap on the close icon calls onDenySurvey and a tap on the accept text calls
 * onGotoSurvey, each passing the link stored by setSurveyLink(), which is null until that setter
 * runs. With no listener set, taps do nothing.
 */
package com.yahoo.mobile.client.android.newsabu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;

public class NpsView extends RelativeLayout implements View.OnClickListener {
    private ImageView ivClose;
    private TextView tvOk;
    /**
     * Public as well as settable through setListener(); onClick reads it on each tap, so replacing
     * it takes effect at once.
     */
    public NPSClickListener listener;
    private String surveyLink;

    public NpsView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflates with this view as parent, so the lookups below search the inflated children;
        // every constructor calls init().
        inflate(getContext(), R.layout.view_nps, this);
        tvOk = (TextView) findViewById(R.id.tvNpsOk);
        ivClose = (ImageView) findViewById(R.id.ivNpsClose);

        tvOk.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    public void setListener(NPSClickListener listener) {
        this.listener = listener;
    }

    public void setSurveyLink(String surveyLink) {
        this.surveyLink = surveyLink;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivNpsClose:
                if (listener != null)
                    listener.onDenySurvey(surveyLink);
                break;
            case R.id.tvNpsOk:
                if (listener != null)
                    listener.onGotoSurvey(surveyLink);
                break;
        }
    }

    public NpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface NPSClickListener {
        void onDenySurvey(String surveyLink);

        void onGotoSurvey(String surveyLink);
    }

}
