/*
 * Renders questionnaire items as list rows, each with a thumbnail, category, title, participant
 * count and a start label that switches to an expired style once the item's end time has passed.
 * Rows are inflated once and then recycled through a ViewHolder kept in the view's tag, so getView
 * only rebinds data. clear nulls the context and list, after which getCount reports zero.
 */
package com.yahoo.mobile.client.android.newsabu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireList;
import com.yahoo.mobile.common.util.ImageFetcher;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QuestionnaireListAdapter extends BaseAdapter {

    private Context context;
    private List<QuestionnaireList.Item> qList;

    public QuestionnaireListAdapter(Context context, List<QuestionnaireList.Item> qList) {
        this.context = context;
        this.qList = qList;
    }

    public void clear() {
        this.context = null;
        this.qList = null;
    }

    @Override
    public int getCount() {
        // A null list, including after clear, counts as zero rows.
        return qList == null ? 0 : qList.size();
    }

    @Override
    public QuestionnaireList.Item getItem(int position) {
        return qList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate only when nothing is recycled; the holder stored in the tag saves repeated
        // findViewById lookups on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_questionnaire_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        QuestionnaireList.Item item = qList.get(position);
        // Each branch sets both background and image, so a recycled row does not keep the previous
        // item's thumbnail: a grey placeholder with no drawable when there is no URL, and a
        // transparent background under the fetched image otherwise.
        if (!StringUtils.isEmpty(item.getThumbnail())) {
            viewHolder.ivThumbnail.setBackgroundColor(Color.TRANSPARENT);
            ImageFetcher.getInstance().displayImage(item.getThumbnail(), viewHolder.ivThumbnail, true, null);
        } else {
            viewHolder.ivThumbnail.setBackgroundColor(Color.GRAY);
            viewHolder.ivThumbnail.setImageDrawable(null);
        }

        viewHolder.tvCategory.setText(item.getCategory());
        viewHolder.tvTitle.setText(item.getTitle());
        viewHolder.tvParticipantCount.setText(context.getString(R.string.participant_count, item.getParticipantCount()));
        // getEndedAt is compared in seconds, so milliseconds are divided by 1000; e.g. at
        // 5,000,999 ms the cutoff is 5,000, so an end time of 4,999 shows as expired while 5,000
        // still shows start.
        if (item.getEndedAt() < System.currentTimeMillis() / 1000) {
            viewHolder.tvStart.setText(R.string.poll_expired);
            viewHolder.tvStart.setTextColor(ContextCompat.getColor(context, R.color.questionnaire_item_closed));
            viewHolder.tvStart.setBackgroundResource(R.drawable.bg_questionnaire_closed);
        } else {
            // Text, colour and background are set in both branches so recycled rows carry no
            // leftover style.
            viewHolder.tvStart.setText(R.string.start_questionnaire);
            viewHolder.tvStart.setTextColor(ContextCompat.getColor(context, R.color.questionnaire_item_start));
            viewHolder.tvStart.setBackgroundResource(R.drawable.bg_questionnaire_start);
        }

        return convertView;
    }

    /**
     * Caches the row's child views; built only by getView when a row is first inflated.
     */
    public static class ViewHolder {
        private ImageView ivThumbnail;
        private TextView tvCategory;
        private TextView tvTitle;
        private TextView tvParticipantCount;
        private TextView tvStart;

        private ViewHolder(View v) {
            ivThumbnail = v.findViewById(R.id.ivThumbnail);
            tvCategory = v.findViewById(R.id.tvCategory);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvParticipantCount = v.findViewById(R.id.tvParticipantCount);
            tvStart = v.findViewById(R.id.tvStart);
        }
    }
}
