package de.zallarex.roku.tv.remote.control.androidtv.remote;

import android.os.Build;
import android.view.KeyEvent;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages of the Android TV pairing and remote protocols, written by hand with protobuf's
 * coded streams. On the socket each message is its length as a varint, then its bytes.
 *
 * A pairing message holds the protocol version (1), a status (2) and one inner message whose
 * field number names it. A remote message holds just one inner message.
 */
public final class Remotemessage {
    public static final int PAIRING_STATUS = 2;
    public static final int STATUS_OK = 200;
    public static final int REMOTE_CONFIGURE = 1;
    public static final int REMOTE_SET_ACTIVE = 2;
    public static final int REMOTE_PING_REQUEST = 8;

    private static final int PAIRING_PROTOCOL_VERSION = 2;
    private static final int PAIRING_REQUEST = 10;
    private static final int PAIRING_OPTION = 20;
    private static final int PAIRING_CONFIGURATION = 30;
    private static final int PAIRING_SECRET = 40;
    private static final int ENCODING_HEXADECIMAL = 3;
    private static final int SYMBOL_LENGTH = 6;
    private static final int ROLE_INPUT = 1;

    private static final int REMOTE_PING_RESPONSE = 9;
    private static final int REMOTE_KEY_INJECT = 10;
    private static final int REMOTE_APP_LINK_LAUNCH = 90;
    private static final int REMOTE_FEATURES = 622;

    private Remotemessage() { }

    /**
     * The keys the app sends; each number is the Android key code.
     */
    public enum RemoteKeyCode {
        KEYCODE_HOME(KeyEvent.KEYCODE_HOME),
        KEYCODE_BACK(KeyEvent.KEYCODE_BACK),
        KEYCODE_DPAD_UP(KeyEvent.KEYCODE_DPAD_UP),
        KEYCODE_DPAD_DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
        KEYCODE_DPAD_LEFT(KeyEvent.KEYCODE_DPAD_LEFT),
        KEYCODE_DPAD_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
        KEYCODE_DPAD_CENTER(KeyEvent.KEYCODE_DPAD_CENTER),
        KEYCODE_VOLUME_UP(KeyEvent.KEYCODE_VOLUME_UP),
        KEYCODE_VOLUME_DOWN(KeyEvent.KEYCODE_VOLUME_DOWN),
        KEYCODE_POWER(KeyEvent.KEYCODE_POWER),
        KEYCODE_SEARCH(KeyEvent.KEYCODE_SEARCH),
        KEYCODE_MEDIA_PLAY_PAUSE(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE),
        KEYCODE_MEDIA_REWIND(KeyEvent.KEYCODE_MEDIA_REWIND),
        KEYCODE_MEDIA_FAST_FORWARD(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD),
        KEYCODE_MUTE(KeyEvent.KEYCODE_MUTE),
        KEYCODE_CHANNEL_UP(KeyEvent.KEYCODE_CHANNEL_UP),
        KEYCODE_CHANNEL_DOWN(KeyEvent.KEYCODE_CHANNEL_DOWN),
        KEYCODE_PROG_RED(KeyEvent.KEYCODE_PROG_RED),
        KEYCODE_PROG_GREEN(KeyEvent.KEYCODE_PROG_GREEN),
        KEYCODE_PROG_YELLOW(KeyEvent.KEYCODE_PROG_YELLOW),
        KEYCODE_PROG_BLUE(KeyEvent.KEYCODE_PROG_BLUE),
        KEYCODE_MEDIA_SKIP_BACKWARD(KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD),
        KEYCODE_ALL_APPS(KeyEvent.KEYCODE_ALL_APPS);

        final int number;

        RemoteKeyCode(int number) {
            this.number = number;
        }
    }

    /**
     * SHORT is a press and release in one message.
     */
    public enum RemoteDirection {
        SHORT(3);

        final int number;

        RemoteDirection(int number) {
            this.number = number;
        }
    }

