/*
 * Creates, caches and deletes two BKS files in a keystores folder under the app's files directory.
 * The key store holds a freshly generated 2048-bit RSA key pair under alias wpmain, with a
 * self-signed certificate. The trust store holds the certificates it is given. getKeyStorePath and
 * getTrustStorePath generate a file only when none exists and keep the File in static fields,
 * which the clear methods reset after deleting the file. Both stores use a per-package password
 * built from the device serial and package name and cached in pwdMap.
 */
package com.amazon.whisperlink.port.android;

import android.content.Context;
import android.os.Build;

import com.amazon.whisperlink.util.EncryptionUtil;
import com.android.org.bouncycastle.asn1.x509.X509Name;
import com.android.org.bouncycastle.jce.provider.BouncyCastleProvider;
import com.android.org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyStoreGenerator {
    public static final String TAG = "KeyStoreGenerator";
    public static final String KEYSTORE_ROOT = "keystores";
    public static final String KEYSTORE_NAME = "KeyStore.ks";
    public static final String TRUSTSTORE_NAME = "TrustStore.ks";
    public static final String KEYSTORE_TYPE = "BKS";
    public static final String COMMON_NAME = "WP";
    public static final String ORG = "ExampleCorp";
    public static final String ORG_UNIT = "ExampleLab";
    public static final String LOCALITY = "Springfield";
    public static final String STATE = "CA";
    public static final String COUNTRY_CODE = "USA";
    public static final String KEY_GEN_ALG = "RSA";
    public static final String SIGNATURE_ALG = "MD5WithRSA";
    public static final String WP_KEY_ENTRY_ALIAS = "wpmain";
    /**
     * Keyed by package name, so each app package gets its own password; the concurrent map lets
     * several threads call getPassword at once.
     */
    public static Map<String, String> pwdMap = new ConcurrentHashMap<String, String>();
    /**
     * Null until a path getter runs, and null again after clearKeyStore; once set, it is returned
     * without checking that the file still exists.
     */
    public static File keystoreFile;
    public static File truststoreFile;

    /**
     * getKeyStorePath may first generate a store when none is cached or on disk, only for it to be
     * deleted here; after the reset, the next getKeyStorePath builds a new key pair and
     * certificate.
     */
    public static void clearKeyStore(Context context) throws FileNotFoundException {
        File file = getKeyStorePath(context);
        file.delete();
        keystoreFile = null;
    }

    public static void clearTrustStore(Context context) throws FileNotFoundException {
        File file = getTrustStorePath(context);
        file.delete();
        truststoreFile = null;
    }

    public static File generateKeyStore(Context context, String password, String commonName, String org, String orgUnit, String locality, String state, String country) {
        try {
            // Runs on every call; Security.addProvider leaves the provider list unchanged and
            // returns -1 when a provider of the same name is already installed.
            Security.addProvider(new BouncyCastleProvider());
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA");
            keyGenerator.initialize(2048);
            KeyPair keyPair = keyGenerator.generateKeyPair();
            KeyStore keyStore = KeyStore.getInstance("BKS");
            // Loading with null gives an empty store, and a KeyStore must be loaded before entries
            // can be set.
            keyStore.load(null);
            RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();
            RSAPrivateKey privateKey = (RSAPrivateKey)keyPair.getPrivate();
            char[] pwd = password.toCharArray();
            // The certificate carries this pair's public key and is signed with its private key;
            // the one-element chain is what setKeyEntry needs for a private key entry.
            X509Certificate selfSignedCert = makeCertificate(privateKey, publicKey, commonName, org, orgUnit, locality, state, country);
            X509Certificate[] chain = new X509Certificate[]{ selfSignedCert };
            // The same password protects both the key entry and the store file written below.
            keyStore.setKeyEntry("wpmain", privateKey, pwd, chain);
            File file = new File(getKeyStoreRoot(context), "KeyStore.ks");
            FileOutputStream fos = null;

            try {
                // An existing file at this path is overwritten; the finally closes the stream even
                // when store fails, and that failure still reaches the outer catch.
                fos = new FileOutputStream(file);
                keyStore.store(fos, pwd);
            } finally {
                if(fos != null) {
                    fos.close();
                }

            }

            return file;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static File generateTrustStore(Context context, String password, Certificate[] certChain) {
        try {
            Security.addProvider(new BouncyCastleProvider());
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(null);
            // A null chain leaves the store empty, which is how getTrustStorePath creates a
            // missing trust store.
            if(certChain != null) {
                for(Certificate cert : certChain) {
                    // The alias is the certificate's toString text, so two certificates with the
                    // same text share one alias and the later one replaces the earlier.
                    keyStore.setCertificateEntry(cert.toString(), cert);
                }
            }

            char[] pwd = password.toCharArray();
            File file = new File(getKeyStoreRoot(context), "TrustStore.ks");
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(file);
                keyStore.store(fos, pwd);
            } finally {
                if(fos != null) {
                    fos.close();
                }

            }

            return file;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static File getKeyStorePath(Context context) throws FileNotFoundException {
        // An existing file on disk is reused as it is, without being opened or checked against the
        // password.
        if(keystoreFile == null) {
            File file = new File(getKeyStoreRoot(context), "KeyStore.ks");
            if(!file.exists()) {
                keystoreFile = generateKeyStore(context, getPassword(context), "WP", "ExampleCorp", "ExampleLab", "Springfield", "CA", "USA");
            } else {
                keystoreFile = file;
            }
        }

        return keystoreFile;
    }

    public static File getKeyStoreRoot(Context context) throws FileNotFoundException {
        File keystoreRoot = new File(context.getFilesDir(), "keystores");
        // The result of mkdirs is ignored; the check below covers failure by throwing
        // FileNotFoundException when the path is missing or is a regular file.
        if(!keystoreRoot.exists()) {
            keystoreRoot.mkdirs();
        }

        if(keystoreRoot.exists() && !keystoreRoot.isFile()) {
            return keystoreRoot;
        } else {
            throw new FileNotFoundException(keystoreRoot.getAbsolutePath() + "directory not found");
        }
    }

    public static String getPassword(Context context) {
        String appID = context.getApplicationInfo().packageName;
        String pwd = (String)pwdMap.get(appID);
        if(pwd == null) {
            // String.hashCode is deterministic, so the same serial and package give the same
            // password across restarts; the int is written as four big-endian bytes, so a hash of
            // 1 becomes the bytes 00 00 00 01 before encoding.
            int i = (Build.SERIAL + appID).hashCode();
            byte[] arr = ByteBuffer.allocate(4).putInt(i).array();
            pwd = EncryptionUtil.base64Encode(arr);
            pwdMap.put(appID, pwd);
        }

        return pwd;
    }

    public static File getTrustStorePath(Context context) throws FileNotFoundException {
        if(truststoreFile == null) {
            File file = new File(getKeyStoreRoot(context), "TrustStore.ks");
            if(!file.exists()) {
                // With a null chain the new trust store has no entries.
                truststoreFile = generateTrustStore(context, getPassword(context), (Certificate[])null);
            } else {
                truststoreFile = file;
            }
        }

        return truststoreFile;
    }

    public static X509Certificate makeCertificate(PrivateKey privateKey, PublicKey publicKey, String commonName, String org, String orgUnit, String locality, String state, String country) {
        try {
            // Issuer and owner are built from the same fields, so the certificate names itself as
            // its issuer.
            X509Name issuer = new X509Name("CN=" + commonName + ", OU=" + orgUnit + ", O=" + org + ", L=" + locality + ", ST=" + state + ", C=" + country);
            X509Name owner = new X509Name("CN=" + commonName + ", OU=" + orgUnit + ", O=" + org + ", L=" + locality + ", ST=" + state + ", C=" + country);
            Calendar calendar = Calendar.getInstance();
            // Field 6 is Calendar.DAY_OF_YEAR, so the expiry is 365 days from now.
            calendar.add(6, 365);
            X509V3CertificateGenerator v3g = new X509V3CertificateGenerator();
            // nextInt(2147483647) returns a value from 0 to 2147483646, so the serial is never
            // negative.
            v3g.setSerialNumber(BigInteger.valueOf((long)EncryptionUtil.randomGenerator.nextInt(2147483647)));
            v3g.setIssuerDN(issuer);
            v3g.setSubjectDN(owner);
            v3g.setPublicKey(publicKey);
            v3g.setNotBefore(new Date());
            v3g.setNotAfter(calendar.getTime());
            v3g.setSignatureAlgorithm("MD5WithRSA");
            // Signs with the given private key, which generateKeyStore passes from the same pair
            // as publicKey.
            return v3g.generate(privateKey);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable leaves makeCertificate and the generate
        // methods unwrapped.
        throw (T) thrown;
    }
}
