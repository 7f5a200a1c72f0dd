/*
 * Base for stock cards that show one headline index and three smaller tickers. Subclasses inflate
 * their own layout into root in init and then call this init, which finds the shared views. bind
 * accepts only a StockCard and calls updateUI. updateUI needs at least four tickers: it parses the
 * first ticker's update time, picks a rising or falling gradient and arrow for it, and colors each
 * of the other three by trend. Subclasses may override getUpdateTimeDateFormat to change how that
 * time is displayed.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import app.strings.StringHelper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.StockCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.StockTicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class StockCardView extends CardView {
    /**
     * Headline gradients and small-ticker colors for falling and rising trends; only the exact
     * string Negative selects the falling set.
     */
    @DrawableRes
    private final int NEGATIVE_BG_GRADIENT = R.drawable.bg_everyday_gradient_stock_negative;
    @ColorRes
    private final int NEGATIVE_BG_COLOR = R.color.everyday_stock_negative_bg;
    @DrawableRes
    private final int POSITIVE_BG_GRADIENT = R.drawable.bg_everyday_gradient_stock_positive;
    @ColorRes
    private final int POSITIVE_BG_COLOR = R.color.everyday_stock_positive_bg;

    private StockCard stockCard = null;
    private TextView tvPrice0;
    private TextView tvPrice1;
    private TextView tvPrice2;
    private TextView tvPrice3;
    private TextView tvName0;
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvName3;
    private TextView tvChange0;
    private TextView tvChange1;
    private TextView tvChange2;
    private TextView tvChange3;
    private TextView tvChangePercent1;
    private TextView tvChangePercent2;
    private TextView tvChangePercent3;
    private TextView tvUpdateTime;
    private View vBgGradient;

    private SimpleDateFormat formatter;

    public StockCardView(Context context, OnButtonsClickListener listener) {
        super(context, listener);
        // Created here before init runs; getUpdateTimeDateFormat also creates it on demand if it
        // is still null.
        formatter = new SimpleDateFormat("yyyy/MM/dd k:mm");
        init(context);
    }

    @Override
    public boolean bind(EverydayCard card) {
        // instanceof rejects null and other card types, leaving the earlier card bound.
        if (card instanceof StockCard) {
            stockCard = (StockCard) card;
            updateUI();
            return true;
        }
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return this.stockCard;
    }

    public SimpleDateFormat getUpdateTimeDateFormat() {
        if (formatter == null)
            formatter = new SimpleDateFormat("yyyy/MM/dd k:mm");
        return formatter;
    }

    /**
     * Needs root already inflated by the subclass, since every lookup goes through it.
     */
    public void init(Context context) {
        this.context = context;
        tvPrice0 = root.findViewById(R.id.tvPrice0);
        tvPrice1 = root.findViewById(R.id.tvPrice1);
        tvPrice2 = root.findViewById(R.id.tvPrice2);
        tvPrice3 = root.findViewById(R.id.tvPrice3);
        tvName0 = root.findViewById(R.id.tvName0);
        tvName1 = root.findViewById(R.id.tvName1);
        tvName2 = root.findViewById(R.id.tvName2);
        tvName3 = root.findViewById(R.id.tvName3);
        tvChange0 = root.findViewById(R.id.tvChange0);
        tvChange1 = root.findViewById(R.id.tvChange1);
        tvChange2 = root.findViewById(R.id.tvChange2);
        tvChange3 = root.findViewById(R.id.tvChange3);
        tvChangePercent1 = root.findViewById(R.id.tvChangePercent1);
        tvChangePercent2 = root.findViewById(R.id.tvChangePercent2);
        tvChangePercent3 = root.findViewById(R.id.tvChangePercent3);
        tvUpdateTime = root.findViewById(R.id.tvUpdateTime);
        vBgGradient = root.findViewById(R.id.ivBgGradient);
        super.init();
    }

    @Override
    public void updateUI() {
        if (stockCard != null) {
            List<StockTicker> list = stockCard.getStockTickers();
            // Fewer than four tickers, or none, leaves all views as they were; tickers beyond the
            // fourth are ignored.
            if (list == null || list.size() < 4)
                return;

            StockTicker st0 = list.get(0);
            tvPrice0.setText(st0.getPrice());
            tvName0.setText(st0.getName());
            // The quoted Z is matched as plain text, so the timestamp is read as GMT+8 time.
            // Formatting uses the display formatter's own zone, which is the device default unless
            // a subclass sets one. For a value ending T01:30:00Z on a device at GMT+0, the time
            // shown is 17:30 on the day before.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            parser.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            try {
                Date date = parser.parse(st0.getLastUpdate());
                String updateTime = getResources().getString(R.string.everyday_last_update_1, getUpdateTimeDateFormat().format(date));
                tvUpdateTime.setText(updateTime);
            } catch (ParseException e) {
                e.printStackTrace();
                tvUpdateTime.setText("");
            }
            String changeText;
            if ("Negative".equals(st0.getTrend())) {
                // The gradient view can be an ImageView or another view type depending on the
                // layout, so the gradient goes into the image or the background to match.
                if (vBgGradient instanceof ImageView) {
                    ((ImageView) vBgGradient).setImageResource(NEGATIVE_BG_GRADIENT);
                } else {
                    vBgGradient.setBackgroundResource(NEGATIVE_BG_GRADIENT);
                }
                // For change 12.3 and percentage 0.5% this builds ▼ 12.3 (-0.5%); the rising form
                // would be ▲ 12.3 (0.5%).
                changeText = StringHelper.newBuilder("▼ ").append(st0.getChange()).append(" (-").append(st0.getPercentage()).append(")").toString();
            } else {
                if (vBgGradient instanceof ImageView) {
                    ((ImageView) vBgGradient).setImageResource(POSITIVE_BG_GRADIENT);
                } else {
                    vBgGradient.setBackgroundResource(POSITIVE_BG_GRADIENT);
                }
                changeText = StringHelper.newBuilder("▲ ").append(st0.getChange()).append(" (").append(st0.getPercentage()).append(")").toString();
            }
            tvChange0.setText(changeText);

            StockTicker st1 = list.get(1);
            tvPrice1.setText(st1.getPrice());
            tvName1.setText(st1.getName());
            // The diff text prefixes both the change and the percentage, so diff +, change 1.2 and
            // percentage 0.8% give + 1.2 and + 0.8%.
            tvChange1.setText(st1.getDiff() + " " + st1.getChange());
            tvChangePercent1.setText(st1.getDiff() + " " + st1.getPercentage());
            // Any trend other than Negative, including null, gets the rising color.
            if ("Negative".equals(st1.getTrend())) {
                tvChange1.setBackgroundResource(NEGATIVE_BG_COLOR);
                tvChangePercent1.setBackgroundResource(NEGATIVE_BG_COLOR);
            } else {
                tvChange1.setBackgroundResource(POSITIVE_BG_COLOR);
                tvChangePercent1.setBackgroundResource(POSITIVE_BG_COLOR);
            }

            StockTicker st2 = list.get(2);
            tvPrice2.setText(st2.getPrice());
            tvName2.setText(st2.getName());
            tvChange2.setText(st2.getDiff() + " " + st2.getChange());
            tvChangePercent2.setText(st2.getDiff() + " " + st2.getPercentage());
            if ("Negative".equals(st2.getTrend())) {
                tvChange2.setBackgroundResource(NEGATIVE_BG_COLOR);
                tvChangePercent2.setBackgroundResource(NEGATIVE_BG_COLOR);
            } else {
                tvChange2.setBackgroundResource(POSITIVE_BG_COLOR);
                tvChangePercent2.setBackgroundResource(POSITIVE_BG_COLOR);
            }

            StockTicker st3 = list.get(3);
            tvPrice3.setText(st3.getPrice());
            tvName3.setText(st3.getName());
            tvChange3.setText(st3.getDiff() + " " + st3.getChange());
            tvChangePercent3.setText(st3.getDiff() + " " + st3.getPercentage());
            if ("Negative".equals(st3.getTrend())) {
                tvChange3.setBackgroundResource(NEGATIVE_BG_COLOR);
                tvChangePercent3.setBackgroundResource(NEGATIVE_BG_COLOR);
            } else {
                tvChange3.setBackgroundResource(POSITIVE_BG_COLOR);
                tvChangePercent3.setBackgroundResource(POSITIVE_BG_COLOR);
            }
        }
    }
}
