/*
 * Gson model of a blog post linked to a video, holding post, blog and reblog identifiers as
 * strings. The boxed post id stays null when its key is missing.
 */
package com.dratemex.mobile.client.android.sapiMediaItemProvider.data;

import com.google.gson.annotations.SerializedName;

public class TumblrPost {


    @SerializedName("post_id")
    public Long  mPostId;
    @SerializedName("post_url")
    public String mPostUrl;
    @SerializedName("blog_uuid")
    public String mBlogUuid;
    @SerializedName("guid")
    public String mGuid;
    @SerializedName("blog_url")
    public String mBlogUrl;
    @SerializedName("reblog_key")
    public String mReBlogKey;
    @SerializedName("blog_name")
    public String mBlogName;
}
