/*
 * Lets an implementer report whether the action bar should be shown.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.controller;

public interface ActionbarRequester {
    boolean isShowActionbar();
}
