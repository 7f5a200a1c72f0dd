package com.quatador.mobile.platform.phoenix.core;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.spec.IESParameterSpec;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

/**
 * Cipher-style front of {@link IESEngineGCM}; it decrypts with an EC private key.
 */
public class IESCipherGCM {

    public final IESEngineGCM engine;
    public final int ivLength;
    private ECPrivateKeyParameters key;
    private IESParameterSpec spec;

    public IESCipherGCM(IESEngineGCM engine, int ivLength) {
        this.engine = engine;
        this.ivLength = ivLength;
    }

    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws GeneralSecurityException {
        if (opmode != Cipher.DECRYPT_MODE) {
            throw new InvalidAlgorithmParameterException("only decryption is supported");
        }
        if (!(key instanceof PrivateKey) || !(params instanceof IESParameterSpec)) {
            throw new InvalidKeyException("an EC private key and IES parameters are needed");
        }
        this.key = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter((PrivateKey) key);
        this.spec = (IESParameterSpec) params;
    }

    public byte[] engineDoFinal(byte[] input, int offset, int length) throws GeneralSecurityException {
        return engine.decrypt(key, spec, ivLength, input, offset, length);
    }
}
