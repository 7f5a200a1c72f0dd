/*
 * Runnable that, when run, adds its one PrivacyClient to the clients collection of the
 * PrivacyManager singleton.
 */
package com.quatador.mobile.privacy;

public class AddClientRunnable implements Runnable {

    public final PrivacyClient client;

    public AddClientRunnable(PrivacyManager manager, PrivacyClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        PrivacyManager.getInstance().clients.add(client);
    }

}
