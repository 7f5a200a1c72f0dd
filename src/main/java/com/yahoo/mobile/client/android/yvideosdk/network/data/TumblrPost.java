/*
 * Gson-bound reference to a Tumblr post attached to a video. Its fields are strings except the
 * post id.
 */
package com.yahoo.mobile.client.android.yvideosdk.network.data;

import com.google.gson.annotations.SerializedName;

public class TumblrPost {

    @SerializedName("blog_uuid")
    public String mBlogUuid;
    @SerializedName("blog_name")
    public String mBlogName;
    /**
     * A boxed Long, so a missing post_id stays null rather than becoming 0.
     */
    @SerializedName("post_id")
    public Long mPostId;
    @SerializedName("reblog_key")
    public String mReBlogKey;
    @SerializedName("blog_url")
    public String mBlogUrl;
    @SerializedName("post_url")
    public String mPostUrl;
    @SerializedName("guid")
    public String mGuid;
}
