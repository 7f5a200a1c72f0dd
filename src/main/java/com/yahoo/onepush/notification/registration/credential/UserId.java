/*
 * Pairs a UserIdType with a string value; both fields are public, so callers can change them after
 * construction.
 */
package com.yahoo.onepush.notification.registration.credential;

public class UserId {

    public UserIdType type;
    public String value;

    public UserId(UserIdType type, String value) {
        this.type = type;
        this.value = value;
    }

    public UserIdType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
