/*
 * Site-level attributes sent inside a Request and mapped by Gson to the annotated keys. wikiTopics
 * is stored under wiki_topics, so renaming it must keep the annotation, and ctimeout is the only
 * numeric field.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.model.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SiteAttributes {

    @SerializedName("testid")
    @Expose
    public String testid;
    @SerializedName("wiki_topics")
    @Expose
    public String wikiTopics;
    @SerializedName("ctimeout")
    @Expose
    public Integer ctimeout;
    @SerializedName("ctopid")
    @Expose
    public String ctopid;
    @SerializedName("hashtag")
    @Expose
    public String hashtag;
    @SerializedName("geminifed")
    @Expose
    public String geminifed;
    @SerializedName("rs")
    @Expose
    public String rs;

}
