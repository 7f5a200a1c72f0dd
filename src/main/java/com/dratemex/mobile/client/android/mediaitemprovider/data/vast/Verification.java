/*
 * Gson fills both fields from the JSON keys named in SerializedName. A key absent from the JSON
 * leaves its field null, which toString then prints as null inside the quotes.
 */
package com.dratemex.mobile.client.android.mediaitemprovider.data.vast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One verification of an ad: the measurement script and its parameters.
 */
public class Verification {

    @SerializedName("JavaScriptResource")
    @Expose
    public String javaScriptResource;

    @SerializedName("VerificationParameters")
    @Expose
    public String verificationParameters;

    @Override
    public String toString() {
        return "Verification{javaScriptResource='" + javaScriptResource + "', verificationParameters='"
                + verificationParameters + "'}";
    }
}
