/*
 * Provides two print overloads, taking a tag plus a questionnaire or its stats. Both have empty
 * bodies and do nothing.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.smartcontent;

import com.yahoo.mobile.client.android.newsabu.model.smartcontent.Questionnaire;
import com.yahoo.mobile.client.android.newsabu.model.smartcontent.QuestionnaireStats;

@SuppressWarnings("unused")
public final class Debug {

    public static void print(String TAG, Questionnaire data) {
    }

    public static void print(String TAG, QuestionnaireStats data) {
    }

}
