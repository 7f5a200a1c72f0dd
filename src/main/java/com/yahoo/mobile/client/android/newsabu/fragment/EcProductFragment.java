/*
 * Shows a list of shopping products in a RecyclerView, either taken straight from the fragment
 * arguments or fetched by uuid through Tv24HoursManager. onCreate builds the adapter and, on the
 * uuid path, starts the fetch. onCreateView builds the container and shows either the list or a
 * centered ProgressBar, depending on whether the adapter already has items. The fetch callbacks
 * later swap the spinner for the list, using the parentView, pbLoader and rvLists fields that
 * onCreateView set. Tapping a product opens its link in MiniBrowserActivity and logs a click
 * event.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Product;
import com.yahoo.mobile.client.android.livechat.ui.EcProductFragment.ProductAdapter;
import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.tv24hours.Tv24HoursManager;
import com.yahoo.mobile.client.android.newsabu.tv24hours.task.EcProductFetchTask;
import com.yahoo.mobile.common.util.SpaceID;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.AbuNestedScrollView;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.List;

public class EcProductFragment extends CommonFragment {

    private static final String TAG = EcProductFragment.class.getSimpleName();

    private static final String KEY_UUID = "uuid";
    private static final String KEY_PRODUCTS = "products";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SHOW_TITLE = "showTitle";
    private static final String KEY_SHOW_FEATURE = "showFeature";
    private static final String KEY_BACKGROUND_COLOR = "background_color";

    /**
     * Collects fragment arguments in one Bundle. The two constructors pick the data source: a uuid
     * to fetch, or a ready product list. If both a uuid and products end up in the Bundle,
     * onCreate uses the uuid and ignores the list.
     */
    public static class ArgsBuilder extends CommonFragment.ArgsBuilder<EcProductFragment> {

        private final Bundle args = new Bundle();

        public ArgsBuilder(@NonNull String uuid) {
            args.putString(KEY_UUID, uuid);
        }

        public ArgsBuilder(@NonNull List<Product> products) {
            // The list is copied into a new ArrayList because putParcelableArrayList only accepts
            // ArrayList.
            args.putParcelableArrayList(KEY_PRODUCTS, new ArrayList<>(products));
        }

        public ArgsBuilder backgroundColor(@ColorInt int color) {
            args.putInt(KEY_BACKGROUND_COLOR, color);
            return this;
        }

        public ArgsBuilder category(Category category) {
            args.putParcelable(KEY_CATEGORY, category);
            return this;
        }

        public ArgsBuilder showFeature(boolean isShow) {
            args.putBoolean(KEY_SHOW_FEATURE, isShow);
            return this;
        }

        public ArgsBuilder showTitle(boolean isShow) {
            args.putBoolean(KEY_SHOW_TITLE, isShow);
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

        @Override
        public EcProductFragment build() {
            final EcProductFragment fragment = new EcProductFragment();
            fragment.setArguments(args);
            return fragment;
        }

    }

    /**
     * Handle to the running product fetch, which onDestroy cancels.
     */
    private Tv24HoursManager.Stub fetchStub;
    private Category category;
    private ProductAdapter productAdapter;
    private ViewGroup parentView;
    private RecyclerView rvLists;
    private ProgressBar pbLoader;
    /**
     * Space id attached to the click event that onItemClick logs.
     */
    private long spaceId = SpaceID.getContentSpaceId();

    /**
     * Returns the category's display name, or an empty string when no category argument was given,
     * for the news_cat log field.
     */
    private String getCategoryDisplayName() {
        String result = "";
        if (category != null) {
            result = category.getDisplayName();
        }
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        final String uuid = bundle.getString(KEY_UUID);
        category = bundle.getParcelable(KEY_CATEGORY);

        productAdapter = new ProductAdapter(getContext(), Glide.with(this));
        // Feature rows are shown unless the caller passed showFeature(false).
        productAdapter.showFeature(bundle.getBoolean(KEY_SHOW_FEATURE, true));
        productAdapter.setOnItemClickListener(
                new ProductAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, List<Product> products) {
                        // The product is looked up in the list the adapter hands back, using the
                        // clicked position.
                        final Product product = products.get(position);
                        final Context context = getContext();
                        context.startActivity(MiniBrowserActivity.getIntent(context, product.getLink()));
                        // log
                        Yi13nUtils.EventParams params = new Yi13nUtils.EventParams();
                        params.addToStore("news_cat", getCategoryDisplayName());
                        params.addToStore("pstaid", product.getLink());
                        params.addToStore("type", "ecitem");
                        params.addToStore("title", product.getTitle());
                        logEvent(spaceId, "article_related_ecitem_click", true, params);
                    }
                });

        // Uuid path: the adapter starts empty, and its items arrive later through onGet.
        if (uuid != null) {
            fetchStub = Tv24HoursManager
                    .getInstnace(getContext())
                    .loadProduct(uuid, new Tv24HoursManager.IEcProductRequestCallback() {

                        @Override
                        public void getError() {
                            // On error only the spinner is removed, so the view is left empty
                            // rather than loading forever.
                            if (parentView != null) {
                                parentView.removeView(pbLoader);
                            }
                        }

                        @Override
                        public void onGet(EcProductFetchTask.Value value) {
                            // A non-null pbLoader means the spinner is on screen and rvLists is
                            // not attached yet. Setting it to null afterwards stops a later onGet
                            // from adding rvLists a second time, which would fail because the view
                            // already has a parent.
                            if (pbLoader != null) {
                                parentView.removeView(pbLoader);
                                parentView.addView(rvLists, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                pbLoader = null;
                            }
                            // Featured items are appended first and related items after them, so
                            // the featured ones appear at the top of the list.
                            productAdapter.addAll(value.getFeaturedList());
                            productAdapter.addAll(value.getRelatedList());
                        }

                    });
        } else {
            // Argument path: the products passed to the builder or saved by updateProducts are
            // shown at once.
            ArrayList<Product> products = bundle.getParcelableArrayList(KEY_PRODUCTS);
            productAdapter.addAll(products);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The scroll view is always created, but it only becomes the root when no title header is
        // requested.
        final AbuNestedScrollView abuNestedScrollView = new AbuNestedScrollView(getContext());
        final Bundle bundle = getArguments();
        final boolean showTitle = bundle.getBoolean(KEY_SHOW_TITLE, false);
        if (showTitle) {
            final LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            // The header is inflated without being attached, then added below with explicit
            // full-width and wrap-content params.
            final View headerItem = inflater.inflate(R.layout.view_chat_title, layout, false);
            final View btnClose = headerItem.findViewById(R.id.ivClose);
            btnClose.setOnClickListener(
                    new View.OnClickListener() {
                        public static long $_classId = 3032666242L;

                        private void onClick$swazzle0(View v) {
                            // Closing the header pops this fragment off the back stack.
                            getFragmentManager().popBackStack();
                        }

                        public long $_getClassId() {
                            return $_classId;
                        }

                        @Override
                        public void onClick(View v) {
                            // When the instance's id does not match the static $_classId, the
                            // ViewSwazzledHooks pre-click hook is skipped and only the real
                            // handler runs.
                            if ($_getClassId() != $_classId) {
                                onClick$swazzle0(v);
                                return;
                            }
                            ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
                            onClick$swazzle0(v);
                        }
                    });
            layout.addView(headerItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final TextView tvTitle = headerItem.findViewById(R.id.tvTitle);
            final String title = bundle.getString(KEY_TITLE, "");
            tvTitle.setText(title);
            // With a title, the root is a vertical LinearLayout, so the header sits above the list
            // or spinner.
            parentView = layout;
        } else {
            parentView = abuNestedScrollView;
        }

        rvLists = new RecyclerView(getContext());
        rvLists.setLayoutManager(new LinearLayoutManager(getContext()));
        rvLists.setAdapter(productAdapter);
        // Nested scrolling is turned off so that the outer scrolling container handles scrolling.
        rvLists.setNestedScrollingEnabled(false);
        // Items are already present on the argument path, or when the fetch finished before the
        // view was built. In that case the list is attached at once and pbLoader stays null.
        if (productAdapter.getItemCount() > 0) {
            parentView.addView(rvLists, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            ViewGroup.MarginLayoutParams params;
            if (showTitle) {
                // Height 0 with weight 1 makes the spinner fill the space under the header.
                // Gravity centers it there.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                params = linearParams;
                linearParams.gravity = Gravity.CENTER;
                linearParams.weight = 1.0f;
            } else {
                // Without a header, the spinner is centered inside the scroll view using
                // FrameLayout params.
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            }
            pbLoader = new ProgressBar(getContext());
            parentView.addView(pbLoader, params);
        }
        // The background defaults to transparent when backgroundColor was never set.
        int backgroundColor = bundle.getInt(KEY_BACKGROUND_COLOR, Color.TRANSPARENT);
        parentView.setBackgroundColor(backgroundColor);
        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // fetchStub is set only when loading by uuid. The fetch is started in onCreate, so the
        // pending fetch is cancelled along with the fragment.
        if (fetchStub != null) {
            fetchStub.cancel(false);
        }
    }

    /**
     * Replaces the products shown. The new list is also written into the arguments, so a recreated
     * fragment rebuilds from it unless a uuid argument is present. Before onCreate the adapter is
     * null, so only the arguments change.
     */
    public void updateProducts(List<Product> products) {
        final Bundle bundle = getArguments();
        bundle.putParcelableArrayList(KEY_PRODUCTS, new ArrayList<>(products));
        if (productAdapter != null) {
            productAdapter.clear();
            productAdapter.addAll(products);
        }
    }
}
