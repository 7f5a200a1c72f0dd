/*
 * Read-only view of an image: its URL, its provider and a text description.
 */
package com.yahoo.mobile.client.android.newsabu.model.content;

public interface BaseImage {

    String getUrl();

    String getProvider();

    String getDescription();
}
