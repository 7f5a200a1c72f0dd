/*
 * Kinds of user id a credential can carry; YAHOO_GUID is the only one.
 */
package com.yahoo.onepush.notification.registration.credential;

public enum UserIdType {
    YAHOO_GUID
}
