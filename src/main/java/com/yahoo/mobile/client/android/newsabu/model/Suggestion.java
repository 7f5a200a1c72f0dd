/*
 * Serializable search suggestion whose term and typed identifier classify it as a plain query, an
 * entity or an article.
 */
package com.yahoo.mobile.client.android.newsabu.model;

import java.io.Serializable;

public class Suggestion implements Serializable {

    public static enum ResultType {
        QUERY,
        ENTITY,
        ARTICLE
    }

    private static final long serialVersionUID = 2761537920816305383L;
    // term
    private final String k;
    // "type:id", e.g. "wiki:<id>"
    private final String d;

    public Suggestion(String k, String d) {
        this.k = k;
        this.d = d;
    }

    /**
     * Returns the part after the colon only when d splits into exactly two parts. "wiki:42" gives
     * "42", while "a:b:c" or a null d gives null.
     */
    public String getId() {
        if (d != null) {
            String[] splitted = d.split(":");
            if (splitted.length == 2) {
                return splitted[1];
            }
        }

        return null;
    }

    public String getTerm() {
        return k;
    }

    /**
     * No identifier means a free-text query. A "wiki" prefix in any case marks an entity, and
     * every other prefix counts as an article.
     */
    public ResultType getType() {
        if (d == null) {
            return ResultType.QUERY;
        }

        String[] splitted = d.split(":");

        if (splitted[0].equalsIgnoreCase("wiki")) {
            return ResultType.ENTITY;
        } else {
            return ResultType.ARTICLE;
        }
    }

    public boolean isArticle() {
        return ResultType.ARTICLE == getType();
    }

    public boolean isEntity() {
        return ResultType.ENTITY == getType();
    }

    public boolean isQuery() {
        return ResultType.QUERY == getType();
    }

}
