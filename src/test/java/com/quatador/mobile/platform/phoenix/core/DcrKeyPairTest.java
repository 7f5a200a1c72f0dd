package com.quatador.mobile.platform.phoenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yahoo.mobile.client.android.newsabu.activity.ServerScreenTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.PublicKey;

/** Client registration's key pair, kept in the preferences that the device keystore's master key encrypts. */
@RunWith(RobolectricTestRunner.class)
public class DcrKeyPairTest extends ServerScreenTestBase {
    @Test
    public void theKeyPairIsKeptEncryptedAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PublicKey key = KeyStoreUtils.generateDCRKeyPair(app);
        assertTrue(KeyStoreUtils.isBouncyCastleDcrKeyPairAvailable(app));
        assertEquals(key, KeyStoreUtils.getDcrKeyPair(app).getPublic());
    }
}
