/*
 * Holds a string-to-string map, a 64-bit nonce and an optional boolean, and converts them to and
 * from a field-tagged stream. levels counts as set when it is non-null. nonce and
 * useManualApproval each have a slot in __isset_vector, which the setters, the two-argument
 * constructor and read switch on. write sends nonce on every call but sends useManualApproval only
 * when its flag is on. equals and hashCode treat nonce as always present, and the copy
 * constructor, clear and toString keep flags and values in step.
 */
package com.amazon.whisperlink.service;

import b.b.k.k;

import f.a.a.a_2;
import f.a.a.c_2;
import f.a.a.m.d_2;
import f.a.a.m.g;
import f.a.a.m.i;
import f.a.a.m.m;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.protocol.TProtocolException;

/**
 * Thrift struct holding the authentication levels map, a nonce and an
 * optional manual-approval flag.
 */
public class AuthParameters implements c_2, Serializable {

    /**
     * Ids 1 to 3 must match the case labels in read; the codes are 13, 10 and 2.
     */
    public static final d_2 LEVELS_FIELD_DESC = new d_2("levels", (byte) 13, (short) 1);
    public static final d_2 NONCE_FIELD_DESC = new d_2("nonce", (byte) 10, (short) 2);
    public static final d_2 USE_MANUAL_APPROVAL_FIELD_DESC = new d_2("useManualApproval", (byte) 2, (short) 3);

    public Map<String, String> levels;
    public long nonce;
    public boolean useManualApproval;

    // isset id assignments
    public static final int __NONCE_ISSET_ID = 0;
    public static final int __USEMANUALAPPROVAL_ISSET_ID = 1;
    /**
     * Slot 0 marks nonce and slot 1 marks useManualApproval; the copy constructor also allocates
     * exactly two slots.
     */
    public boolean[] __isset_vector = new boolean[2];

    public AuthParameters() {
    }

