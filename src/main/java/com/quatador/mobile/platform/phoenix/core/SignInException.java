package com.quatador.mobile.platform.phoenix.core;

/**
 * Why a sign-in failed: a code, a message, and whether the code is AppAuth's own.
 */
public class SignInException extends Exception {

    private final int errorCode;
    private final String errorMsg;
    private final boolean appAuthError;

    public SignInException(int errorCode, String errorMsg, boolean appAuthError) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.appAuthError = appAuthError;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public boolean isAppAuthError() {
        return appAuthError;
    }
}
