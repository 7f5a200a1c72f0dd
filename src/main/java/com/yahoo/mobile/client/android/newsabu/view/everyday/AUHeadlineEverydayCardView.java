/*
 * Shows an AU headline card as a display name plus up to five tappable headline rows, with an
 * empty footer. The constructor inflates the layout and assigns the inherited fields, then calls
 * the parent init. bind accepts only AUHeadlineEverydayCard instances and refreshes the rows at
 * once through updateUI. Each filled row's TextView is tagged with this card view and its row
 * index, and a tap forwards that TextView to the shared onButtonsClickListener.
 */
package com.yahoo.mobile.client.android.newsabu.view.everyday;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.content.ContentListWidgetItem;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.AUHeadlineEverydayCard;
import com.yahoo.mobile.client.android.newsabu.model.everydaycard.EverydayCard;

/**
 * The everyday card view of AU headlines list, note its footer is empty
 */
public class AUHeadlineEverydayCardView extends CardView {
    private AUHeadlineEverydayCard headlines;
    private TextView tvEverydayCardAUDisplayName;

    public AUHeadlineEverydayCardView(Context context, OnButtonsClickListener onButtonsClickListener) {
        super(context, onButtonsClickListener);
        init(context);
    }

    private void init(Context context) {
        root = View.inflate(context, R.layout.view_everyday_au_headline, this);
        tvEverydayCardAUDisplayName = (TextView) root.findViewById(R.id.tvEverydayCardAUDisplayName);
        // More and share URLs are left empty; the parent init is called only after root, these
        // URLs and context are assigned.
        moreUrl = "";
        shareUrl = "";
        this.context = context;
        super.init();
    }

    @Override
    public boolean bind(EverydayCard card) {
        if (card instanceof AUHeadlineEverydayCard) {
            headlines = (AUHeadlineEverydayCard) card;
            updateUI();
            return true;
        }
        // Any other card type is rejected with false, and the current headlines and rows stay as
        // they were.
        return false;
    }

    @Override
    public EverydayCard getCard() {
        return headlines;
    }

    @Override
    public void initFooterIcons() {
        //EMPTY
    }

    @Override
    public void updateUI() {
        // The row count is 0 when the card, its widget item or its content list is missing, which
        // hides every row; e.g. 3 contents show rows 0 to 2 and hide rows 3 and 4.
        int size = headlines != null && headlines.getContentListWidgetItem() != null && headlines.getContentListWidgetItem().getContents() != null
                ? headlines.getContentListWidgetItem().getContents().size() : 0;
        ViewGroup llEverydayCardAUContainer;
        TextView tvAUHeadLine;
        View container;
        int[] auHeadlineContainerIds = {R.id.auHeadlineContainer1, R.id.auHeadlineContainer2, R.id.auHeadlineContainer3, R.id.auHeadlineContainer4, R.id.auHeadlineContainer5};

        ContentListWidgetItem item = headlines != null ? headlines.getContentListWidgetItem() : null;
        if (item != null) {
            tvEverydayCardAUDisplayName.setText(item.getDisplayName());
        }
        llEverydayCardAUContainer = (ViewGroup) root.findViewById(R.id.llEverydayCardAUContainer);
        // There are only five slots, one per container id, so contents past the fifth are not
        // shown.
        for (int i = 0; i < 5; i++) {
            container = llEverydayCardAUContainer.findViewById(auHeadlineContainerIds[i]);
            tvAUHeadLine = (TextView) container.findViewById(R.id.tvAUHeadLine);
            // A slot whose layout has no headline TextView is skipped and keeps its previous
            // visibility.
            if (tvAUHeadLine == null) continue;
            if (size <= i) {
                // INVISIBLE rather than GONE keeps the space of empty slots in the layout.
                container.setVisibility(View.INVISIBLE);
            } else {
                container.setVisibility(View.VISIBLE);
                // A null entry leaves the row visible with whatever text and listener it had
                // before.
                if (item.get(i) != null) {
                    tvAUHeadLine.setText(item.get(i).getTitle());
                    tvAUHeadLine.setOnClickListener(onHeadClickListener);
                    // The default tag carries this card view and the position key carries the row
                    // index, so whoever handles onButtonsClick can reach both the card and the
                    // tapped headline.
                    tvAUHeadLine.setTag(this);
                    tvAUHeadLine.setTag(R.id.position, i);
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Forwards headline taps only when a listener was passed to the constructor.
     */
    private OnClickListener onHeadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onButtonsClickListener != null) {
                onButtonsClickListener.onButtonsClick(v);
            }
        }
    };
}
