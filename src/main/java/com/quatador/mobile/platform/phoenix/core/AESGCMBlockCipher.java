/*
 * Adapts Bouncy Castle's AES GCM cipher to the BufferedBlockCipher type by passing init,
 * processBytes, getOutputSize and doFinal to an inner GCMBlockCipher.
 */
package com.quatador.mobile.platform.phoenix.core;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;

public class AESGCMBlockCipher extends BufferedBlockCipher {

    public GCMBlockCipher gcmCipher;

    public AESGCMBlockCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {

        // The inner cipher holds all state; init must be called on it, through this class, before
        // processing.
        gcmCipher = new GCMBlockCipher(new AESEngine());
    }

    @Override
    public int doFinal(byte[] out, int outOff) throws InvalidCipherTextException {

        // In GCM, doFinal also writes or checks the tag and throws InvalidCipherTextException when
        // decryption fails authentication.
        return gcmCipher.doFinal(out, outOff);
    }

    @Override
    public int getOutputSize(int len) {

        return gcmCipher.getOutputSize(len);
    }

    @Override
    public void init(boolean forEncryption, CipherParameters params) {
        gcmCipher.init(forEncryption, params);
    }

    @Override
    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        return gcmCipher.processBytes(in, inOff, len, out, outOff);
    }
}