    /**
     * Sets the nonce flag but leaves useManualApproval unset, so write leaves that field out.
     */
    public AuthParameters(Map<String, String> levels, long nonce) {
        this();
        this.levels = levels;
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    public void validate() {
    }

    @Override
    public void write(f.a.a.m.i oprot) throws TProtocolException {
        validate();
        oprot.writeStructBegin(new m("AuthParameters"));
        if (this.levels != null) {
            oprot.writeFieldBegin(LEVELS_FIELD_DESC);
            // string keys and values
            oprot.writeMapBegin(new g((byte) 11, (byte) 11, this.levels.size()));
            for (Map.Entry<String, String> _iter7 : this.levels.entrySet()) {
                oprot.writeString(_iter7.getKey());
                oprot.writeString(_iter7.getValue());
            }

            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        // nonce is written even when its flag is off, so unsetNonce does not remove it from the
        // output; a nonce that was never set goes out as 0.
        oprot.writeFieldBegin(NONCE_FIELD_DESC);
        oprot.writeI64(this.nonce);
        oprot.writeFieldEnd();
        if (__isset_vector[__USEMANUALAPPROVAL_ISSET_ID]) {
            oprot.writeFieldBegin(USE_MANUAL_APPROVAL_FIELD_DESC);
            oprot.writeBool(this.useManualApproval);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public void read(f.a.a.m.i iprot) throws TProtocolException {
        f.a.a.m.d_2 field;
        iprot.readStructBegin();
        // Reading stops at the first field whose a is 0, and ids outside 1 to 3 or a wrong code
        // for a known id go to k.b. Fields absent from the stream keep their earlier values and
        // flags, so read does not reset a reused object.
        do {
            field = iprot.readFieldBegin();
            // field type 0 = stop
            if (field.a == 0) {
                break;
            }
            switch (field.b) {
                case 1:
                    // field type 13 = map
                    if (field.a == 13) {
                        {
                            f.a.a.m.g _map8 = iprot.readMapBegin();
                            // Capacity is twice the announced count, so 3 entries give 6. If a key
                            // appears twice in the stream, the later value is kept.
                            this.levels = new HashMap<String, String>(2 * _map8.c);
                            for (int _i9 = 0; _i9 < _map8.c; _i9++) {
                                String _key10 = iprot.readString();
                                String _val11 = iprot.readString();
                                this.levels.put(_key10, _val11);
                            }

                            iprot.readMapEnd();
                        }
                    } else {
                        f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    // field type 10 = i64
                    if (field.a == 10) {
                        // The flag is set here so that a nonce read from the stream shows in
                        // isSetNonce and takes part in compareTo.
                        this.nonce = iprot.readI64();
                        setNonceIsSet(true);
                    } else {
                        f.a.a.m.k.b(iprot, field.a, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    // field type 2 = bool
                    if (field.a == 2) {
                        // Setting the flag makes a later write send this value back out and lets
                        // equals compare it.
                        this.useManualApproval = iprot.readBool();
                        setUseManualApprovalIsSet(true);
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

    public Map<String, String> getLevels() {
        return this.levels;
    }

    public int getLevelsSize() {
        // Returns 0 when the map is null, instead of failing.
        return ((this.levels != null) ? this.levels.size() : 0);
    }

    public void putToLevels(String key, String val) {
        // Creates the map on first use, so this also works on an object built with the no-argument
        // constructor.
        if (this.levels == null)
            this.levels = new HashMap<String, String>();
        this.levels.put(key, val);
    }

    public void setLevels(Map<String, String> levels) {
        this.levels = levels;
    }

    public void unsetLevels() {
        this.levels = null;
    }

    public boolean isSetLevels() {
        return this.levels != null;
    }

    public void setLevelsIsSet(boolean value) {
        // Presence of levels is whether it is non-null, so passing true leaves it untouched and
        // only false clears it.
        if (!value)
            this.levels = null;
    }

    public long getNonce() {
        return this.nonce;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
        setNonceIsSet(true);
    }

    public void unsetNonce() {
        // Only the flag is cleared; the value stays, and write still sends it.
        __isset_vector[__NONCE_ISSET_ID] = false;
    }

    public boolean isSetNonce() {
        return __isset_vector[__NONCE_ISSET_ID];
    }

    public void setNonceIsSet(boolean value) {
        __isset_vector[__NONCE_ISSET_ID] = value;
    }

    public boolean isUseManualApproval() {
        return this.useManualApproval;
    }

    public void setUseManualApproval(boolean useManualApproval) {
        this.useManualApproval = useManualApproval;
        setUseManualApprovalIsSet(true);
    }

    public void unsetUseManualApproval() {
        __isset_vector[__USEMANUALAPPROVAL_ISSET_ID] = false;
    }

    public boolean isSetUseManualApproval() {
        return __isset_vector[__USEMANUALAPPROVAL_ISSET_ID];
    }

    public void setUseManualApprovalIsSet(boolean value) {
        __isset_vector[__USEMANUALAPPROVAL_ISSET_ID] = value;
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        if (that instanceof AuthParameters)
            return equals((AuthParameters) that);
        else
            return false;
    }

    public boolean equals(AuthParameters that) {
        if (that == null)
            return false;
        // Here levels and useManualApproval must be both present or both absent, and then equal,
        // while nonce is compared every time regardless of its flag. For example, a
        // useManualApproval set to false does not equal an unset one.
        boolean this_present_levels = isSetLevels();
        boolean that_present_levels = that.isSetLevels();
        if (this_present_levels || that_present_levels) {
            if (!this_present_levels || !that_present_levels)
                return false;
            if (!levels.equals(that.levels))
                return false;
        }
        boolean this_present_nonce = true;
        boolean that_present_nonce = true;
        if (this_present_nonce || that_present_nonce) {
            if (!this_present_nonce || !that_present_nonce)
                return false;
            if (nonce != that.nonce)
                return false;
        }
        boolean this_present_useManualApproval = isSetUseManualApproval();
        boolean that_present_useManualApproval = that.isSetUseManualApproval();
        if (this_present_useManualApproval || that_present_useManualApproval) {
            if (!this_present_useManualApproval || !that_present_useManualApproval)
                return false;
            if (useManualApproval != that.useManualApproval)
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes each field's presence into the hash before its value, and treats nonce as always
        // present, as equals does.
        a_2 builder = new a_2();
        boolean present_levels = isSetLevels();
        builder.e(present_levels);
        if (present_levels)
            builder.c(levels);
        boolean present_nonce = true;
        builder.e(present_nonce);
        if (present_nonce)
            builder.b(nonce);
        boolean present_useManualApproval = isSetUseManualApproval();
        builder.e(present_useManualApproval);
        if (present_useManualApproval)
            builder.e(useManualApproval);
        return builder.b;
    }

    public int compareTo(Object other) {
        // When other is a different class, the result comes from comparing class names. Otherwise
        // fields are compared in order (levels, then nonce, then useManualApproval), presence
        // before value, and the first nonzero step is returned. other must be non-null, since
        // getClass is called on it.
        if (!AuthParameters.class.equals(other.getClass()))
            return AuthParameters.class.getName().compareTo(other.getClass().getName());
        AuthParameters typedOther = (AuthParameters) other;
        int lastComparison = 0;
        lastComparison = k.i.z(isSetLevels(), typedOther.isSetLevels());
        if (lastComparison != 0)
            return lastComparison;
        if (isSetLevels()) {
            lastComparison = k.i.x(levels, typedOther.levels);
            if (lastComparison != 0)
                return lastComparison;
        }
        lastComparison = k.i.z(isSetNonce(), typedOther.isSetNonce());
        if (lastComparison != 0)
            return lastComparison;
        if (isSetNonce()) {
            lastComparison = k.i.u(nonce, typedOther.nonce);
            if (lastComparison != 0)
                return lastComparison;
        }
        lastComparison = k.i.z(isSetUseManualApproval(), typedOther.isSetUseManualApproval());
        if (lastComparison != 0)
            return lastComparison;
        if (isSetUseManualApproval()) {
            lastComparison = k.i.z(useManualApproval, typedOther.useManualApproval);
            if (lastComparison != 0)
                return lastComparison;
        }
        return 0;
    }

    public void clear() {
        // Resets to the no-argument state: a null map, both flags off, a nonce of 0 and false.
        this.levels = null;
        setNonceIsSet(false);
        this.nonce = 0L;
        setUseManualApprovalIsSet(false);
        this.useManualApproval = false;

    }

    @Override
    public String toString() {
        StringBuffer ret = c.a.a.a.a_2.g("AuthParameters(", "levels:");
        if (this.levels == null) {
            ret.append("null");
        } else {
            ret.append(this.levels);
        }
        ret.append(", ");
        ret.append("nonce:");
        ret.append(this.nonce);
        // nonce always appears in the text, but useManualApproval appears only when its flag is
        // on.
        if (__isset_vector[__USEMANUALAPPROVAL_ISSET_ID]) {
            ret.append(", ");
            ret.append("useManualApproval:");
            ret.append(this.useManualApproval);
        }
        ret.append(")");
        return ret.toString();
    }

    public AuthParameters deepCopy() {
        return new AuthParameters(this);
    }

    public AuthParameters(AuthParameters other) {
        // Copies the flags and builds a new HashMap, so later puts on either object do not affect
        // the other; the String keys and values themselves are shared.
        __isset_vector = new boolean[2];
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetLevels()) {
            Map<String, String> __this__levels = new HashMap<String, String>();
            for (Map.Entry<String, String> other_element : other.levels.entrySet()) {
                String other_element_key = other_element.getKey();
                String other_element_value = other_element.getValue();
                String __this__levels_copy_key = other_element_key;
                String __this__levels_copy_value = other_element_value;
                __this__levels.put(__this__levels_copy_key, __this__levels_copy_value);
            }

            this.levels = __this__levels;
        }
        this.nonce = other.nonce;
        this.useManualApproval = other.useManualApproval;
    }

}
