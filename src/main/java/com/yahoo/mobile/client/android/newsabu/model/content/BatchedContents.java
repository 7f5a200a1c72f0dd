/*
 * Holds one page of feed contents parsed from a JSON response, plus optional instrumentation and
 * pagination data, and carries them across Android parcels. fillFromJson first builds the content
 * list and an index of contents by context ID, then uses that index to attach comment counts, so
 * the content pass must run before the comment pass. Instrumentation and pagination each come from
 * the first entry of their own "result" array. The parcel constructor reads the three fields in
 * the same order writeToParcel writes them.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.newsabu.model.BaseModel;
import com.yahoo.mobile.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchedContents implements BaseModel, Parcelable {

    // required
    private List<Content> contents;

    // optional
    private InstrumentationInfo instrumentationInfo;
    private Pagination pagination;


    /**
     * Starts with an empty, mutable list so fillFromJson can append to it.
     */
    public BatchedContents() {
        contents = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public BatchedContents(Parcel in) {
        contents = new ArrayList<>();
        // readList fills the fresh list, using Content's class loader to rebuild each entry.
        in.readList(contents, Content.class.getClassLoader());
        instrumentationInfo = in.readParcelable(InstrumentationInfo.class.getClassLoader());
        pagination = in.readParcelable(Pagination.class.getClassLoader());
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        // Contents are looked up under "items" unless a caller passes another key to the overload.
        fillFromJson(jsonObject, "items");
    }

    /**
     * Appends to the existing list rather than replacing it, so calling this twice on one object
     * keeps the first batch's entries too; a null object is a no-op.
     */
    public void fillFromJson(JSONObject jsonObject, String contentsKey) throws JSONException {
        if (jsonObject == null) {
            return;
        }

        // map of context ID to Content
        HashMap<String, Content> contextIdAndContentMap = new HashMap<>();

        // contents
        JSONArray jsonContents = JsonUtils.getJSONArray(
                JsonUtils.getJSONObject(jsonObject, contentsKey), "result");
        if (jsonContents != null) {
            for (int i = 0; i < jsonContents.length(); i++) {
                JSONObject jsonContent = jsonContents.getJSONObject(i);

                final Content content = new Content();
                content.fillFromJson(jsonContent);

                // check if the content has context id and is valid
                final String contextId = jsonContent.optString("context_id");
                // Invalid entries are dropped and never indexed, so any comment info for them is
                // ignored.
                if (content.isValid()) {
                    // unescape html entities in the content
                    content.unescapeHtml4();
                    contents.add(content);
                    // optString yields an empty string when context_id is absent, so such contents
                    // stay in the list but can never receive comment info. With two valid entries
                    // both using context ID "a", both are kept in the list but only the second is
                    // in the map, so only the second gets the comment count.
                    if (!contextId.isEmpty()) {
                        // add or override the existing content
                        contextIdAndContentMap.put(contextId, content);
                    }
                }
            }
        }

        // assign comment info to each content
        JSONArray jsonCommentInfos = JsonUtils.getJSONArray(
                JsonUtils.getJSONObject(jsonObject, "comment_infos"), "result");

        if (jsonCommentInfos != null) {
            int count = jsonCommentInfos.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonCommentInfo = jsonCommentInfos.getJSONObject(i);

                String contextId = JsonUtils.getString(jsonCommentInfo, "context_id");
                if (contextId != null) {
                    // Comment infos whose context ID matches no indexed content are skipped.
                    Content content = contextIdAndContentMap.get(contextId);
                    // assign the comment
                    if (content != null) {
                        CommentInfo commentInfo = new CommentInfo(
                                contextId, JsonUtils.getInt(jsonCommentInfo, "count"));
                        content.setCommentInfo(commentInfo);
                    }
                }
            }
        }

        // instrumentation info
        JSONArray jsonInstrumentation = JsonUtils.getJSONArray(
                JsonUtils.getJSONObject(jsonObject, "instrumentation_info"), "result");
        if (jsonInstrumentation != null) {
            instrumentationInfo = new InstrumentationInfo();
            // Only the first result entry is used; an empty result array makes getJSONObject(0)
            // throw JSONException.
            instrumentationInfo.fillFromJson(jsonInstrumentation.getJSONObject(0));
        }

        // pagination
        JSONArray jsonPagination = JsonUtils.getJSONArray(
                JsonUtils.getJSONObject(jsonObject, "pagination"), "result");
        if (jsonPagination != null) {
            pagination = new Pagination();
            // Same rule as instrumentation: only the first result entry counts, and an empty array
            // throws.
            pagination.fillFromJson(jsonPagination.getJSONObject(0));
        }
    }

    public List<Content> getContents() {
        return contents;
    }

    public InstrumentationInfo getInstrumentationInfo() {
        return instrumentationInfo;
    }

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * Replaces the list reference; later fillFromJson calls append to whatever list is set here.
     */
    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: contents, then instrumentation, then
        // pagination.
        dest.writeList(contents);
        dest.writeParcelable(instrumentationInfo, flags);
        dest.writeParcelable(pagination, flags);
    }

    public static final Parcelable.Creator<BatchedContents> CREATOR
            = new Parcelable.Creator<BatchedContents>() {
        public BatchedContents createFromParcel(Parcel in) {
            return new BatchedContents(in);
        }

        public BatchedContents[] newArray(int size) {
            return new BatchedContents[size];
        }
    };
}
