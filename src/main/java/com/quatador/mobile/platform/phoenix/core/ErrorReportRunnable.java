/*
 * Delivers a fixed error code to a refresh-token callback when run: indexes 0, 1 and 2 all report
 * -21, and any other index reports -50.
 */
package com.quatador.mobile.platform.phoenix.core;

public final class ErrorReportRunnable implements Runnable {

    public final int errorIndex;
    public final OnRefreshTokenResponse callback;

    public ErrorReportRunnable(OnRefreshTokenResponse callback, int errorIndex) {
        this.errorIndex = errorIndex;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (errorIndex) {
            case 0:
                callback.onError(-21);
                return;
            case 1:
                callback.onError(-21);
                return;
            case 2:
                callback.onError(-21);
                return;
            default:
                callback.onError(-50);
        }
    }
}
