/*
 * Chooses the bucket name and extra request parameters that go with category requests, and offers
 * a dialog for editing them. When useConfigManager is set, values come from ConfigManager;
 * otherwise they come from the my_follow_stream_bucket SharedPreferences file. The dialog reads
 * that file in onCreateView and writes it back on dismiss. After a save, it asks
 * NewsCategoryManager for a forced category refresh and reports the outcome through
 * categoryFetchCallback, which only logs it. The menu entry and the dialog act only when
 * useConfigManager is false.
 */
package com.yahoo.mobile.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.seven.news.R;
import com.yahoo.mobile.client.android.newsabu.account.TaggedLogger;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.client.android.newsabu.sidebar.SideBarGroup;
import com.yahoo.mobile.client.android.newsabu.view.DisplayUtils;
import com.yahoo.mobile.common.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MyFollowBucketHelper {
    // Always true; the HK check is still evaluated but its result is ignored
    public static final boolean useConfigManager;

    static {
        HomerunApplication.isHK();
        useConfigManager = true;
    }

    public static void addBucketSetting(Menu menu) {
        // Adds the bucket setting entry to the sidebar feature group, using that group's id and
        // order, only when values are not taken from ConfigManager.
        if (!useConfigManager) {
            SideBarGroup group = SideBarGroup.SIDEBAR_GROUP_FEATURE;
            MenuItem item = menu.add(group.getGroupId(),
                    R.id.menu_item_section_my_follow_stream_bucket, group.getOrder(),
                    "MyFollow Bucket");
            item.setIcon(R.drawable.sidebar_settings);
            item.setCheckable(false);
        }
    }

    public static boolean openSettingDialog(@IdRes int itemId, FragmentManager fm) {
        // Returns true when the item was the bucket setting entry and opening the dialog was
        // tried, even if showing it threw; false lets the caller handle other menu items.
        if (!useConfigManager && itemId == R.id.menu_item_section_my_follow_stream_bucket) {
            try {
                new MyFollowStreamBucketSettingDialogFragment().show(fm, "MyFollowBucketHelper");
            } catch (Exception e) {
                // A failure to show the dialog is logged and printed, not rethrown, so the menu
                // handling still reports the item as consumed.
                NewsLog.e("MyFollowBucketHelper", "Unable to open settings", e);
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Deprecated
    public static String putBucketParams(Context context, List<NameValuePair> params) {
        // myfollow501 is the fallback when the preferences hold no bucket_name; on the
        // ConfigManager path it is replaced by the current config's value.
        String bucketName = "myfollow501";
        if (useConfigManager) {
            bucketName = ConfigManager.getInstance(context).getCurrentConfig().getBucketName();
        } else {
            SharedPreferences prefs =
                    context.getSharedPreferences("my_follow_stream_bucket", Context.MODE_PRIVATE);
            bucketName = prefs.getString("bucket_name", bucketName);
        }
        NewsLog.d("MyFollowBucketHelper", "bucket: " + bucketName);
        // isNotEmpty treats null and empty alike, so a missing name adds no parameter, but that
        // null or empty name is still returned.
        if (StringUtils.isNotEmpty(bucketName)) {
            params.add(new NameValuePair("bucket", bucketName));
        }
        return bucketName;
    }

    public static void putExtraParams(Context context, List<NameValuePair> params) {
        // Default used only on the preferences path when extra_params is absent; the dialog also
        // uses it as hint and reset value.
        String dflt = "wgt_fresh=0.4&wgt_cmmt=0.4&wgt_ns=0.3";
        String extraParams = null;
        if(useConfigManager) {
            extraParams = ConfigManager.getInstance(context).getExtraParam();
        } else {
            SharedPreferences prefs = context.getSharedPreferences("my_follow_stream_bucket", Context.MODE_PRIVATE);
            extraParams = prefs.getString("extra_params", dflt);
        }
        
        // A null or empty value adds no parameters.
        if(!(extraParams == null || "".equals(extraParams))) {
            for(String s : extraParams.split("&")) {
                String[] vals = s.split("=");
                // The string is read as query-style pairs, split on & and then on =. Example: the
                // default yields wgt_fresh 0.4, wgt_cmmt 0.4 and wgt_ns 0.3. A piece like a=
                // splits into one element because trailing empty strings are dropped, and a=b=c
                // splits into three, so both are skipped.
                if(vals.length == 2) {
                    NewsLog.d("MyFollowBucketHelper", new StringBuilder("Add bucket param '").append(vals[0]).append("', '").append(vals[1]).append("'").toString());
                    params.add(new NameValuePair(vals[0], vals[1]));
                }
            }
        }
    }

    /**
     * Same lookup as the list overload, but a map holds one value per key, so an existing bucket
     * entry is overwritten instead of a second pair being added.
     */
    public static String putBucketParams(Context context, Map<String, String> map) {
        String bucketName = "myfollow501";
        if (useConfigManager) {
            bucketName = ConfigManager.getInstance(context).getCurrentConfig().getBucketName();
        } else {
            SharedPreferences prefs =
                    context.getSharedPreferences("my_follow_stream_bucket", Context.MODE_PRIVATE);
            bucketName = prefs.getString("bucket_name", bucketName);
        }
        NewsLog.d("MyFollowBucketHelper", "bucket: " + bucketName);
        if (StringUtils.isNotEmpty(bucketName)) {
            map.put("bucket", bucketName);
        }
        return bucketName;
    }

    /**
     * Dialog built in code, not from a layout. Its fields hold the stored values read at creation
     * so onDismiss can tell whether either input was edited.
     */
    public static class MyFollowStreamBucketSettingDialogFragment extends DialogFragment {
        /**
         * Set only by the Cancel button; any other dismissal, such as pressing back, leaves it
         * false and goes through the save path.
         */
        public boolean cancelled = false;
        public SharedPreferences prefs;
        public EditText bucketNameInput, extraParamsInput;
        public String bucketName, extraParams;
        
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);

            dialog.setTitle("MyFollowStream Bucket");
            // Outside touches are ignored, so a stray tap cannot dismiss the dialog and thereby
            // save half-edited values.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
            
        }
        
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
            Context context = inflater.getContext();
            
            prefs = context.getSharedPreferences("my_follow_stream_bucket", Context.MODE_PRIVATE);
            // These reads are the baseline compared in onDismiss; the defaults match those used by
            // the static helpers.
            bucketName = prefs.getString("bucket_name", "myfollow501");
            extraParams = prefs.getString("extra_params", "wgt_fresh=0.4&wgt_cmmt=0.4&wgt_ns=0.3");

            // 16dp of padding, converted to pixels for the screen density.
            int padding = DisplayUtils.toPixels(context, 16f);
            LinearLayout layout = new LinearLayout(context);

            layout.setPadding(padding, padding, padding, padding);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView text = new AppCompatTextView(context);
            text.setText("356112194(production)\n");
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            layout.addView(text, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            text = new AppCompatTextView(context);
            text.setText("Bucket Name");
            layout.addView(text, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            bucketNameInput = new AppCompatEditText(context);
            bucketNameInput.setSingleLine(true);
            bucketNameInput.setHint("myfollow501");
            bucketNameInput.setText(bucketName);
            layout.addView(bucketNameInput, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            text = new AppCompatTextView(context);
            text.setText("\n\nExtra Params");
            layout.addView(text, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            extraParamsInput = new AppCompatEditText(context);
            extraParamsInput.setSingleLine(true);
            extraParamsInput.setHint("wgt_fresh=0.4&wgt_cmmt=0.4&wgt_ns=0.3");
            extraParamsInput.setText(extraParams);
            layout.addView(extraParamsInput, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            Button btn = new AppCompatButton(context);
            btn.setText("Fill with default values");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only fills the inputs; nothing is stored until the dialog is dismissed
                    // without Cancel.
                    bucketNameInput.setText("myfollow501");
                    extraParamsInput.setText("wgt_fresh=0.4&wgt_cmmt=0.4&wgt_ns=0.3");
                }
            });
            layout.addView(btn, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
            btn = new AppCompatButton(context);
            btn.setText("Cancel");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag has to be set before dismiss(), because dismiss() leads to
                    // onDismiss, which reads it.
                    cancelled = true;
                    dismiss();
                }
            });
            layout.addView(btn, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return layout;
        }
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            Context context = getContext();
            if(cancelled) {
                Toast.makeText(context, "CANCEL", Toast.LENGTH_SHORT).show();
            } else {
                // The inputs are read here, so onCreateView must have run before any dismissal.
                String newName = bucketNameInput.getText().toString();
                String newParams = extraParamsInput.getText().toString();
                // Saves when either field differs from its value at creation; editing only the
                // extra params still rewrites both keys.
                if(newName.equals(bucketName) && newParams.equals(extraParams)) {
                    Toast.makeText(context, "NOTHING CHANGED", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "SAVE: " + newName + ", " + newParams, Toast.LENGTH_LONG).show();
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so a read right afterwards already sees the new values.
                    prefs.edit().putString("bucket_name", newName)
                            .putString("extra_params", newParams).apply();
                    // refresh=true makes NewsCategoryManager fetch again even when it already has
                    // cached categories.
                    NewsCategoryManager.getInstance(context).fetchCategories(true, categoryFetchCallback);
                }
            }
            super.onDismiss(dialog);
        }
    }

    /**
     * Shared callback that only logs the fetch outcome; being static, the same object is passed on
     * every save.
     */
    public static NewsCategoryManager.FetchCallback categoryFetchCallback = 
            new NewsCategoryManager.FetchCallback() {
                @Override
                public void onGet(ArrayList<Category> list, int type) {
                    String status;
                    switch(type) {
                        case NewsCategoryManager.TYPE_SUCCESS: {
                            status = "success";
                            break;
                        }
                        case NewsCategoryManager.TYPE_ERROR: {
                            status = "error";
                            break;
                        }
                        case NewsCategoryManager.TYPE_DONE: {
                            status = "done";
                            break;
                        }
                        default: {
                            // Codes other than the three known ones are shown in parentheses, e.g.
                            // 7 gives (7).
                            status = "(" + type + ")";
                        }

                    }
                    String summary = null;
                    // A null list, as sent on error, logs e.g. error, null; otherwise e.g.
                    // success, size: 12.
                    if(list == null) {
                        summary = status + ", null";
                    } else {
                        summary = new StringBuilder(status).append(", size: ").append(list.size()).toString();
                    }
                    TaggedLogger.logConcatenated("Refresh category list: ", summary,
                            "MyFollowBucketHelper");
                }
            };
}
