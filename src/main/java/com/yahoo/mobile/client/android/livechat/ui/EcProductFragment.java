/*
 * Shows a list of shopping products inside a fragment. The list sits either under a title bar with
 * a close button or inside a NestedScrollView. ArgsBuilder packs the products, uuid, colour and
 * display flags into the arguments bundle. onCreate loads any products from that bundle into the
 * adapter, and onCreateView shows the list, or a spinner when there is nothing yet. updateProducts
 * later refills the adapter, swaps the spinner for the list and writes the new list back into the
 * arguments. ProductAdapter binds each Product to a row, choosing the category header, seller
 * label and price or promotion display, and a row click opens the product link in a Chrome tab and
 * logs a tracking event carrying the uuid.
 */
package com.yahoo.mobile.client.android.livechat.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Product;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Promotion;
import com.yahoo.mobile.client.android.livechat.core.tracking.TrackingManager;
import com.yahoo.mobile.client.android.livechat.ui.util.ChrometabUtilKt;
import com.yahoo.mobile.client.android.livechat.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EcProductFragment extends Fragment {

	private static final String TAG = "EcProductFragment";

	/**
	 * Argument keys, written through ArgsBuilder or updateProducts and read back in onCreate and
	 * onCreateView.
	 */
	private static final String KEY_UUID = "uuid";
	private static final String KEY_BACKGROUND_COLOR = "background_color";

	// Products contained in this fragment
	private static final String KEY_PRODUCTS = "products";

	// Title related property
	private static final String KEY_TITLE = "title";
	private static final String KEY_SHOW_TITLE = "showTitle";

    private static final String KEY_SHOW_FEATURE = "showFeature";

    private static final String KEY_CATEGORY = "category";

    /**
     * Passed as the space id to both tracking events; the shown code never assigns it.
     */
    private long spaceId = 0;
    private String uuid;

    /**
     * Root view returned from onCreateView: the vertical title layout when a title is shown,
     * otherwise the NestedScrollView. updateProducts swaps children inside it.
     */
    private ViewGroup parentView;

    /**
     * Created only when the adapter was empty at view creation, so it stays null when the list was
     * shown straight away; updateProducts relies on that.
     */
    private ProgressBar pbLoader;

    private RecyclerView rvLists;

    private ProductAdapter productAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here and in onCreateView, so the fragment has to be
        // created with arguments, as ArgsBuilder.build does.
        final Bundle arguments = getArguments();
        uuid = arguments.getString(KEY_UUID);

        // Glide.with(this) ties the row image loads to this fragment's lifecycle.
        productAdapter = new ProductAdapter(getContext(), Glide.with(this));
        // Rows show category headers unless the builder turned this off.
        productAdapter.showFeature(arguments.getBoolean(KEY_SHOW_FEATURE, true));
        productAdapter.setOnItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<Product> products) {
                // position comes from the tag set in onBindViewHolder, and products is the
                // adapter's own backing list.
                Product item = products.get(position);

                ChrometabUtilKt.openUriWithChromeTab(getContext(), item.getLink());

                final Map<String, String> params = new HashMap<>();
                params.put("pstaid", uuid);
                TrackingManager.logEvent("Livechatsdk_VSitem_Click",
                        spaceId, true, params);
            }
        });
        // Because updateProducts also stores its list in the arguments, a recreated fragment
        // reloads the latest products here rather than the ones it was built with.
        final List<Product> products = arguments.getParcelableArrayList(KEY_PRODUCTS);
        // Products may be supplied later through updateProducts
        if (products != null) {
            productAdapter.addAll(products);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Becomes the root only when no title is shown.
        final NestedScrollView scrollView = new NestedScrollView(getContext());
        final Bundle arguments = getArguments();

        // Default value is false
        final boolean showTitle = arguments.getBoolean(KEY_SHOW_TITLE, false);
        // With a title, the root is a vertical LinearLayout holding the inflated title bar and
        // then the list or spinner below it.
        if (showTitle) {
            final LinearLayout contentLayout = new LinearLayout(getContext());
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            final View titleView = inflater.inflate(R.layout.view_chat_title, contentLayout, false);
            final View ivClose = titleView.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Map<String, String> params = new HashMap<>();
                    params.put("pstaid", uuid);
                    TrackingManager.logEvent("Livechatsdk_VSclose_Click",
                            spaceId, true, params);
                    // Closing pops the top back-stack entry of this fragment's manager after
                    // logging the close event.
                    getFragmentManager().popBackStack();
                }
            });
            contentLayout.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            final TextView tvTitle = titleView.findViewById(R.id.tvTitle);
            tvTitle.setText(arguments.getString(KEY_TITLE, ""));

            parentView = contentLayout;
        } else {
            parentView = scrollView;
        }

        rvLists = new RecyclerView(getContext());
        rvLists.setLayoutManager(new LinearLayoutManager(getContext()));
        rvLists.setAdapter(productAdapter);
        // Leaves scroll handling to the enclosing NestedScrollView when there is no title.
        rvLists.setNestedScrollingEnabled(false);

        // Products already known: show the list at once. Otherwise a centred spinner stands in
        // until updateProducts delivers a non-empty list.
        if (productAdapter.getItemCount() > 0) {
            parentView.addView(rvLists, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            ViewGroup.MarginLayoutParams layoutParams;
            // The params type must match the parent. In the LinearLayout, height 0 with weight 1
            // lets the spinner's slot fill the space below the title, and CENTER gravity centres
            // it. NestedScrollView is a FrameLayout, so FrameLayout params with CENTER gravity are
            // used there.
            if (showTitle) {
                final LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0);
                linearParams.gravity = Gravity.CENTER;
                linearParams.weight = 1;

                layoutParams = linearParams;
            } else {
                final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);

                layoutParams = frameParams;
            }

            pbLoader = new ProgressBar(getContext());
            parentView.addView(pbLoader, layoutParams);
        }

        // Defaults to transparent when the builder set no colour.
        final int backgroundColor = arguments.getInt(KEY_BACKGROUND_COLOR, Color.TRANSPARENT);
        parentView.setBackgroundColor(backgroundColor);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void updateProducts(@NonNull List<Product> products) {
        // Copied into an ArrayList because the bundle stores ArrayLists.
        getArguments().putParcelableArrayList(KEY_PRODUCTS, new ArrayList<Product>(products));
        // Before onCreate the adapter is null, so only the arguments change and onCreate loads
        // them later.
        if (productAdapter != null) {
            productAdapter.clear();
            productAdapter.addAll(products);
            // The swap happens once: only while the spinner exists, the list is not yet attached
            // (no parent) and the new list is non-empty. An empty update keeps the spinner, and
            // later updates just refresh the adapter.
            if (pbLoader != null && rvLists != null && rvLists.getParent() == null
                    && productAdapter.getItemCount() > 0) {
                parentView.removeView(pbLoader);
                parentView.addView(rvLists, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Builds the arguments bundle. One constructor takes the products up front; the other takes
     * only a uuid, with products supplied later through updateProducts.
     */
    public static class ArgsBuilder {

        private final Bundle args;

        public ArgsBuilder(@NonNull List<Product> products) {
            args = new Bundle();
            args.putParcelableArrayList(KEY_PRODUCTS, new ArrayList<>(products));
        }

        public ArgsBuilder(@NonNull String uuid) {
            args = new Bundle();
            args.putString(KEY_UUID, uuid);
        }

        /**
         * Every setter writes into the same bundle, so setters called after build still change
         * this fragment's arguments.
         */
        public EcProductFragment build() {
            final EcProductFragment newInstance = new EcProductFragment();
            newInstance.setArguments(args);
            return newInstance;
        }

        public ArgsBuilder backgroundColor(int backgroundColor) {
            args.putInt(KEY_BACKGROUND_COLOR, backgroundColor);
            return this;
        }

        public ArgsBuilder showFeature(boolean showFeature) {
            args.putBoolean(KEY_SHOW_FEATURE, showFeature);
            return this;
        }

        public ArgsBuilder showTitle(boolean showTitle) {
            args.putBoolean(KEY_SHOW_TITLE, showTitle);
            return this;
        }

        public ArgsBuilder title(String title) {
            args.putString(KEY_TITLE, title);
            return this;
        }

        public ArgsBuilder uuid(@NonNull String uuid) {
            args.putString(KEY_UUID, uuid);
            return this;
        }

    }

    /**
     * Holds its own list of products, filled through addAll and clear, and renders each product
     * into a view_ec_product_item row.
     */
    public static class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

        private List<Product> products;
        private Context context;
        private OnItemClickListener onItemClickListener;
        private RequestManager requestManager;
        private boolean showFeature;

        /**
         * One listener is shared by every row and finds the row's index from the livechat_position
         * tag.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Unboxes the Integer stored by onBindViewHolder, so it is the position at
                    // bind time.
                    final int position = (int) v.getTag(R.id.livechat_position);
                    onItemClickListener.onItemClick(position, products);
                }
            }
        };

        public ProductAdapter(Context context, RequestManager requestManager) {
            this.context = context;
            this.requestManager = requestManager;
            products = new ArrayList<>();
        }

        /**
         * Appends rather than replaces; updateProducts calls clear first to replace the list.
         */
        public void addAll(Collection<Product> items) {
            products.addAll(items);
            notifyDataSetChanged();
        }

        public void clear() {
            products.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void showFeature(boolean visible) {
            showFeature = visible;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Product item = products.get(position);

            boolean showCategory = true;
            // A header is shown on the first row and wherever the category changes from the
            // previous row, but never for a NONE item past the first row. Example: categories
            // FEATURED, FEATURED, RELATED show a header on rows 0 and 2, and a divider on row 1.
            if (position != 0 &&
                    (products.get(position - 1).getCategory() == item.getCategory() ||
                    item.getCategory() == Product.NONE)) {

                showCategory = false;
            }
            // The divider is the inverse of the header, so the two never show together.
            holder.vDivider.setVisibility(showCategory ? View.GONE : View.VISIBLE);
            holder.tvTitle.setText(item.getTitle());

            requestManager
                    .load(item.getImage())
                    .into(holder.ivThumbnail);

            holder.itemView.setTag(R.id.livechat_position, position);

            // The header text also needs showFeature; the divider above follows showCategory
            // alone.
            setCategory(holder, item, showFeature && showCategory);

            setSellerAndDescription(holder, item);

            setPriceAndPromotionAndShip(holder, item);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row gets no layout params from the RecyclerView at
            // this point.
            final View v = ViewGroup.inflate(parent.getContext(), R.layout.view_ec_product_item, null);
            v.setOnClickListener(onClickListener);
            return new ViewHolder(v);
        }


        private void setCategory(ViewHolder holder, Product item, boolean visible) {
            final int category = item.getCategory();
            final String categoryTxt;
            // Only FEATURED and RELATED have a label; any other category gets empty text.
            switch (category) {
                case Product.FEATURED:
                    categoryTxt = context.getString(R.string.livechat_ec_feature);
                    break;
                case Product.RELATED:
                    categoryTxt = context.getString(R.string.livechat_category_ec_related);
                    break;
                default:
                    categoryTxt = "";
            }

            holder.tvCategory.setText(categoryTxt);
            holder.tvCategory.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private void setSellerAndDescription(ViewHolder holder, Product item) {
            String description = item.getShortDesc();

            final String property = item.getProperty();
            final String seller;
            // An unrecognised property hides both the seller label and the short description, even
            // when a description exists.
            switch (property) {
                case "auction":
                    seller = context.getString(R.string.chat_ec_auction);
                    break;
                case "shopping":
                    seller = context.getString(R.string.chat_ec_shopping);
                    break;
                case "store":
                    seller = context.getString(R.string.chat_ec_store);
                    break;
                default:
                    seller = null;
                    description = null;
                    break;
            }

            holder.tvSeller.setVisibility(seller == null ? View.GONE : View.VISIBLE);
            holder.tvSeller.setText(seller);
            holder.tvDescription.setVisibility(description == null ? View.GONE : View.VISIBLE);
            holder.tvDescription.setText(description);
        }

        /**
         * Chooses one tag by priority: a promotion first, then the "bargain" option, then "isbid",
         * otherwise none. It then sets the prices. The shipping icon needs EIGHT_HOURS in the
         * shippings and no promotion; the dollar view shows only for bargains.
         */
        private void setPriceAndPromotionAndShip(ViewHolder holder, Product item) {
            int currentPrice = item.getCurrentPrice();
            int marketPrice = item.getMarketPrice();
            final List<Promotion> promotions = item.getPromotions();

            holder.tvUp.setVisibility(View.GONE);
            holder.ivShipping.setVisibility(View.GONE);

            final Set<Integer> shippings = item.getShippings();
            final boolean isShipping = shippings != null && shippings.contains(Product.EIGHT_HOURS);
            int futureShipping = isShipping ? View.VISIBLE : View.GONE;

            final int visibility;
            final String promotionTag;
            if (promotions != null && promotions.size() > 0) {
                // Fetch first promotion
                final Promotion promotion = promotions.get(0);
                holder.tvUp.setVisibility(View.VISIBLE);

                // Set Original Price
                marketPrice = marketPrice >= 0 ? marketPrice : currentPrice;

                // A promoted item hides the shipping icon even when it ships in eight hours.
                futureShipping = View.GONE;
                visibility = View.GONE;

                // Set promotion tag
                promotionTag = context.getString(R.string.chat_ec_promotion);

                // Set Current Price
                currentPrice = promotion.getPrice();
            } else if (item.hasOption("bargain")) {
                promotionTag = context.getString(R.string.chat_ec_bargain);
                visibility = View.VISIBLE;
            } else if (item.hasOption("isbid")) { // Promotion tag
                promotionTag = context.getString(R.string.chat_ec_bid);
                visibility = View.GONE;
            } else {
                promotionTag = null;
                visibility = View.GONE;
            }

            holder.ivShipping.setVisibility(futureShipping);

            // Set promotion
            holder.llPromotion.setVisibility(promotionTag == null ? View.GONE : View.VISIBLE);
            holder.tvPromotion.setText(promotionTag);

            // Set dollar
            holder.tvDollar.setVisibility(visibility);

            // The current price is always shown, formatted as "$" plus the integer, for example
            // 999 becomes "$999".
            holder.tvMarketPrice.setText(String.format("$%1$d", currentPrice));

            // Set original price
            if (marketPrice >= 0 && marketPrice > currentPrice) {
                holder.tvOriginPrice.setText(String.format("$%1$d", marketPrice));
                holder.tvOriginPrice.setVisibility(View.VISIBLE);
            } else {
                holder.tvMarketPrice.setText(String.format("$%1$d", currentPrice));
                holder.tvOriginPrice.setVisibility(View.GONE);
            }
        }

        /**
         * Looks up each row view once and sizes the title to fit beside the thumbnail.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {

            private View vDivider;
            private TextView tvCategory;
            private ImageView ivThumbnail;
            private TextView tvTitle;
            private TextView tvDescription;
            private TextView tvMarketPrice;
            private TextView tvUp;
            private TextView tvOriginPrice;
            private ImageView ivShipping;
            private View llPromotion;
            private TextView tvPromotion;
            private TextView tvDollar;
            private TextView tvSeller;

            public ViewHolder(View itemView) {
                super(itemView);

                vDivider = itemView.findViewById(R.id.vDivider);
                tvCategory = itemView.findViewById(R.id.tvCategory);
                ivThumbnail = itemView.findViewById(R.id.ivThumbnail);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvDescription = itemView.findViewById(R.id.tvDescription);
                tvMarketPrice = itemView.findViewById(R.id.tvMarketPrice);
                tvUp = itemView.findViewById(R.id.tvUp);
                tvOriginPrice = itemView.findViewById(R.id.tvOriginPrice);
                // The original price is always drawn struck through.
                tvOriginPrice.getPaint().setStrikeThruText(true);
                tvOriginPrice.getPaint().setStrokeWidth(DisplayUtils.toPixels(itemView.getContext(), 30.0F));
                ivShipping = itemView.findViewById(R.id.ivShipping);
                llPromotion = itemView.findViewById(R.id.llPromotion);
                tvPromotion = itemView.findViewById(R.id.tvPromotion);
                tvDollar = itemView.findViewById(R.id.tvDollor);
                tvSeller = itemView.findViewById(R.id.tvSeller);

                // Measure seller and description height.
                final View llSeller = itemView.findViewById(R.id.llSeller);
                // Measures the seller block on its own, before any item is bound. (1 << 30) - 1 is
                // the largest size a MeasureSpec can hold, so width is effectively unbounded and
                // height only loosely capped.
                llSeller.measure(
                        View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));

                final Resources resources = itemView.getResources();
                final float contentHeight = resources
                        .getDimensionPixelSize(R.dimen.ec_thumbnail_size) - llSeller.getMeasuredHeight();

                final float priceHeight = tvMarketPrice.getLineHeight() + tvMarketPrice.getLineSpacingExtra();
                final float remainderHeight = contentHeight - priceHeight;

                final float titleHeight = tvTitle.getLineHeight() + tvTitle.getLineSpacingExtra();
                tvTitle.setMaxLines((int) (remainderHeight / titleHeight));
            }
        }

        /**
         * Receives the clicked index together with the adapter's backing list.
         */
        public interface OnItemClickListener {
            void onItemClick(int position, List<Product> products);
        }
    }
}
