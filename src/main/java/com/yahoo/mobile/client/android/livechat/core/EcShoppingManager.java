/*
 * Tracks the shop products a live stream has shown by matching entries under the stream's shopping
 * path in the realtime database against a product catalogue fetched over HTTP. start fills the
 * catalogue map, keyed by product link, when it is empty; a one-time read of the shopping path
 * then builds the newest-first list and, if still enabled, a child listener on the latest entry by
 * time reports each later addition. Merging runs in ProductProcessTask on copies of the current
 * list and map, and each result replaces both lists together so they stay aligned by index.
 */
package com.yahoo.mobile.client.android.livechat.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mobile.client.android.livechat.R;
import com.yahoo.mobile.client.android.livechat.core.http.JsonHttpClient;
import com.yahoo.mobile.client.android.livechat.core.model.ec.Product;
import com.yahoo.mobile.client.android.livechat.core.model.firebase.LightProduct;
import com.yahoo.mobile.client.android.livechat.core.task.CoroutineTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcShoppingManager extends CollectionRemoteDataObserver<LightProduct> {
    private static final String TAG = "ShoppingOverlayController";
    private static final int MILI_TIME_OUT = 30 * 1000;
    private static final String PATH_SHOPPING_LIST = "streamingInfo/%s/shopping";
    private static final String KEY_POLL_LATEST = "key_poll_latest";
    private static final String KEY_QUERY_PROMOTE = "key_query_shopping";
    /**
     * Formatted once from chatId; it is also the prefix given to each LightProduct built from a
     * child.
     */
    private final String path;
    private final Context context;
    private final String chatId;
    private Map<String, Map.Entry<Query, Object>> queryListenerMap = new HashMap<>();
    /**
     * Built lazily in pollLatestProduct: the shopping children ordered by their time field and
     * limited to the last one, so the child listener follows only the newest entry.
     */
    private Query queryPoll;
    /**
     * True while pollListener is attached to queryPoll; it stops the listener being attached twice
     * and makes startPolling skip the full read.
     */
    private boolean polling;

    /**
     * Shown products in newest-first order, replaced as a whole by each merge result rather than
     * edited in place; pollListener compares it by reference to detect a concurrent replacement.
     */
    private List<LightProduct> currentLightProducts;
    private List<Product> currentProducts;
    /**
     * Catalogue from the HTTP fetch, keyed by product link; only entries whose link appears here
     * are ever shown, and an empty map makes start fetch again.
     */
    private Map<String, Product> productMap;
    /**
     * Set by start and cleared by stop; it is checked after the initial read, so a stop during
     * that read keeps the child listener from being attached.
     */
    private boolean enabled;
    private Handler handler;

    private StateChangeListener stateChangeListener;
    private EcProductFetchTask productsFetchTask;
    private boolean aborted;

    public EcShoppingManager(@NonNull Context context, @NonNull final String chatId) {
        this.context = context;
        this.path = String.format(PATH_SHOPPING_LIST, chatId);
        this.chatId = chatId;
        this.productMap = new HashMap<>();
        this.currentLightProducts = new ArrayList<>();
        this.currentProducts = new ArrayList<>();
        this.handler = new Handler();
        enabled = false;
        aborted = false;
    }

    @Override
    public void setDataChangeListener(CollectionRemoteDataUpdateListener<LightProduct> listener) {

    }

    private void getProductList() {
        // A fetch already in flight will call startPolling itself, so a second start while it runs
        // does nothing.
        if (productsFetchTask != null && productsFetchTask.isRunning()) {
            return;
        }
        productsFetchTask = new EcProductFetchTask() {
            @Override
            public void onPostExecute(Value value) {
                super.onPostExecute(value);
                // A null result means the request or its parsing failed; the map stays empty and
                // the next start retries the fetch.
                if (value != null) {
                    for (Product product : value.getFeaturedList()) {
                        // Only the featured list feeds the map, and a later product with the same
                        // link replaces the earlier one.
                        productMap.put(product.getLink(), product);
                    }
                    startPolling();
                }
            }
        };
        productsFetchTask.execute(context.getString(R.string.livechat_yql_host), chatId, LiveChat.getInstance().getConfigs().region);
    }

    private void pollLatestProduct() {
        if (polling) return;
        if (null == queryPoll) {
            queryPoll = LiveChat.getInstance().getDatabase().getReference().child(path).orderByChild("time").limitToLast(1);
        }
        polling = true;
        // Attaching also delivers the current latest child as added; its link is normally already
        // in the list from the initial read, so that merge reports no update.
        queryPoll.addChildEventListener(pollListener);
    }

    private void startPolling() {
        if (polling) return;
        LiveChat.getInstance().getDatabase().getReference()
                .child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                ProductProcessTask processTask = new ProductProcessTask(){
                    @Override
                    public void onPostExecute(Value value) {
                        // With no new matches the lists are kept and no callback fires, but
                        // polling still starts.
                        if (value.update) {
                            currentLightProducts = value.currentLightProducts;
                            currentProducts = value.currentProducts;
                            if (stateChangeListener != null) {
                                stateChangeListener.onProductsReady();
                            }
                        }
                        // enabled is read now rather than when the read began, because stop may
                        // have run while the task worked.
                        if (enabled) {
                            pollLatestProduct();
                        }
                        super.onPostExecute(value);
                    }
                };
                // Copies are passed because the task adds to the list it receives, so the shared
                // list changes only when the result is assigned; the null single snapshot makes
                // the task merge every child of the read.
                processTask.execute(new ProductProcessTask.Params(path, new HashMap<>(productMap), new ArrayList<>(currentLightProducts), null, dataSnapshot.getChildren()));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }



    private ChildEventListener pollListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
            // The list this merge starts from, kept so the result can be checked against whatever
            // currentLightProducts holds when it finishes.
            final List<LightProduct> baseLightProducts = currentLightProducts;
            ProductProcessTask processTask = new ProductProcessTask() {
                @Override
                public void onPostExecute(Value value) {
                    super.onPostExecute(value);
                    if (value.update) {
                        // For example, if children A and B arrive together, both merges start from
                        // list L; the first to finish installs L plus A, and the second sees that
                        // its base is no longer current and reruns from L plus A, so A is kept
                        // alongside B.
                        if (baseLightProducts != currentLightProducts) {
                            // Another result replaced the list meanwhile, so merge again from it.
                            onChildAdded(dataSnapshot, s);
                            return;
                        }
                        currentLightProducts = value.currentLightProducts;
                        currentProducts = value.currentProducts;
                        // After sorting, index 0 holds the newest product by time and that one is
                        // reported; a missing catalogue entry means no callback.
                        Product product = productMap.get(currentLightProducts.get(0).getLink());
                        if (product != null && stateChangeListener != null) {
                            stateChangeListener.onAddNewProducts(product);
                        }
                    }
                }
            };
            processTask.execute(new ProductProcessTask.Params(path, new HashMap<>(productMap), new ArrayList<>(baseLightProducts), dataSnapshot, null));
        }


        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    @Override
    public void abort() {
        // stop detaches the child listener, and aborted makes any later start return at once.
        stop();
        queryPoll = null;
        aborted = true;
    }

    public List<Product> getCurrentProducts() {
        return currentProducts;
    }

    public void setStateChangeListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    @Override
    public void start() {
        if(aborted) return;
        enabled = true;
        // An empty catalogue means no fetch has succeeded yet; otherwise the existing map is
        // reused and only the database side restarts.
        if (productMap.size() == 0) {
            getProductList();
        } else {
            startPolling();
        }
    }

    @Override
    public void stop() {
        enabled = false;
        if (queryPoll != null) {
            queryPoll.removeEventListener(pollListener);
            polling = false;
        }
    }

    @Override
    public Collection<LightProduct> getCurrent() {
        // Returns the current list reference, which each merge replaces, so a caller holding it
        // keeps an older state.
        return currentLightProducts;
    }

    public interface StateChangeListener {
        void onProductsReady();
        void onAddNewProducts(Product product);
    }

    public static class EcProductFetchTask extends CoroutineTask<String, EcProductFetchTask.Value> {
        private static final String TAG = "EcProductFetchTask";

        @Override
        public Value doInBackground(String... params) {
            // params[0] is the host, params[1] the chat id sent as uuid and params[2] the region,
            // matching the call in getProductList.
            JsonHttpClient jsonHttpClient = new JsonHttpClient.Builder(params[0])
                    .devHost("https://dev-api.example".equals(params[0])).build();
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.path("/v1/tv/ec_product");
            uriBuilder.appendQueryParameter("uuid", params[1]);
            uriBuilder.appendQueryParameter("region", params[2]);
            // Any failure in the request or in reading the top-level object returns null, which
            // the caller treats as no catalogue.
            try {
                JSONObject jsonObject = jsonHttpClient.get(uriBuilder.build().toString());
                Value value = new Value();
                value.featuredList = new ArrayList<>();
                value.relatedList = new ArrayList<>();
                JSONObject featureList = jsonObject.optJSONObject("ec_featured_list");
                // A missing section leaves its list empty rather than null, so a returned Value
                // always has both lists set.
                if (featureList != null) {
                    JSONArray productArray = featureList.optJSONArray("result");
                    value.featuredList.addAll(getList(productArray, "ec_featured_list"));
                }

                JSONObject relatedList = jsonObject.optJSONObject("ec_related_list");
                if (relatedList != null) {
                    JSONArray productArray = relatedList.optJSONArray("result");
                    value.relatedList.addAll(getList(productArray, "ec_related_list"));
                }
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Each array entry is parsed on its own: an entry that throws is skipped and the rest are
         * kept, and a null or empty array gives an empty list.
         */
        private List<Product> getList(JSONArray productArray, String listName) {
            List<Product> products = new ArrayList<>();
            if (productArray != null && productArray.length() > 0) {
                for (int i = 0; i < productArray.length(); i++) {
                    try {
                        products.add(new Product(productArray.getJSONObject(i), listName));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return products;
        }

        public static class Value {
            @Nullable
            private List<Product> featuredList;
            @Nullable
            private List<Product> relatedList;

            @Nullable
            public List<Product> getFeaturedList() {
                return featuredList;
            }

            @Nullable
            public List<Product> getRelatedList() {
                return relatedList;
            }
        }
    }

    public static class ProductProcessTask extends CoroutineTask<ProductProcessTask.Params, ProductProcessTask.Value> {
        private ProductProcessTask() {
        }

        @Override
        public Value doInBackground(Params... params) {
            Params param = params[0];
            String path = param.path;
            Map<String, Product> productMap = param.productMap;
            List<LightProduct> currentProducts = param.currentProducts;
            Iterable<DataSnapshot> snapshots;
            // A single child snapshot takes precedence over the iterable; with neither, nothing is
            // merged and the input list comes back unchanged with update false.
            if (param.dataSnapshot != null) {
                snapshots = new ArrayList<>();
                ((List) snapshots).add(param.dataSnapshot);
            } else if (param.dataSnapshotIterator != null) {
                snapshots = param.dataSnapshotIterator;
            } else {
                snapshots = null;
            }
            boolean update = false;
            Set<String> lightProductLinkSet = new HashSet<>();
            for (LightProduct currentProduct : currentProducts) {
                lightProductLinkSet.add(currentProduct.getLink());
            }
            List<Product> products = new ArrayList<>();
            if (snapshots != null) {
                for (DataSnapshot snapshot : snapshots) {
                    // A child that fails to parse is skipped by the catch below and the loop goes
                    // on.
                    try {
                        LightProduct product = new LightProduct(path + "/" + snapshot.getKey(), snapshot);
                        String link = product.getLink();
                        // Links missing from the catalogue are dropped, so the lookup below finds
                        // an entry for each product added here.
                        if (productMap.containsKey(link) && !lightProductLinkSet.contains(link)) {
                            lightProductLinkSet.add(link);
                            currentProducts.add(product);
                            update = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (update) {
                    // newest first
                    Collections.sort(currentProducts, new Comparator<LightProduct>() {
                        @Override
                        public int compare(LightProduct o1, LightProduct o2) {
                            // Sorts by descending time: times 5, 9 and 7 come out as 9, 7, 5, and
                            // equal times keep their existing order because the sort is stable.
                            if (o1.getTime() > o2.getTime()) return -1;
                            if (o1.getTime() < o2.getTime()) return 1;
                            return 0;
                        }
                    });
                    // Builds the catalogue list in the same order, so index i of both lists
                    // describes the same product.
                    for (LightProduct lightProduct : currentProducts) {
                        Product product = productMap.get(lightProduct.getLink());
                        products.add(product);
                    }
                }
            }
            // When update is false the product list is empty, and both callers then ignore the
            // lists.
            return new Value(currentProducts, products, update);
        }

        public static class Params {
            public final String path;
            public final List<LightProduct> currentProducts;
            public final Map<String, Product> productMap;

            public final DataSnapshot dataSnapshot;
            public final Iterable<DataSnapshot> dataSnapshotIterator;

            public Params(String path, Map<String, Product> productMap, List<LightProduct> currentProducts, DataSnapshot dataSnapshot, Iterable<DataSnapshot> dataSnapshotIterator) {
                this.path = path;
                this.productMap = productMap;
                this.currentProducts = currentProducts;
                this.dataSnapshot = dataSnapshot;
                this.dataSnapshotIterator = dataSnapshotIterator;
            }
        }

        public static class Value {
            public final List<LightProduct> currentLightProducts;
            public final List<Product> currentProducts;
            public final boolean update;

            public Value(List<LightProduct> currentLightProducts, List<Product> currentProducts, boolean update) {
                this.currentLightProducts = currentLightProducts;
                this.currentProducts = currentProducts;
                this.update = update;
            }
        }
    }
}
