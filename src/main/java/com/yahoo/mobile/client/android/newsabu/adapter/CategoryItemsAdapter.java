/*
 * Lists category name strings in CheckedTextView rows inflated from category_setting_row, reusing
 * convertView when one is given. Only the row text is set here; the checked state is not touched.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.yahoo.mobile.client.android.newsabu.R;

public class CategoryItemsAdapter extends ArrayAdapter<String> {
    public static final int NUM_DEFAULT_CATEGORY = 0;
    private Context context;

    public CategoryItemsAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.category_setting_row, parent, false);
        }

        // The row layout must contain a CheckedTextView with the id text, or this lookup finds
        // nothing.
        CheckedTextView checkedTextView = convertView.findViewById(R.id.text);
        checkedTextView.setText(getItem(position));

        return convertView;
    }

}
