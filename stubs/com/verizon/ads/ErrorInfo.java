// Stand-in for the Verizon ads SDK (com.verizon.ads, served by no registry here): why a load failed.
package com.verizon.ads;

public class ErrorInfo {
    private final String who;
    private final String description;
    private final int errorCode;

    public ErrorInfo(String who, String description, int errorCode) {
        this.who = who;
        this.description = description;
        this.errorCode = errorCode;
    }

    public String getWho() {
        return who;
    }

    public String getDescription() {
        return description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ErrorInfo{who=" + who + ", description=" + description + ", errorCode=" + errorCode + "}";
    }
}
