/*
 * Holds an authentication token of up to three values: a hashed secret string, a 64-bit nonce and
 * a verified-data string. It reads and writes them as a Thrift struct with field ids 1, 2 and 3.
 * The two strings count as present when non-null. The primitive nonce tracks its presence in
 * __isset_vector slot 0, which the nonce setters, the two-argument constructor and read keep up to
 * date. equals and hashCode look only at values and string presence, whereas compareTo also orders
 * on the nonce's set flag.
 */
package com.amazon.whisperlink.service;

import b.b.k.k;

import f.a.a.a_2;
import f.a.a.c_2;
import f.a.a.m.d_2;
import f.a.a.m.i;
import f.a.a.m.m;

import java.io.Serializable;

import org.apache.thrift.protocol.TProtocolException;

public class AuthToken implements c_2, Serializable {
    /**
     * Index of the nonce flag in __isset_vector.
     */
    public static final int __NONCE_ISSET_ID = 0;
    public static final d_2 HASHED_SECRET_FIELD_DESC = new d_2("hashedSecret", (byte) 11, (short) 1);
    public static final d_2 NONCE_FIELD_DESC = new d_2("nonce", (byte) 10, (short) 2);
    public static final d_2 VERIFIED_DATA_FIELD_DESC = new d_2("verifiedData", (byte) 11, (short) 3);
    /**
     * One slot, for the nonce; the strings need no flag because null marks them absent.
     */
    public boolean[] __isset_vector;
    public String hashedSecret;
    public long nonce;
    public String verifiedData;

    public AuthToken() {
        this.__isset_vector = new boolean[1];
    }

    public AuthToken(String hashedSecret, long nonce) {
        this();
        this.hashedSecret = hashedSecret;
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Copies the flag array by its length, then shares the String references, which is enough
     * because Java strings are immutable.
     */
    public AuthToken(AuthToken other) {
        this.__isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.hashedSecret != null) {
            this.hashedSecret = other.hashedSecret;
        }
        this.nonce = other.nonce;
        if (other.verifiedData != null) {
            this.verifiedData = other.verifiedData;
        }
    }

    public AuthToken deepCopy() {
        return new AuthToken(this);
    }

    /**
     * Resets to the same state as a new instance: null strings, nonce 0 and the nonce flag false.
     */
    public void clear() {
        this.hashedSecret = null;
        setNonceIsSet(false);
        this.nonce = 0;
        this.verifiedData = null;
    }

    public String getHashedSecret() {
        return this.hashedSecret;
    }

    public void setHashedSecret(String hashedSecret) {
        this.hashedSecret = hashedSecret;
    }

    public void unsetHashedSecret() {
        this.hashedSecret = null;
    }

    public boolean isSetHashedSecret() {
        return this.hashedSecret != null;
    }

    /**
     * Passing true has no effect. Only false clears the string, since presence here is the
     * non-null value itself.
     */
    public void setHashedSecretIsSet(boolean value) {
        if (!value) {
            this.hashedSecret = null;
        }
    }

    public long getNonce() {
        return this.nonce;
    }

