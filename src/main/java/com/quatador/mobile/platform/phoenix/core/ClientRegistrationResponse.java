package com.quatador.mobile.platform.phoenix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a dynamic client registration: the client id issued to this install.
 */
public class ClientRegistrationResponse {

    @SerializedName("client_id")
    public String clientId;
}
