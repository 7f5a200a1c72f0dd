/*
 * Extends the dialog fragment's Listener with int codes. TYPE_FOWLLOW and TYPE_CHECKIN are 0 and
 * 1, and the nested FOLLOW and CHECKIN codes also start at 0.
 */
package com.yahoo.mobile.client.android.newsabu.tv24hours;

import com.yahoo.mobile.client.android.newsabu.fragment.YahooDialogFragment;

public interface IPopupListener extends YahooDialogFragment.Listener{
    int TYPE_FOWLLOW = 0;
    int TYPE_CHECKIN = 1;
    interface FOLLOW {
        int  MY_PROFILE =0;
        int NOTIFICATION_SETTING = 1;
    }
    interface CHECKIN {
        int  MY_PROFILE =0;
    }

}