    /**
     * Going through this setter marks the nonce present. Assigning the public field directly
     * leaves isSetNonce false, and compareTo then skips the nonce value.
     */
    public void setNonce(long nonce) {
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    /**
     * Only the flag is cleared; getNonce still returns the old value.
     */
    public void unsetNonce() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetNonce() {
        return this.__isset_vector[0];
    }

    public void setNonceIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getVerifiedData() {
        return this.verifiedData;
    }

    public void setVerifiedData(String verifiedData) {
        this.verifiedData = verifiedData;
    }

    public void unsetVerifiedData() {
        this.verifiedData = null;
    }

    public boolean isSetVerifiedData() {
        return this.verifiedData != null;
    }

    public void setVerifiedDataIsSet(boolean value) {
        if (!value) {
            this.verifiedData = null;
        }
    }

    @Override
    public void read(i iprot) throws TProtocolException {
        iprot.readStructBegin();
        while (true) {
            d_2 field = iprot.readFieldBegin();
            if (field.a == 0) {
                iprot.readStructEnd();
                validate();
                return;
            }
            switch (field.b) {
                case 1:
                    if (field.a != (byte) 11) {
                        f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    }
                    this.hashedSecret = iprot.readString();
                    break;
                case 2:
                    if (field.a != (byte) 10) {
                        f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    }
                    this.nonce = iprot.readI64();
                    // Only a nonce actually decoded sets the flag.
                    setNonceIsSet(true);
                    break;
                case 3:
                    if (field.a != (byte) 11) {
                        f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    }
                    this.verifiedData = iprot.readString();
                    break;
                default:
                    f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(i oprot) throws TProtocolException {
        validate();
        oprot.writeStructBegin(new m("AuthToken"));
        if (this.hashedSecret != null) {
            oprot.writeFieldBegin(HASHED_SECRET_FIELD_DESC);
            oprot.writeString(this.hashedSecret);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(NONCE_FIELD_DESC);
        oprot.writeI64(this.nonce);
        oprot.writeFieldEnd();
        if (this.verifiedData != null && this.verifiedData != null) {
            oprot.writeFieldBegin(VERIFIED_DATA_FIELD_DESC);
            oprot.writeString(this.verifiedData);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        // hashedSecret is always printed, as "null" when absent, while verifiedData appears only
        // when non-null. For example, a new token prints as AuthToken(hashedSecret:null, nonce:0).
        StringBuffer sb = new StringBuffer("AuthToken(");
        sb.append("hashedSecret:");
        if (this.hashedSecret == null) {
            sb.append("null");
        } else {
            sb.append(this.hashedSecret);
        }
        sb.append(", ");
        sb.append("nonce:");
        sb.append(this.nonce);
        if (this.verifiedData != null) {
            sb.append(", ");
            sb.append("verifiedData:");
            if (this.verifiedData == null) {
                sb.append("null");
            } else {
                sb.append(this.verifiedData);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    public void validate() {
    }

    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof AuthToken) {
            return equals((AuthToken) that);
        }
        return false;
    }

    /**
     * Compares field by field. Each string must be null on both sides or equal, and the nonce is
     * compared by value regardless of its set flag. For example, a new token equals one on which
     * setNonce(0) was called.
     */
    public boolean equals(AuthToken that) {
        boolean this_present_hashedSecret;
        boolean that_present_hashedSecret;
        boolean z;
        if (that == null) {
            return false;
        }
        if (this.hashedSecret != null) {
            this_present_hashedSecret = true;
        } else {
            this_present_hashedSecret = false;
        }
        if (that.hashedSecret != null) {
            that_present_hashedSecret = true;
        } else {
            that_present_hashedSecret = false;
        }
        if (this_present_hashedSecret || that_present_hashedSecret) {
            if (this_present_hashedSecret) {
                z = that_present_hashedSecret;
            } else {
                z = false;
            }
            if (!z) {
                return false;
            }
            if (!this.hashedSecret.equals(that.hashedSecret)) {
                return false;
            }
        }
        if (this.nonce != that.nonce) {
            return false;
        }
        boolean this_present_verifiedData = this.verifiedData != null;
        boolean that_present_verifiedData = that.verifiedData != null;
        if (!this_present_verifiedData && !that_present_verifiedData) {
            return true;
        }
        if (this_present_verifiedData) {
            z = that_present_verifiedData;
        } else {
            z = false;
        }
        if (!z) {
            return false;
        }
        if (this.verifiedData.equals(that.verifiedData)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        a_2 builder = new a_2();
        boolean present_hashedSecret = this.hashedSecret != null;
        builder.e(present_hashedSecret);
        if (present_hashedSecret) {
            builder.c(this.hashedSecret);
        }
        builder.e(true);
        builder.b(this.nonce);
        boolean present_verifiedData = this.verifiedData != null;
        builder.e(present_verifiedData);
        if (present_verifiedData) {
            builder.c(this.verifiedData);
        }
        return builder.b;
    }

    /**
     * A null argument throws NullPointerException at getClass, and an object of another class is
     * ordered by class name. For AuthToken, the fields are taken in the order hashedSecret, nonce,
     * verifiedData. For each, the two set flags go first through k.i.z, then the values when both
     * are set, and the first nonzero result is returned.
     */
    public int compareTo(Object o) {
        if (!AuthToken.class.equals(o.getClass())) {
            return AuthToken.class.getName().compareTo(o.getClass().getName());
        }
        int lastComparison;
        AuthToken typedOther = (AuthToken) o;
        lastComparison = k.i.z(isSetHashedSecret(), typedOther.isSetHashedSecret());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetHashedSecret()) {
            lastComparison = this.hashedSecret.compareTo(typedOther.hashedSecret);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Unlike equals, a set nonce and an unset one differ here even when both are 0. So a new
        // token and one given setNonce(0) are equal yet compare nonzero.
        lastComparison = k.i.z(isSetNonce(), typedOther.isSetNonce());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNonce()) {
            lastComparison = k.i.u(this.nonce, typedOther.nonce);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = k.i.z(isSetVerifiedData(), typedOther.isSetVerifiedData());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVerifiedData()) {
            lastComparison = this.verifiedData.compareTo(typedOther.verifiedData);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }
}
