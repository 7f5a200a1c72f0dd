/*
 * Lets the user choose and reorder news categories. They are stored in SharedStore under
 * "SectionList" as ";"-joined entries of the form "name,flag", where "1" means shown and "0"
 * hidden. onCreate splits the stored list into sections and renderCategoryList draws it. The first
 * NUM_DEFAULT_CATEGORY entries become fixed, always-checked rows in a list header, and the rest go
 * into the draggable adapter, whose checked state is held by the list view. Dragging, tapping and
 * the reset button change only the adapter, the list's check states and sections. On back,
 * applyCategoryChangesAndBroadcast rebuilds the string from these, saves it when it differs and
 * sends a local ACTION_UPDATE_CATEGORY broadcast with the checked categories.
 */
package com.yahoo.mobile.client.android.newsabu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.adapter.CategoryItemsAdapter;
import com.yahoo.mobile.client.android.newsabu.application.HomerunApplication;
import com.yahoo.mobile.client.android.newsabu.fragment.TutorialDialogFragment;
import com.yahoo.mobile.client.android.newsabu.io.factory.ContentProviderFactory;
import com.yahoo.mobile.client.android.newsabu.model.content.Category;
import com.yahoo.mobile.common.store.SharedStore;
import com.yahoo.mobile.common.util.FujiUiUtils;
import com.yahoo.mobile.common.util.NewsCategoryManager;
import com.yahoo.mobile.common.util.Yi13nUtils;
import com.yahoo.mobile.common.views.dslv.CheckableLinearLayout;
import com.yahoo.mobile.common.views.dslv.DragSortListView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CategorySettingActivity extends AppCompatActivity {
    public static final String ACTION_UPDATE_CATEGORY = "com.yahoo.mobile.client.android.newsabu.action.ACTION_UPDATE_CATEGORIES";

    public static final int RESULT_CATEGORY_OK = 200;

    /**
     * Count of leading entries treated as fixed: 2 when HomerunApplication.isTW() is true,
     * otherwise 3. It is read once when the class loads.
     */
    public static final int NUM_DEFAULT_CATEGORY = HomerunApplication.isTW() ? 2 : 3;

    private DragSortListView listview;

    private CategoryItemsAdapter adapter;

    private LinearLayout listviewDefault;

    /**
     * Current entries as "name,flag" strings. When saving, only the first NUM_DEFAULT_CATEGORY are
     * read back from here; the custom part is rebuilt from the adapter and the list's check
     * states.
     */
    private String[] sections;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FujiUiUtils.setStatusBarColor(this, getWindow(), R.color.yahoo_color_statusbar);
        setContentView(R.layout.activity_category_setting);
        initActionBar();
        initCategoryList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Yi13nUtils.logScreenView("Category_Setup", true);
        // showing tutorial
        boolean isAppOpened = SharedStore.getInstance().getBoolean("IsAppOpenedForCategorySetting", true);
        // The tutorial dialog is shown on every resume while this stored flag is true, which it is
        // when the key has never been set.
        if (isAppOpened) {
            TutorialDialogFragment frag = TutorialDialogFragment.getInstance(2);
            frag.show(getSupportFragmentManager(), "IsAppOpenedTutorial");
        }
        Yi13nUtils.setScreenName("Category_Setup");
    }

    @Override
    public void onBackPressed() {
        // Changes are saved and broadcast before super.onBackPressed finishes the activity.
        applyCategoryChangesAndBroadcast();
        Yi13nUtils.logEvent("Back", true, "Category_Setup");
        super.onBackPressed();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_to_bottom);
    }

    /**
     * Maps "name,flag" entries to cached Category objects. Each entry flagged "1" is matched to
     * the first cached category whose display name equals the name, keeping input order; unmatched
     * names and entries with other flags are skipped. Every entry must carry a flag after a comma,
     * as obj[1] is read for each. Example: ["News,1", "Sports,0", "Tech,1"] yields the cached News
     * and Tech categories.
     */
    public ArrayList<Category> getCustomCategory(ArrayList<String> categoryNames) {
        ContentProviderFactory.getContentProvider();

        // grab local categories
        ArrayList<Category> allLocaleCategory = new ArrayList<Category>();
        allLocaleCategory.addAll(NewsCategoryManager.getInstance(getApplicationContext()).getCacheCategories());

        ArrayList<Category> sublist = new ArrayList<Category>();

        for (String category : categoryNames) {
            String[] obj = StringUtils.split(category, ",");
            String sourceName = obj[0];
            if ("1".equals(obj[1])) {
                for (Category category_sub : allLocaleCategory) {
                    if (sourceName.equals(category_sub.getDisplayName())) {
                        sublist.add(category_sub);
                        break;
                    }
                }
            }
        }

        return sublist;
    }

    private void initActionBar() {
        View view = findViewById(R.id.llActionBar);
        view.setElevation(getResources().getDimensionPixelSize(R.dimen.header_elevation));
        view.findViewById(R.id.menu_item_back).setOnClickListener(clickEvent -> handleBackClick(this, clickEvent));
        view.findViewById(R.id.menu_reset).setOnClickListener(clickEvent -> handleResetClick(this, clickEvent));
    }

    private static void handleBackClick(CategorySettingActivity activity, View view) {
        activity.onBackPressed();
    }

    private static void handleResetClick(CategorySettingActivity activity, View view) {
        // Reset rebuilds sections from "SectionListDefault" with every entry forced to checked, so
        // "A;B;C;D" becomes ["A,1","B,1","C,1","D,1"], then redraws. Nothing is saved until back
        // is pressed.
        String[] sectionList = StringUtils.split(SharedStore.getInstance().getString("SectionListDefault", ""), ";");
        int length = sectionList.length;
        for (int i = 0; i < length; i++) {
            sectionList[i] = sectionList[i] + ",1";
        }
        activity.sections = sectionList;
        activity.renderCategoryList();
        Yi13nUtils.logEvent("Set_Default", true, "Category_Setup");
    }

    private void initCategoryList() {
        adapter = new CategoryItemsAdapter(this, 0);

        listviewDefault = new LinearLayout(this);
        listviewDefault.setOrientation(LinearLayout.VERTICAL);
        listviewDefault.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER));

        listview = (DragSortListView) findViewById(R.id.lvCategorySetting);

        // The fixed rows sit in a non-selectable header, so the adapter holds only the draggable
        // custom categories and every adapter position is shifted by the header count in the list.
        listview.addHeaderView(listviewDefault, null, false);
        listview.setAdapter(adapter);
        listview.setDropListener(onDrop);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs an add when the tapped row reports checked and a delete otherwise; rows
                // that are not Checkable log nothing.
                if (view instanceof Checkable) {
                    if (((Checkable) view).isChecked()) {
                        Yi13nUtils.logEvent("Category_Add", true, "Category_Setup");
                    } else {
                        Yi13nUtils.logEvent("Category_Delete", true, "Category_Setup");
                    }
                }
            }
        });

        // StringUtils.split drops empty tokens, so an empty or missing "SectionList" gives an
        // empty array. renderCategoryList needs at least NUM_DEFAULT_CATEGORY entries to fill the
        // header.
        sections = StringUtils.split(SharedStore.getInstance().getString("SectionList", ""), ";");

        renderCategoryList();
    }

    private void renderCategoryList() {
        String tmp[];
        int index = 0;
        // Both containers are emptied first so the reset button can redraw without duplicating
        // rows.
        listviewDefault.removeAllViews();
        adapter.clear();
        LayoutInflater inflater = getLayoutInflater();

        // default
        for (int i = 0; i < NUM_DEFAULT_CATEGORY; ++i) {
            // Fixed rows use only the name and are shown checked and disabled, whatever their
            // stored flag.
            tmp = StringUtils.split(sections[i], ",");
            CheckableLinearLayout listview_layout = (CheckableLinearLayout) inflater.inflate(R.layout.category_setting_row, null);

            ImageView gripper = (ImageView) listview_layout.findViewById(R.id.drag_handle);
            gripper.setColorFilter(ContextCompat.getColor(this, R.color.category_list_drag_handle_fixed));

            CheckedTextView categoryItem = (CheckedTextView) listview_layout.findViewById(R.id.text);
            categoryItem.setText(tmp[0]);
            categoryItem.setTextColor(getResources().getColor(R.color.category_list_text_light));
            categoryItem.setChecked(true);
            categoryItem.setEnabled(false);
            categoryItem.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_checked_fixed), null, null, null);
            listviewDefault.addView(listview_layout);
        }

        // custom
        int offset = listview.getHeaderViewsCount();
        index = NUM_DEFAULT_CATEGORY;
        for (int i = NUM_DEFAULT_CATEGORY, len = sections.length; i < len; ++i, ++index) {
            tmp = StringUtils.split(sections[i], ",");
            adapter.add(tmp[0]);
            if (tmp[1].equals("1")) {
                // index - NUM_DEFAULT_CATEGORY is the adapter position, and offset maps it to the
                // list position. With 3 fixed entries and one header, sections[4] is adapter item
                // 1 at list position 2. Only checked entries are set here.
                listview.setItemChecked(index - NUM_DEFAULT_CATEGORY + offset, true);
            }
        }
    }

    /**
     * Fixed entries are copied from sections unchanged. Custom ones take the adapter's order and
     * take their flags from the list's check state at i + offset. index ends as the fixed count
     * plus the checked custom count; for example, 3 fixed and 2 of 5 custom checked logs "ct" as
     * 5. The store and broadcast are updated only when the joined string differs from the saved
     * one, while the count event is logged on every call.
     */
    private void applyCategoryChangesAndBroadcast() {
        // get current section settings
        ArrayList<String> sectionList = new ArrayList<String>(); // with isChecked information
        ArrayList<String> sectionListChecked = new ArrayList<String>(); // only checked

        boolean isChecked;
        int index = 0;

        // default sections
        for (int i = 0; i < NUM_DEFAULT_CATEGORY; ++i, ++index) {
            sectionList.add(sections[i]);
            sectionListChecked.add(StringUtils.split(sections[i], ",")[0]);
        }

        // custom sections
        int offset = listview.getHeaderViewsCount();
        for (int i = 0, len = adapter.getCount(); i < len; ++i) {
            isChecked = listview.isItemChecked(i + offset);
            sectionList.add(adapter.getItem(i) + "," + (isChecked ? "1" : "0"));
            if (isChecked) {
                sectionListChecked.add(adapter.getItem(i));
                ++index;
            }
        }

        // save to store
        String catString = StringUtils.join(sectionList, ";");
        String savedCatString = SharedStore.getInstance().getString("SectionList", "");

        if (!savedCatString.equals(catString)) {
            // if list content changes, broadcast the update of the categories
            SharedStore.getInstance().setString("SectionList", catString);

            // The broadcast carries only entries flagged "1" that match a cached category, in list
            // order.
            ArrayList<Category> subArrayList = getCustomCategory(sectionList);

            Intent intent = new Intent(ACTION_UPDATE_CATEGORY);
            intent.putParcelableArrayListExtra("key_category_list", subArrayList);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        Yi13nUtils.EventParams extraParams = new Yi13nUtils.EventParams();
        extraParams.addToStore("ct", index);
        extraParams.addToStore("news_cat", StringUtils.join(sectionListChecked, ","));
        extraParams.addToStore("sn", "Category_Setup");
        Yi13nUtils.logEvent("Category_Count", true, extraParams);
    }

    /**
     * Moves the dragged item within the adapter and moves its check state by the same header
     * offset, so each checked flag follows its category. A drop in place does nothing.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                int offset = listview.getHeaderViewsCount();
                String category = adapter.getItem(from);
                adapter.remove(category);
                adapter.insert(category, to);
                listview.moveCheckState(from + offset, to + offset);
                Yi13nUtils.logEvent("Category_Move", true, "Category_Setup");
            }
        }
    };
}
