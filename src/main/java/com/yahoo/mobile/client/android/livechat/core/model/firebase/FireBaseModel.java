/*
 * Base for these Firebase models. It keeps the database path each subclass passes to its
 * constructor.
 */
package com.yahoo.mobile.client.android.livechat.core.model.firebase;

public abstract class FireBaseModel implements IFirebaseModel {

    public String path;

    public FireBaseModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

}
