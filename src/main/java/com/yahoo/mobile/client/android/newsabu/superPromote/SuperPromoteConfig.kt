package com.yahoo.mobile.client.android.newsabu.superPromote

/**
 * link holds the "url" value. number identifies the survey in the surveyed set.
 */
data class SuperPromoteConfig(val isEnabled:Boolean, val number:Int, var link:String)

/* For example:
    {
        "superPromote":{
            "isEnabled":true,
            "url":"...",
            "number":1,
        }
    }
 */
