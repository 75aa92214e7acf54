package crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test stand-in for the TV's side of the PIN pairing in PairingCrypto and of SessionCipher. It
 * knows only the PIN shown on its screen.
 */
public class TvPairingSide {
    private final byte[] aesKey;
    private byte[] skPrime;

    public TvPairingSide(String pin) throws GeneralSecurityException {
        aesKey = PairingCrypto.pinKey(pin);
    }

    /** Checks the app's server hello (hex) - it fails unless the app used this PIN - and returns the client hello (hex). */
    public String answerServerHello(String serverHelloHex) throws GeneralSecurityException {
        byte[] data = PairingCrypto.fromHex(serverHelloHex);
        int nonceAt = 1 + data[0];
        byte[] id = Arrays.copyOfRange(data, 1, nonceAt);
        byte[] hash = PairingCrypto.sha256(
                PairingCrypto.aes(Cipher.DECRYPT_MODE, aesKey, Arrays.copyOfRange(data, nonceAt, nonceAt + 16)));
        if (!MessageDigest.isEqual(Arrays.copyOfRange(data, nonceAt + 16, data.length),
                PairingCrypto.sha256(PairingCrypto.SERVER_HELLO, hash, id))) {
            throw new GeneralSecurityException("Server hello does not verify");
        }
        byte[] clientNonce = new byte[16];
        new SecureRandom().nextBytes(clientNonce);
        skPrime = PairingCrypto.sha256(hash, clientNonce, id);
        return PairingCrypto.toHex(PairingCrypto.concat(new byte[]{(byte) id.length}, id,
                PairingCrypto.aes(Cipher.ENCRYPT_MODE, aesKey, clientNonce),
                PairingCrypto.sha256(PairingCrypto.CLIENT_HELLO, hash, clientNonce, id)));
    }

    /** Checks the app's server ack (hex) and returns the client ack (hex). */
    public String answerServerAck(String serverAckHex) throws GeneralSecurityException {
        if (!MessageDigest.isEqual(PairingCrypto.fromHex(serverAckHex),
                PairingCrypto.sha256(PairingCrypto.SERVER_ACK, skPrime))) {
            throw new GeneralSecurityException("Server ack does not verify");
        }
        return PairingCrypto.toHex(PairingCrypto.sha256(PairingCrypto.CLIENT_ACK, skPrime));
    }

    /** The session key the TV uses after pairing (the app's "ctx"). */
    public byte[] sessionKey() throws GeneralSecurityException {
        return PairingCrypto.sessionKey(skPrime);
    }

    /**
     * Reads a SessionCipher frame and returns "session id:key". The TV takes the key (param3) only
     * from its SendRemoteKey request; any other body is refused.
     */
    public static String decryptFrame(String frame, byte[] sessionKey) throws GeneralSecurityException {
        Matcher m = Pattern.compile("^5::/com\\.samsung\\.companion:\\{\"name\":\"callCommon\",\"args\":"
                + "\\[\\{\"Session_Id\":(\\d+),\"body\":\"\\[(.*)\\]\"\\}\\]\\}$").matcher(frame);
        if (!m.matches()) {
            throw new GeneralSecurityException("Not a command frame: " + frame);
        }
        String[] values = m.group(2).split(",");
        byte[] body = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            body[i] = Byte.parseByte(values[i]);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
        String request = new String(cipher.doFinal(body), PairingCrypto.UTF_8);
        try {
            JSONObject json = new JSONObject(request);
            JSONObject call = json.getJSONObject("body");
            if (json.getString("method").equals("POST") && call.getString("plugin").equals("RemoteControl")
                    && call.getString("param2").equals("Click") && call.getString("api").equals("SendRemoteKey")) {
                return m.group(1) + ":" + call.getString("param3");
            }
        } catch (JSONException notJson) {
            // refused below
        }
        throw new GeneralSecurityException("Not a SendRemoteKey request: " + request);
    }
}
