/*
 * Holds a result code and an integer level and converts them to and from a field-tagged stream.
 * result counts as present when it is non-null; it is sent as the int from getValue and read back
 * through AuthResultCode.findByValue. currentHighLevel has a flag in __isset_vector, but write,
 * equals, hashCode and toString use it whether or not the flag is on. compareTo and the copy
 * constructor follow the flag, and clear turns it off.
 */
package com.amazon.whisperlink.service;

import b.b.k.k;

import c.a.a.a.a_2;

import f.a.a.c_2;
import f.a.a.m.d_2;
import f.a.a.m.i;
import f.a.a.m.m;

import java.io.Serializable;

import org.apache.thrift.protocol.TProtocolException;

/**
 * Thrift struct holding an authentication result code and the current high
 * level.
 */
public class AuthResult implements c_2, Serializable {

    /**
     * Both fields use code 8, with ids 1 and 2 matching read's case labels.
     */
    public static final d_2 RESULT_FIELD_DESC = new d_2("result", (byte) 8, (short) 1);
    public static final d_2 CURRENT_HIGH_LEVEL_FIELD_DESC = new d_2("currentHighLevel", (byte) 8, (short) 2);

    public AuthResultCode result;
    public int currentHighLevel;

    // isset id assignments
    public static final int __CURRENTHIGHLEVEL_ISSET_ID = 0;
    public boolean[] __isset_vector = new boolean[1];

    public AuthResult() {
    }

    /**
     * Sets the level's flag; result counts as present whenever it is non-null.
     */
    public AuthResult(AuthResultCode result, int currentHighLevel) {
        this();
        this.result = result;
        this.currentHighLevel = currentHighLevel;
        setCurrentHighLevelIsSet(true);
    }

    public void validate() {
    }

    @Override
    public void write(f.a.a.m.i oprot) {
        validate();
        oprot.writeStructBegin(new m("AuthResult"));
        // A null result is left out, so currentHighLevel is then the only field sent.
        if (this.result != null) {
            oprot.writeFieldBegin(RESULT_FIELD_DESC);
            oprot.writeI32(this.result.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(CURRENT_HIGH_LEVEL_FIELD_DESC);
        oprot.writeI32(this.currentHighLevel);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public void read(f.a.a.m.i iprot) throws TProtocolException {
        f.a.a.m.d_2 field;
        iprot.readStructBegin();
        do {
            field = iprot.readFieldBegin();
            // field type 0 = stop
            if (field.a == 0) {
                break;
            }
            switch (field.b) {
                case 1:
                    // field type 8 = i32
                    if (field.a == 8) {
                        // The int is turned back into the enum through findByValue, which pairs
                        // with the getValue call in write.
                        this.result = AuthResultCode.findByValue(iprot.readI32());
                    } else {
                        f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.a == 8) {
                        // Setting the flag here lets compareTo take a level read from the stream
                        // into account.
                        this.currentHighLevel = iprot.readI32();
                        setCurrentHighLevelIsSet(true);
                    } else {
                        f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
        while (true);
        iprot.readStructEnd();
        validate();
    }

    public AuthResultCode getResult() {
        return this.result;
    }

    public void setResult(AuthResultCode result) {
        this.result = result;
    }

    public void unsetResult() {
        this.result = null;
    }

    public boolean isSetResult() {
        return this.result != null;
    }

    public void setResultIsSet(boolean value) {
        if (!value)
            this.result = null;
    }

    public int getCurrentHighLevel() {
        return this.currentHighLevel;
    }

    public void setCurrentHighLevel(int currentHighLevel) {
        this.currentHighLevel = currentHighLevel;
        setCurrentHighLevelIsSet(true);
    }

    public void unsetCurrentHighLevel() {
        // Only the flag changes; write and equals still use the stored value.
        __isset_vector[__CURRENTHIGHLEVEL_ISSET_ID] = false;
    }

    public boolean isSetCurrentHighLevel() {
        return __isset_vector[__CURRENTHIGHLEVEL_ISSET_ID];
    }

    public void setCurrentHighLevelIsSet(boolean value) {
        __isset_vector[__CURRENTHIGHLEVEL_ISSET_ID] = value;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof AuthResult)
            return equals((AuthResult) that);
        else
            return false;
    }

    public boolean equals(AuthResult that) {
        if (that == null)
            return false;
        // Two unset results count as equal, and currentHighLevel is compared every time.
        boolean this_present_result = isSetResult();
        boolean that_present_result = that.isSetResult();
        if (this_present_result || that_present_result) {
            if (!this_present_result || !that_present_result)
                return false;
            if (!result.equals(that.result))
                return false;
        }
        boolean this_present_currentHighLevel = true;
        boolean that_present_currentHighLevel = true;
        if (this_present_currentHighLevel || that_present_currentHighLevel) {
            if (!this_present_currentHighLevel || !that_present_currentHighLevel)
                return false;
            if (currentHighLevel != that.currentHighLevel)
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // each field mixes in 0 when present (followed by its value) or 1 when absent
        int hash = 17;
        // For example, with result null and currentHighLevel 5: 17*37+1 = 630, then 630*37+0 =
        // 23310, then 23310*37+5 = 862475.
        boolean present_result = isSetResult();
        hash = hash * 37 + (present_result ? 0 : 1);
        if (present_result)
            hash = hash * 37 + result.getValue();
        boolean present_currentHighLevel = true;
        hash = hash * 37 + (present_currentHighLevel ? 0 : 1);
        if (present_currentHighLevel)
            hash = hash * 37 + currentHighLevel;
        return hash;
    }

    public int compareTo(Object other) {
        // Same order as in AuthParameters: class name first, then presence and value of result,
        // then presence and value of currentHighLevel. other must be non-null.
        if (!AuthResult.class.equals(other.getClass()))
            return AuthResult.class.getName().compareTo(other.getClass().getName());
        AuthResult typedOther = (AuthResult) other;
        int lastComparison = 0;
        lastComparison = k.i.z(isSetResult(), typedOther.isSetResult());
        if (lastComparison != 0)
            return lastComparison;
        if (isSetResult()) {
            lastComparison = k.i.v(result, typedOther.result);
            if (lastComparison != 0)
                return lastComparison;
        }
        lastComparison = k.i.z(isSetCurrentHighLevel(), typedOther.isSetCurrentHighLevel());
        if (lastComparison != 0)
            return lastComparison;
        if (isSetCurrentHighLevel()) {
            lastComparison = k.i.t(currentHighLevel, typedOther.currentHighLevel);
            if (lastComparison != 0)
                return lastComparison;
        }
        return 0;
    }

    public void clear() {
        // Returns to the no-argument state: a null result, the flag off and a level of 0.
        this.result = null;
        setCurrentHighLevelIsSet(false);
        this.currentHighLevel = 0;

    }

    @Override
    public String toString() {
        // currentHighLevel is printed whether or not its flag is on.
        StringBuffer ret = a_2.g("AuthResult(", "result:");
        if (this.result == null) {
            ret.append("null");
        } else {
            ret.append(this.result);
        }
        ret.append(", ");
        ret.append("currentHighLevel:");
        ret.append(this.currentHighLevel);
        ret.append(")");
        return ret.toString();
    }

    public AuthResult deepCopy() {
        return new AuthResult(this);
    }

    public AuthResult(AuthResult other) {
        // The enum reference is shared with other. The flag array is copied into a new one-slot
        // array, using other's array length.
        __isset_vector = new boolean[1];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetResult())
            this.result = other.result;
        this.currentHighLevel = other.currentHighLevel;
    }

}
