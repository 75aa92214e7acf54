package crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class PairingCryptoTest {

    private static String serverHelloHex(Map<String, byte[]> hello) {
        return PairingCrypto.toHex(hello.get("serverHello"));
    }

    @Test
    public void rightPinPairsAndKeysDecryptOnTv() throws Exception {
        Map<String, byte[]> hello = PairingCrypto.createServerHello("654321", "1234");
        TvPairingSide tv = new TvPairingSide("1234");
        String clientHello = tv.answerServerHello(serverHelloHex(hello));

        Map<String, byte[]> keys = PairingCrypto.parseClientHello(clientHello.toLowerCase(), hello.get("hash"),
                hello.get("AES_key"), "654321");
        String clientAck = tv.answerServerAck(PairingCrypto.createServerAck(keys.get("SKPrime")));
        PairingCrypto.verifyClientAck(clientAck, keys.get("SKPrime"));
        assertArrayEquals(tv.sessionKey(), keys.get("ctx"));

        String frame = new SessionCipher(keys.get("ctx"), 3).encrypt("KEY_VOLUP");
        assertEquals("3:KEY_VOLUP", TvPairingSide.decryptFrame(frame, tv.sessionKey()));
    }

    @Test(expected = GeneralSecurityException.class)
    public void tvRefusesAFrameWhoseBodyIsTheBareKey() throws Exception {
        byte[] key = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        String body = Arrays.toString(cipher.doFinal("KEY_VOLUP".getBytes(PairingCrypto.UTF_8))).replace(" ", "");
        TvPairingSide.decryptFrame("5::/com.samsung.companion:{\"name\":\"callCommon\",\"args\":[{\"Session_Id\":3,"
                + "\"body\":\"" + body + "\"}]}", key);
    }

    @Test(expected = GeneralSecurityException.class)
    public void tvRefusesServerHelloMadeWithWrongPin() throws Exception {
        new TvPairingSide("4321").answerServerHello(serverHelloHex(PairingCrypto.createServerHello("654321", "1234")));
    }

    @Test(expected = GeneralSecurityException.class)
    public void appRefusesClientHelloMadeWithOtherPin() throws Exception {
        String clientHello = new TvPairingSide("1111")
                .answerServerHello(serverHelloHex(PairingCrypto.createServerHello("654321", "1111")));
        Map<String, byte[]> hello = PairingCrypto.createServerHello("654321", "2222");
        PairingCrypto.parseClientHello(clientHello, hello.get("hash"), hello.get("AES_key"), "654321");
    }

    @Test(expected = GeneralSecurityException.class)
    public void serverAckEchoedBackIsNoClientAck() throws Exception {
        Map<String, byte[]> hello = PairingCrypto.createServerHello("654321", "1234");
        Map<String, byte[]> keys = PairingCrypto.parseClientHello(
                new TvPairingSide("1234").answerServerHello(serverHelloHex(hello)),
                hello.get("hash"), hello.get("AES_key"), "654321");
        PairingCrypto.verifyClientAck(PairingCrypto.createServerAck(keys.get("SKPrime")), keys.get("SKPrime"));
    }

    @Test(expected = GeneralSecurityException.class)
    public void emptyClientHelloIsRefused() throws Exception {
        Map<String, byte[]> hello = PairingCrypto.createServerHello("654321", "1234");
        PairingCrypto.parseClientHello("", hello.get("hash"), hello.get("AES_key"), "654321");
    }
}
