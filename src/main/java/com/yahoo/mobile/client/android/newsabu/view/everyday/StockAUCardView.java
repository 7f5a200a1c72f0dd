/*
 * Specializes the stock card with its own layout, URLs, a day-first update time, and a more button
 * tied to an external finance app. updateUI adds a label that says open or get the app, depending
 * on whether a launch intent exists. onMoreClicked makes the same check, then launches the app or
 * opens its store page.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.common.util.AppManager;

import java.text.SimpleDateFormat;

public class StockAUCardView extends StockCardView {
    /**
     * Package name given to AppManager to find the finance app's launch intent or its store page.
     */
    private final String YAHOO_FIANCE = "com.yahoo.mobile.client.android.finance";

    private SimpleDateFormat dateFormat;
    private TextView vMore;

    public StockAUCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.everyday_stock_au);
    }

    @Override
    public SimpleDateFormat getUpdateTimeDateFormat() {
        // Day comes first, and k counts hours 1 to 24, so an update five minutes after midnight
        // shows as 24:05.
        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("dd/MM/yyyy k:mm");
        return dateFormat;
    }

    @Override
    public void init(Context context) {
        // init runs from the parent constructor, so root is inflated here before the parent init
        // looks up views in it. vMore has no field initializer, so the value set here survives.
        root = View.inflate(context, R.layout.view_everyday_stock_au, this);
        vMore = root.findViewById(R.id.vMore);
        moreUrl = getResources().getString(R.string.everyday_austock_more_url);
        shareUrl = getResources().getString(R.string.everyday_austock_share_url);
        super.init(context);
    }

    @Override
    public void initFooterIcons() {
        ivSetting.setVisibility(GONE);
        ivShare.setVisibility(VISIBLE);
    }

    @Override
    public boolean onMoreClicked() {
        Context context = getContext();
        // Does nothing and reports false when the view's context is not a FragmentActivity.
        if (!(context instanceof FragmentActivity))
            return false;
        Intent intent = AppManager.getInstance().getLaunchIntent(context, YAHOO_FIANCE);
        // With a launch intent the app is started, and a failure to start returns false; without
        // one the store page is opened and true is returned.
        if (intent != null) {
            try {
                this.context.startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        } else {
            AppManager.getInstance().openAppStore(this.context, YAHOO_FIANCE);
        }
        return true;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        Context context = getContext();
        // The install check runs again on every update, so the label follows the app being
        // installed or removed.
        Intent intent = AppManager.getInstance().getLaunchIntent(context, YAHOO_FIANCE);
        boolean hasApp = intent != null;
        if (hasApp) {
            vMore.setText(context.getString(R.string.msg_open_app,
                    context.getString(R.string.app_name_yahoo_finance)));
        } else {
            vMore.setText(context.getString(R.string.msg_get_app,
                    context.getString(R.string.app_name_yahoo_finance)));
        }
    }
}
