/*
 * Builds a labeled vertical list of content rows, drawn as dense or medium rows according to the
 * view type fixed at construction. inflate creates the container and label and then calls
 * updateItems. setItems and setLabel may come before or after inflate, since each touches the
 * views only once they exist. Every row is tagged with its index, so one shared click handler can
 * report the position to an ItemClickListener. Only the view type survives a Parcel round trip.
 */
package com.yahoo.mobile.client.android.newsabu.view.present;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.flurry.android.internal.AdParams;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.Content;
import com.yahoo.mobile.client.android.newsabu.view.DenseRowView;
import com.yahoo.mobile.client.android.newsabu.view.MediumRowView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class InfiniteBrowsePresent extends Present {

    /**
     * The allowed values for viewType; any value other than MEDIUM_ROW produces dense rows.
     */
    @IntDef({DENSE_ROW, MEDIUM_ROW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {}
    public static final int DENSE_ROW = 0;
    public static final int MEDIUM_ROW = 1;

    public static final Parcelable.Creator<InfiniteBrowsePresent> CREATOR = new Parcelable.Creator<InfiniteBrowsePresent>() {
        @Override
        public InfiniteBrowsePresent createFromParcel(Parcel source) {
            return new InfiniteBrowsePresent(source);
        }

        @Override
        public InfiniteBrowsePresent[] newArray(int size) {
            return new InfiniteBrowsePresent[size];
        }
    };
    public static final int AD_IMPRESSION_POSITION = 100;

    private final int viewType;
    private TextView tvIbLabel;
    private LinearLayout llIb;
    private String label;
    private List<Content> items;
    private ItemClickListener itemClickListener;

    /**
     * Reads the index that updateItems stored under R.id.position. The unboxing cast relies on
     * every clickable row carrying that tag.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                int position = (int) view.getTag(R.id.position);
                itemClickListener.onItemClick(position);
            }
        }
    };

    public InfiniteBrowsePresent(@ViewType int viewType) {
        this.viewType = viewType;
    }

    /**
     * Does nothing until both the container and the items exist, which is why both inflate and
     * setItems call it.
     */
    private void updateItems() {

        if (llIb == null || items == null) {
            return;
        }

        final int count = llIb.getChildCount();
        // Removes children from the last one down to index 1, keeping the first child in place.
        // Counting down means each removal never shifts an index still waiting to be removed.
        for (int i= count-1 ; i>0 ; i--) {
            llIb.removeViewAt(i);
        }

        Context context = llIb.getContext();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int tag = 0;
        for (Content content : items) {

            final ViewGroup rowView;
            if (viewType == MEDIUM_ROW) {
                final MediumRowView mediumRowView;
                rowView = mediumRowView = new MediumRowView(context);
                // Medium rows get square thumbnails, vertical inner content padding, and the same
                // horizontal padding used for dense rows.
                mediumRowView.setThumbAspect(1);
                mediumRowView.bind(content, 33);

                int contentPaddingInner = context.getResources().getDimensionPixelSize(R.dimen.medium_row_view_inner_padding);
                mediumRowView.setContentPadding(0, contentPaddingInner, 0, contentPaddingInner);
                mediumRowView.setPadding(padding, 0, padding, 0);

            } else {
                final DenseRowView denseRowView;
                rowView = denseRowView = new DenseRowView(context);
                denseRowView.bind(content, 0, false, true);
                denseRowView.setPadding(padding, 0, padding, 0);

            }

            // An ad reports its impression as soon as its row is built, using the fixed
            // AD_IMPRESSION_POSITION rather than the row index.
            if (content.isYahooAd()) {
                content.getAd().notifyShown(AdParams
                        .buildStreamImpression(AD_IMPRESSION_POSITION), rowView);
            }

            // Tags run 0, 1, 2 and so on in list order, so each reported position matches an index
            // in items.
            rowView.setTag(R.id.position, tag++);
            rowView.setOnClickListener(onClickListener);

            llIb.addView(rowView);
        }
    }

    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public View inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {

        // Keeps the container and label in fields so that later setItems and setLabel calls can
        // update them.
        llIb = (LinearLayout) inflater.inflate(R.layout.view_inifinite_browse, parent, false);
        tvIbLabel = (TextView) llIb.findViewById(R.id.tvIBLabel);
        tvIbLabel.setText(label);

        // Indents the label by the same horizontal margin used as row padding, changing its
        // existing layout params object directly.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvIbLabel.getLayoutParams();
        int pading = llIb.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        lp.leftMargin = pading;
        updateItems();

        return llIb;
    }


    public void setLabel(String label) {
        this.label = label;
        if (tvIbLabel != null) {
            tvIbLabel.setText(label);
        }
    }

    public void setItems(List<Content> items) {
        this.items = items;
        updateItems();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only viewType is written; the label, items and click listener are not kept. The Parcel
     * constructor reads viewType back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.viewType);
    }

    public InfiniteBrowsePresent(Parcel in) {
        this.viewType = in.readInt();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
