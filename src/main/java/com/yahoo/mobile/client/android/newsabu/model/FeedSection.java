/*
 * Plain holder for one feed section: a string id plus two Android resource ids for its name and
 * image. Both resource ids stay 0 when only the id constructor is used.
 */
package com.yahoo.mobile.client.android.newsabu.model;

public class FeedSection {
    private String id;
    private int nameResId;
    private int imageResId;

    public FeedSection(String id) {
        this.id = id;
    }

    public FeedSection(String id, int name, int image) {
        this.id = id;
        this.nameResId = name;
        this.imageResId = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNameResId() {
        return nameResId;
    }

    public void setNameResId(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getImageResId() {
        return imageResId;
    }
}
