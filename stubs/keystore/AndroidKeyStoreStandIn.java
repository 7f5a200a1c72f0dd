// Stand-in for the device's "AndroidKeyStore" JCA provider, which a JVM (Robolectric) does not have.
// Keys live in memory: KeyPairGenerator "EC" takes a KeyGenParameterSpec and makes the pair with
// the JVM's own EC generator under the spec's alias, KeyGenerator "AES" the secret key (the master key
// of EncryptedSharedPreferences) with the JVM's AES generator; KeyStore "AndroidKeyStore" finds them by
// alias. The program's start installs it (AndroidKeyStoreStandIn.install()) as a device has it; only the
// members that KeyPairProvider and the encrypted preferences use work.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";
    static final Map<String, KeyPair> ENTRIES = new ConcurrentHashMap<>();
    static final Map<String, SecretKey> SECRETS = new ConcurrentHashMap<>();

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "in-memory stand-in for the Android keystore");
        putService(new Service(this, "KeyStore", NAME, StandInKeyStore.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new StandInKeyStore();
            }
        });
        // Only EC key pairs and AES keys are offered; the device keystore also makes RSA pairs and
        // HMAC keys.
        putService(new Service(this, "KeyPairGenerator", "EC", StandInKeyPairGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new StandInKeyPairGenerator();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", StandInKeyGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new StandInKeyGenerator();
            }
        });
    }

    public static final class StandInKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        private KeyGenerator generator;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            try {
                // the JVM's own AES generator
                generator = KeyGenerator.getInstance("AES", "SunJCE");
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256, random);
            } catch (Exception e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // This is a plain JVM key whose bytes getEncoded() returns, and the spec's purposes
            // and authentication rules are not enforced; device keystore keys never expose their
            // material and are held to those rules.
            SecretKey key = generator.generateKey();
            SECRETS.put(alias, key);
            return key;
        }
    }

    public static synchronized void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreStandIn());
        }
    }

    public static final class StandInKeyPairGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private KeyPairGenerator generator;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            // the JVM's own EC generator: the first provider of one other than this stand-in
            for (Provider provider : Security.getProviders("KeyPairGenerator.EC")) {
                if (!NAME.equals(provider.getName())) {
                    try {
                        generator = KeyPairGenerator.getInstance("EC", provider);
                        generator.initialize(spec.getAlgorithmParameterSpec(), random);
                        return;
                    } catch (Exception e) {
                        generator = null;
                    }
                }
            }
            throw new InvalidAlgorithmParameterException("no EC key pair generator");
        }

        @Override
        public KeyPair generateKeyPair() {
            // As with the AES key, the private key's material is readable and its spec goes
            // unenforced, unlike a device keystore key.
            KeyPair pair = generator.generateKeyPair();
            ENTRIES.put(alias, pair);
            return pair;
        }
    }

    public static final class StandInKeyStore extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = ENTRIES.get(alias);
            return pair == null ? SECRETS.get(alias) : pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = ENTRIES.get(alias);
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No date is kept, while the device keystore reports when the entry was made.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Storing entries is refused here, while the device keystore takes imported keys and
            // trusted certificates.
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
            SECRETS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Only key pairs are listed, though engineSize counts AES keys too; the device
            // keystore lists every alias.
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias) || SECRETS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size() + SECRETS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** Carries the public key of an entry, as the keystore's self-signed certificate does. */
    static final class PublicKeyCertificate extends Certificate {
        private final PublicKey publicKey;

        PublicKeyCertificate(PublicKey publicKey) {
            super("X.509");
            this.publicKey = publicKey;
        }

        @Override
        public byte[] getEncoded() {
            // This gives the public key's encoding, not the DER certificate that the device
            // keystore gives.
            return publicKey.getEncoded();
        }

        @Override
        public void verify(PublicKey key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            return "stand-in certificate for " + publicKey;
        }

        @Override
        public PublicKey getPublicKey() {
            return publicKey;
        }
    }
}
