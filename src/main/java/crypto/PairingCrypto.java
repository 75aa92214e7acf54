package crypto;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * PIN pairing (auth_type "SPC") of the 2014/2015 TVs on port 8080. The app plays the server side:
 * step 1 sends the server hello, reads the client hello and answers with the server ack; step 2
 * checks the client ack. Both sides know only the PIN. The AES key is taken from the PIN, each
 * hello carries a nonce encrypted with that key plus a digest only a holder of the PIN can make,
 * and SKPrime is the digest of both nonces. The session key "ctx" is derived from SKPrime.
 * Hello, ack and key bytes travel as hex.
 */
public final class PairingCrypto {
    static final Charset UTF_8 = Charset.forName("UTF-8");
    static final byte[] SERVER_HELLO = "ServerHello".getBytes(UTF_8);
    static final byte[] CLIENT_HELLO = "ClientHello".getBytes(UTF_8);
    static final byte[] SERVER_ACK = "ServerAck".getBytes(UTF_8);
    static final byte[] CLIENT_ACK = "ClientAck".getBytes(UTF_8);
    static final byte[] SESSION = "Session".getBytes(UTF_8);

    private PairingCrypto() {
    }

    /**
     * Returns "serverHello" (user id length, user id, the encrypted nonce and its digest), "hash"
     * (the digest of the nonce, kept for parseClientHello) and "AES_key" (taken from the PIN).
     */
    public static Map<String, byte[]> createServerHello(String userId, String pin) throws GeneralSecurityException {
        byte[] aesKey = pinKey(pin);
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        byte[] hash = sha256(nonce);
        byte[] id = userId.getBytes(UTF_8);
        byte[] serverHello = concat(new byte[]{(byte) id.length}, id, aes(Cipher.ENCRYPT_MODE, aesKey, nonce),
                sha256(SERVER_HELLO, hash, id));

        Map<String, byte[]> result = new HashMap<String, byte[]>();
        result.put("serverHello", serverHello);
        result.put("hash", hash);
        result.put("AES_key", aesKey);
        return result;
    }

    /**
     * Reads the TV's client hello (hex) made for the same user id. It verifies only if the TV
     * used the same PIN. Returns "SKPrime" and the session key "ctx".
     */
    public static Map<String, byte[]> parseClientHello(String clientHello, byte[] hash, byte[] aesKey, String userId)
            throws GeneralSecurityException {
        byte[] id = userId.getBytes(UTF_8);
        byte[] data = fromHex(clientHello);
        int nonceAt = 1 + id.length;
        if (data.length != nonceAt + 16 + 32 || data[0] != id.length
                || !Arrays.equals(Arrays.copyOfRange(data, 1, nonceAt), id)) {
            throw new GeneralSecurityException("Malformed client hello");
        }
        byte[] clientNonce = aes(Cipher.DECRYPT_MODE, aesKey, Arrays.copyOfRange(data, nonceAt, nonceAt + 16));
        if (!MessageDigest.isEqual(Arrays.copyOfRange(data, nonceAt + 16, data.length),
                sha256(CLIENT_HELLO, hash, clientNonce, id))) {
            throw new GeneralSecurityException("Client hello does not verify");
        }
        byte[] skPrime = sha256(hash, clientNonce, id);

        Map<String, byte[]> result = new HashMap<String, byte[]>();
        result.put("SKPrime", skPrime);
        result.put("ctx", sessionKey(skPrime));
        return result;
    }

    // The server ack (hex) proves to the TV that the app holds the same SKPrime.
    public static String createServerAck(byte[] skPrime) throws GeneralSecurityException {
        return toHex(sha256(SERVER_ACK, skPrime));
    }

    // Throws unless the client ack (hex) was made from the same SKPrime.
    public static void verifyClientAck(String clientAck, byte[] skPrime) throws GeneralSecurityException {
        if (!MessageDigest.isEqual(fromHex(clientAck), sha256(CLIENT_ACK, skPrime))) {
            throw new GeneralSecurityException("Client ack does not verify");
        }
    }

    static byte[] pinKey(String pin) throws GeneralSecurityException {
        return Arrays.copyOf(sha256(pin.getBytes(UTF_8)), 16);
    }

    static byte[] sessionKey(byte[] skPrime) throws GeneralSecurityException {
        return Arrays.copyOf(sha256(SESSION, skPrime), 16);
    }

    static byte[] sha256(byte[]... parts) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    // One AES block without padding: the nonces are exactly 16 bytes.
    static byte[] aes(int mode, byte[] key, byte[] block) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(block);
    }

    static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }

    // Either case is read; a string of odd length or with other characters gives bytes that fail
    // the checks above.
    static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}
