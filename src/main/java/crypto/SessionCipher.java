package crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts key commands for the socket.io channel of the 2014/2015 TVs with the session key
 * ("ctx") and the session id that the PIN pairing stored.
 */
public class SessionCipher {
    public final byte[] key;
    public final int sessionId;

    public SessionCipher(byte[] key, int sessionId) {
        this.key = key;
        this.sessionId = sessionId;
    }

    /**
     * Returns the whole socket.io event frame for the companion endpoint: the TV's SendRemoteKey
     * request for the key (the command, e.g. "KEY_VOLUP") encrypted with AES under the session
     * key, written as a list of signed bytes, next to the session id.
     */
    public String encrypt(String command) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String request = "{\"method\":\"POST\",\"body\":{\"plugin\":\"RemoteControl\",\"param1\":\"uuid:12345\","
                + "\"param2\":\"Click\",\"param3\":\"" + command + "\",\"param4\":false,\"api\":\"SendRemoteKey\","
                + "\"version\":\"1.000\"}}";
        byte[] body = cipher.doFinal(request.getBytes(PairingCrypto.UTF_8));
        return "5::/com.samsung.companion:{\"name\":\"callCommon\",\"args\":[{\"Session_Id\":" + sessionId
                + ",\"body\":\"" + Arrays.toString(body).replace(" ", "") + "\"}]}";
    }
}
