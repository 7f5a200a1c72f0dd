package com.quatador.mobile.platform.phoenix.core;

/**
 * The push service the library uses for account-key prompts: subscribes a signed-in account.
 */
public interface INotificationManager {
    void subscribe(IAccount account);
}
