/*
 * Base credential wrapping a UserId; getUserId exposes only the id's string value and drops its
 * type.
 */
package com.yahoo.onepush.notification.registration.credential;

public abstract class UserCredential {
    public UserId userId;

    public UserCredential(final UserId userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId.getValue();
    }
}
