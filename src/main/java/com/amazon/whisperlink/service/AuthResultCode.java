/*
 * Defines a fixed set of authorization outcome codes, each a shared instance holding an int from 0
 * to 8. It maps wire integers, or exact constant names, back to those instances. Both lookups
 * return null for anything outside the set, so callers decoding received data must handle null.
 */
package com.amazon.whisperlink.service;

import f.a.a.g;

import java.io.Serializable;

/**
 * equals is not overridden, so equality is Object identity. A code built with the public
 * constructor never equals the matching constant; compare value, or obtain the constant through
 * findByValue.
 */
public class AuthResultCode implements g, Serializable {
    public static final AuthResultCode INVALID_AUTHORIZATION_RECORD = new AuthResultCode(5);
    public static final AuthResultCode INVALID_NONCE = new AuthResultCode(6);
    public static final AuthResultCode NOT_AUTHORIZED = new AuthResultCode(3);
    public static final AuthResultCode NO_AUTHORIZATION_RECORD = new AuthResultCode(4);
    public static final AuthResultCode REQUEST_TIMEOUT = new AuthResultCode(2);
    public static final AuthResultCode SUCCESS = new AuthResultCode(0);
    public static final AuthResultCode UNKNOWN_DEVICE = new AuthResultCode(8);
    public static final AuthResultCode UNKNOWN_FAILURE = new AuthResultCode(7);
    public static final AuthResultCode USER_REJECTED = new AuthResultCode(1);
    /**
     * The integer sent on the wire and returned by getValue. The constants use 0 for SUCCESS
     * through 8 for UNKNOWN_DEVICE, with no gaps.
     */
    public final int value;

    public AuthResultCode(int value) {
        this.value = value;
    }

    /**
     * Maps a wire integer to its shared constant through the switch. For example, 6 gives
     * INVALID_NONCE, while 9 or -1 falls to default and gives null rather than a new instance.
     */
    public static AuthResultCode findByValue(int value) {
        switch (value) {
            case 0:
                return SUCCESS;
            case 1:
                return USER_REJECTED;
            case 2:
                return REQUEST_TIMEOUT;
            case 3:
                return NOT_AUTHORIZED;
            case 4:
                return NO_AUTHORIZATION_RECORD;
            case 5:
                return INVALID_AUTHORIZATION_RECORD;
            case 6:
                return INVALID_NONCE;
            case 7:
                return UNKNOWN_FAILURE;
            case 8:
                return UNKNOWN_DEVICE;
            default:
                return null;
        }
    }

    /**
     * Exact, case-sensitive match against the constant names. "success" or a null name matches no
     * branch and returns null, because equals is called on the literal.
     */
    public static AuthResultCode findByName(String name) {
        if ("SUCCESS".equals(name)) {
            return SUCCESS;
        }
        if ("USER_REJECTED".equals(name)) {
            return USER_REJECTED;
        }
        if ("REQUEST_TIMEOUT".equals(name)) {
            return REQUEST_TIMEOUT;
        }
        if ("NOT_AUTHORIZED".equals(name)) {
            return NOT_AUTHORIZED;
        }
        if ("NO_AUTHORIZATION_RECORD".equals(name)) {
            return NO_AUTHORIZATION_RECORD;
        }
        if ("INVALID_AUTHORIZATION_RECORD".equals(name)) {
            return INVALID_AUTHORIZATION_RECORD;
        }
        if ("INVALID_NONCE".equals(name)) {
            return INVALID_NONCE;
        }
        if ("UNKNOWN_FAILURE".equals(name)) {
            return UNKNOWN_FAILURE;
        }
        if ("UNKNOWN_DEVICE".equals(name)) {
            return UNKNOWN_DEVICE;
        }
        return null;
    }

    @Override
    public int getValue() {
        return this.value;
    }
}
