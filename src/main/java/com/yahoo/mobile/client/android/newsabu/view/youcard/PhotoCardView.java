/*
 * Serves as the base for photo cards. It binds only photo cards whose layout type matches the
 * subclass and keeps the bound card and the click listener for the subclasses. Each constructor
 * calls the abstract init, and bind calls the abstract onBind, so subclasses supply the layout and
 * the content. createView picks the subclass from the card's layout type.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Photo;

public abstract class PhotoCardView extends RelativeLayout implements YouCardView<Photo> {
    private Photo data;
    private Listener listener;

    public PhotoCardView(Context context) {
        super(context);
        // init runs inside the superclass constructor, before any field initializers in the
        // subclass; an initializer added to a subclass field would overwrite what init set.
        init(context);
    }

    public PhotoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public abstract void init(Context context);

    public abstract void onBind(Photo card);

    public abstract int getLayoutType();

    @Override
    public int getNewsCardType() {
        return NewsCard.TYPE_PHOTO;
    }

    @Override
    public void bind(NewsCard card) {
        // A null card or one of another type leaves the current data and views as they are.
        if (card == null || card.getType() != getNewsCardType()) {
            return;
        }
        Photo photoCard = (Photo) card;
        // A photo card with a different layout is ignored, because each subclass inflates only one
        // layout.
        if (photoCard.getLayoutType() != getLayoutType()) {
            return;
        }
        data = photoCard;
        onBind(data);
    }

    @Override
    public boolean isSameCard(NewsCard card) {
        // Returns false before any successful bind; otherwise equality is decided by Photo.equals.
        return data != null && data.equals(card);
    }

    public static PhotoCardView createView(Context context, Photo card) {
        int layoutType = card.getLayoutType();
        switch (layoutType) {
            case Photo.LAYOUT_THREE:
                return new PhotoCardThreeView(context);
            case Photo.LAYOUT_TWO:
                return new PhotoCardTwoView(context);
            case Photo.LAYOUT_FOUR:
                return new PhotoCardFourView(context);
            case Photo.LAYOUT_ONE_HORI:
                return new PhotoCardOneHoriView(context);
            case Photo.LAYOUT_ONE:
            // Layout types not listed here fall through to the one-photo view.
            default:
                return new PhotoCardOneView(context);
        }
    }

    @Override
    public PhotoCardView cast() {
        return this;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Photo getNewsCard() {
        return data;
    }

    /**
     * Subclasses pass this to SourceViewHelper on click; it stays null until setListener is
     * called.
     */
    public Listener getListener() {
        return listener;
    }

    public Photo getData() {
        return data;
    }
}
