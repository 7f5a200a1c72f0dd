package com.quatador.mobile.platform.phoenix.core;

import org.bouncycastle.crypto.BasicAgreement;
import org.bouncycastle.crypto.DerivationFunction;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.spec.IESParameterSpec;
import org.bouncycastle.util.BigIntegers;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

/**
 * ECIES with AES-GCM whose key and IV both come from the KDF ("variable IV"): the message is the
 * sender's uncompressed ephemeral public key, then the cipher text with its GCM tag. The shared
 * secret is derived with the KDF over the ephemeral key bytes; its first cipherKeySize bits are
 * the AES key and the next ivLength bytes the IV.
 */
public class IESEngineGCM {

    public final BasicAgreement agreement;
    public final DerivationFunction kdf;
    public final IesMacAdapter mac;

    public IESEngineGCM(BasicAgreement agreement, DerivationFunction kdf, IesMacAdapter mac) {
        this.agreement = agreement;
        this.kdf = kdf;
        this.mac = mac;
    }

    public byte[] decrypt(ECPrivateKeyParameters key, IESParameterSpec spec, int ivLength,
                          byte[] in, int offset, int length) throws GeneralSecurityException {
        ECDomainParameters domain = key.getParameters();
        int pointLength = 1 + 2 * ((domain.getCurve().getFieldSize() + 7) / 8);
        if (length <= pointLength) {
            throw new BadPaddingException("message too short");
        }
        byte[] ephemeral = Arrays.copyOfRange(in, offset, offset + pointLength);
        ECPublicKeyParameters ephemeralKey = new ECPublicKeyParameters(domain.getCurve().decodePoint(ephemeral), domain);

        agreement.init(key);
        byte[] secret = BigIntegers.asUnsignedByteArray(agreement.getFieldSize(), agreement.calculateAgreement(ephemeralKey));
        int keyLength = spec.getCipherKeySize() / 8;
        byte[] derived = new byte[keyLength + ivLength];
        kdf.init(new KDFParameters(secret, ephemeral));
        kdf.generateBytes(derived, 0, derived.length);

        AESGCMBlockCipher cipher = new AESGCMBlockCipher();
        cipher.init(false, new AEADParameters(new KeyParameter(derived, 0, keyLength), spec.getMacKeySize(),
                Arrays.copyOfRange(derived, keyLength, keyLength + ivLength)));
        int bodyLength = length - pointLength;
        byte[] out = new byte[cipher.getOutputSize(bodyLength)];
        int written = cipher.processBytes(in, offset + pointLength, bodyLength, out, 0);
        try {
            written += cipher.doFinal(out, written);
        } catch (InvalidCipherTextException e) {
            throw new BadPaddingException(e.getMessage());
        }
        return Arrays.copyOf(out, written);
    }
}