    public static byte[] pairingRequest(String serviceName, String clientName) throws IOException {
        return pairing(PAIRING_REQUEST, message(1, serviceName, 2, clientName));
    }

    /**
     * This client takes the TV's code as input: 6 hexadecimal symbols.
     */
    public static byte[] pairingOption() throws IOException {
        return pairing(PAIRING_OPTION, message(1, message(1, ENCODING_HEXADECIMAL, 2, SYMBOL_LENGTH), 3, ROLE_INPUT));
    }

    public static byte[] pairingConfiguration() throws IOException {
        return pairing(PAIRING_CONFIGURATION, message(1, message(1, ENCODING_HEXADECIMAL, 2, SYMBOL_LENGTH), 2, ROLE_INPUT));
    }

    public static byte[] pairingSecret(byte[] secret) throws IOException {
        return pairing(PAIRING_SECRET, message(1, secret));
    }

    private static byte[] pairing(int field, byte[] inner) throws IOException {
        return message(1, PAIRING_PROTOCOL_VERSION, PAIRING_STATUS, STATUS_OK, field, inner);
    }

    /**
     * The answer to the TV's configure: the features this client has and what it is.
     */
    public static byte[] remoteConfigure(String model, String packageName) throws IOException {
        return message(REMOTE_CONFIGURE, message(1, REMOTE_FEATURES,
                2, message(1, model, 2, Build.MANUFACTURER, 3, 1, 4, "1", 5, packageName, 6, "1.0.0")));
    }

    public static byte[] remoteSetActive() throws IOException {
        return message(REMOTE_SET_ACTIVE, message(1, REMOTE_FEATURES));
    }

    /**
     * The pong carries back the first value of the ping.
     */
    public static byte[] remotePingResponse(byte[] pingRequest) throws IOException {
        Object value = fields(pingRequest).get(1);
        return message(REMOTE_PING_RESPONSE, message(1, value == null ? 0 : ((Long) value).intValue()));
    }

    public static byte[] remoteKeyInject(RemoteKeyCode keyCode, RemoteDirection direction) throws IOException {
        return message(REMOTE_KEY_INJECT, message(1, keyCode.number, 2, direction.number));
    }

    public static byte[] remoteAppLinkLaunch(String appLink) throws IOException {
        return message(REMOTE_APP_LINK_LAUNCH, message(1, appLink));
    }

    /**
     * Builds a message from field numbers, each followed by its value: an Integer, a String or
     * the bytes of an inner message.
     */
    public static byte[] message(Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        for (int i = 0; i < fields.length; i += 2) {
            int field = (Integer) fields[i];
            if (fields[i + 1] instanceof Integer) {
                out.writeInt32(field, (Integer) fields[i + 1]);
            } else if (fields[i + 1] instanceof String) {
                out.writeString(field, (String) fields[i + 1]);
            } else {
                out.writeByteArray(field, (byte[]) fields[i + 1]);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * The fields of a message by number: varints as Long, everything length-delimited as bytes.
     */
    public static Map<Integer, Object> fields(byte[] message) throws IOException {
        CodedInputStream in = CodedInputStream.newInstance(message);
        Map<Integer, Object> fields = new HashMap<>();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            if (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_VARINT) {
                fields.put(WireFormat.getTagFieldNumber(tag), in.readInt64());
            } else if (WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                fields.put(WireFormat.getTagFieldNumber(tag), in.readByteArray());
            } else {
                in.skipField(tag);
            }
        }
        return fields;
    }

    public static void write(OutputStream stream, byte[] message) throws IOException {
        CodedOutputStream out = CodedOutputStream.newInstance(stream);
        out.writeUInt32NoTag(message.length);
        out.writeRawBytes(message);
        out.flush();
    }

    public static byte[] read(InputStream stream) throws IOException {
        int first = stream.read();
        if (first < 0) {
            throw new EOFException("Connection closed by the TV");
        }
        byte[] message = new byte[CodedInputStream.readRawVarint32(first, stream)];
        new DataInputStream(stream).readFully(message);
        return message;
    }
}
