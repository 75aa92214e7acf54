/*
 * Holds a set of auth parameters (a string-to-string levels map, a 64-bit cnonce, a secret and a
 * fingerprint) and moves them field by field through the protocol object passed to read and write.
 * Object fields count as present when non-null. The primitive cnonce keeps its presence in the
 * one-slot __isset_vector instead, which setCnonce, the full constructor and read switch on.
 * compareTo checks presence before value for every field. equals and hashCode do so for the three
 * object fields but use cnonce's value whatever its flag says.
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

public class ReturnAuthParameters
  implements c_2, Serializable
{
  /**
   * The type and id numbers here match the checks in read's switch; for example, cnonce is id 2
   * with type 10 and is read with readI64.
   */
  public static final d_2 CNONCE_FIELD_DESC = new d_2("cnonce", (byte)10, (short)2);
  public static final d_2 FINGERPRINT_FIELD_DESC = new d_2("fingerprint", (byte)11, (short)4);
  public static final d_2 LEVELS_FIELD_DESC = new d_2("levels", (byte)13, (short)1);
  public static final d_2 SECRET_FIELD_DESC = new d_2("secret", (byte)11, (short)3);
  /**
   * Index of cnonce's flag in __isset_vector.
   */
  public static final int __CNONCE_ISSET_ID = 0;
  /**
   * Only cnonce needs a flag, because the other fields mark absence with null.
   */
  public boolean[] __isset_vector;
  public long cnonce;
  public String fingerprint;
  public Map<String, String> levels;
  public String secret;
  
  public ReturnAuthParameters()
  {
    __isset_vector = new boolean[1];
  }
  
  public ReturnAuthParameters(Map<String, String> levels, long cnonce, String secret, String fingerprint)
  {
    // this() allocates the flag array before setCnonceIsSet writes slot 0; without it that write
    // would throw NullPointerException.
    this();
    this.levels = levels;
    this.cnonce = cnonce;
    // Marks cnonce as set even when the value passed is 0.
    setCnonceIsSet(true);
    this.secret = secret;
    this.fingerprint = fingerprint;
  }
  
  public ReturnAuthParameters(ReturnAuthParameters other)
  {
    // Copies as many flags as the other object holds; both arrays have length 1 here.
    __isset_vector = new boolean[1];
    boolean[] otherIsset = other.__isset_vector;
    System.arraycopy(otherIsset, 0, __isset_vector, 0, otherIsset.length);
    // Entries go into a fresh HashMap, so puts on either object do not show in the other; the key
    // and value strings are shared.
    if (other.levels != null)
    {
      HashMap<String, String> levelsCopy = new HashMap<>();
      for (Map.Entry<String, String> entry : other.levels.entrySet()) {
        levelsCopy.put(entry.getKey(), entry.getValue());
      }
      levels = levelsCopy;
    }
    cnonce = other.cnonce;
    // A null source field leaves this side null too, so the presence of each object field carries
    // over.
    if (other.secret != null) {
      secret = other.secret;
    }
    if (other.fingerprint != null) {
      fingerprint = other.fingerprint;
    }
  }
  
  public void clear()
  {
    levels = null;
    // The flag is cleared along with the value, so isSetCnonce returns false after clear.
    setCnonceIsSet(false);
    cnonce = 0L;
    secret = null;
    fingerprint = null;
  }
  
  public int compareTo(Object other)
  {
    // Objects of other classes are ordered by class name; other must not be null, since getClass()
    // on null throws.
    if (!ReturnAuthParameters.class.equals(other.getClass())) {
      return ReturnAuthParameters.class.getName().compareTo(other.getClass().getName());
    }
    ReturnAuthParameters that = (ReturnAuthParameters)other;
    // Fields are checked in the order levels, cnonce, secret, fingerprint: presence first, then
    // the value only when both sides have it, so the first difference decides.
    int result = k.i.z(isSetLevels(), that.isSetLevels());
    if (result != 0) {
      return result;
    }
    if (isSetLevels())
    {
      result = k.i.x(levels, that.levels);
      if (result != 0) {
        return result;
      }
    }
    result = k.i.z(isSetCnonce(), that.isSetCnonce());
    if (result != 0) {
      return result;
    }
    if (isSetCnonce())
    {
      result = k.i.u(cnonce, that.cnonce);
      if (result != 0) {
        return result;
      }
    }
    result = k.i.z(isSetSecret(), that.isSetSecret());
    if (result != 0) {
      return result;
    }
    if (isSetSecret())
    {
      // Only this side's presence is tested here, but the presence comparison above has already
      // returned on a mismatch, so that.secret is non-null.
      result = secret.compareTo(that.secret);
      if (result != 0) {
        return result;
      }
    }
    result = k.i.z(isSetFingerprint(), that.isSetFingerprint());
    if (result != 0) {
      return result;
    }
    if (isSetFingerprint())
    {
      result = fingerprint.compareTo(that.fingerprint);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }
  
  public ReturnAuthParameters deepCopy()
  {
    return new ReturnAuthParameters(this);
  }
  
  public boolean equals(ReturnAuthParameters that)
  {
    if (that == null) {
      return false;
    }
    boolean thisHasLevels = isSetLevels();
    boolean thatHasLevels = that.isSetLevels();
    if (thisHasLevels || thatHasLevels)
    {
      if (!thisHasLevels || !thatHasLevels) {
        return false;
      }
      if (!levels.equals(that.levels)) {
        return false;
      }
    }
    // cnonce is compared by value without its flag, so two objects with cnonce 0 are equal whether
    // or not either one set it.
    if (cnonce != that.cnonce) {
      return false;
    }
    boolean thisHasSecret = isSetSecret();
    boolean thatHasSecret = that.isSetSecret();
    if (thisHasSecret || thatHasSecret)
    {
      if (!thisHasSecret || !thatHasSecret) {
        return false;
      }
      if (!secret.equals(that.secret)) {
        return false;
      }
    }
    boolean thisHasFingerprint = isSetFingerprint();
    boolean thatHasFingerprint = that.isSetFingerprint();
    if (thisHasFingerprint || thatHasFingerprint)
    {
      if (!thisHasFingerprint || !thatHasFingerprint) {
        return false;
      }
      if (!fingerprint.equals(that.fingerprint)) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public boolean equals(Object other)
  {
    if (other == null) {
      return false;
    }
    // Any non-ReturnAuthParameters argument is unequal; matching objects go to the typed overload.
    if ((other instanceof ReturnAuthParameters)) {
      return equals((ReturnAuthParameters)other);
    }
    return false;
  }
  
  public long getCnonce()
  {
    return cnonce;
  }
  
  public String getFingerprint()
  {
    return fingerprint;
  }
  
  public Map<String, String> getLevels()
  {
    return levels;
  }
  
  public int getLevelsSize()
  {
    Map<String, String> levelsMap = levels;
    int size;
    // An unset map reports size 0 instead of throwing.
    if (levelsMap == null) {
      size = 0;
    } else {
      size = levelsMap.size();
    }
    return size;
  }
  
  public String getSecret()
  {
    return secret;
  }
  
  @Override
  public int hashCode()
  {
    // Passes each field's presence boolean to e and then, only when present, its value, in the
    // same field order as compareTo; cnonce is always passed with true, in line with equals
    // ignoring its flag.
    a_2 builder = new a_2();
    boolean present1;
    if (isSetLevels()) {
      present1 = true;
    } else {
      present1 = false;
    }
    builder.e(present1);
    if (present1) {
      builder.c(levels);
    }
    builder.e(true);
    builder.b(cnonce);
    boolean present2 = isSetSecret();
    builder.e(present2);
    if (present2) {
      builder.c(secret);
    }
    // Reuses present2 for the fingerprint's presence.
    present2 = isSetFingerprint();
    builder.e(present2);
    if (present2) {
      builder.c(fingerprint);
    }
    return builder.b;
  }
  
  public boolean isSetCnonce()
  {
    return __isset_vector[0];
  }
  
  public boolean isSetFingerprint()
  {
    return fingerprint != null;
  }
  
  public boolean isSetLevels()
  {
    return levels != null;
  }
  
  public boolean isSetSecret()
  {
    return secret != null;
  }
  
  public void putToLevels(String key, String value)
  {
    // Creates the map on first use, so putting into an unset levels makes it set.
    if (levels == null) {
      levels = new HashMap<>();
    }
    levels.put(key, value);
  }
  
  @Override
  public void read(i protocol) throws TProtocolException
  {
    // Reads fields until one comes back with type 0. Fields may arrive in any order. An unknown
    // id, or a known id with an unexpected type, goes to f.a.a.m.k.b with the same arguments as
    // the default branch and is not stored.
    protocol.readStructBegin();
    for (;;)
    {
      d_2 field = protocol.readFieldBegin();
      byte type = field.a;
      if (type == 0) {
        break;
      }
      switch (field.b)
      {
      default: 
        f.a.a.m.k.b(protocol, type, Integer.MAX_VALUE);
        break;
      case 4: 
        if (type == 11) {
          fingerprint = protocol.readString();
        } else {
          f.a.a.m.k.b(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 3: 
        if (type == 11) {
          secret = protocol.readString();
        } else {
          f.a.a.m.k.b(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 2: 
        if (type == 10)
        {
          cnonce = protocol.readI64();
          // Only a successful typed read sets the cnonce flag; a skipped field 2 leaves the
          // earlier state in place.
          setCnonceIsSet(true);
        }
        else
        {
          f.a.a.m.k.b(protocol, type, Integer.MAX_VALUE);
        }
        break;
      case 1: 
        if (type == 13)
        {
          g map = protocol.readMapBegin();
          // A negative count is rejected before any allocation; a count of 0 still yields an empty
          // map, not null, so isSetLevels becomes true.
          if (map.c < 0) {
            throw new TProtocolException("Negative map size: " + map.c);
          }
          // A fresh map replaces any earlier levels, so if field 1 appears twice only the last
          // one's entries remain.
          levels = new HashMap<>();
          for (int index = 0; index < map.c; index++) {
            levels.put(protocol.readString(), protocol.readString());
          }
          protocol.readMapEnd();
        }
        else
        {
          f.a.a.m.k.b(protocol, type, Integer.MAX_VALUE);
        }
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
    // validate has an empty body, so no field is required after reading.
    validate();
  }
  
  public void setCnonce(long cnonce)
  {
    this.cnonce = cnonce;
    setCnonceIsSet(true);
  }
  
  public void setCnonceIsSet(boolean value)
  {
    __isset_vector[0] = value;
  }
  
  public void setFingerprint(String fingerprint)
  {
    this.fingerprint = fingerprint;
  }
  
  public void setFingerprintIsSet(boolean value)
  {
    // Passing true does nothing; these object fields become present only when a non-null value is
    // set.
    if (!value) {
      fingerprint = null;
    }
  }
  
  public void setLevels(Map<String, String> levels)
  {
    this.levels = levels;
  }
  
  public void setLevelsIsSet(boolean value)
  {
    if (!value) {
      levels = null;
    }
  }
  
  public void setSecret(String secret)
  {
    this.secret = secret;
  }
  
  public void setSecretIsSet(boolean value)
  {
    if (!value) {
      secret = null;
    }
  }
  
  @Override
  public String toString()
  {
    // Prints every field, the secret included, with "null" for unset object fields; cnonce prints
    // its value even when its flag is clear.
    StringBuffer buffer = c.a.a.a.a_2.g("ReturnAuthParameters(", "levels:");
    Object value = levels;
    if (value == null) {
      buffer.append("null");
    } else {
      buffer.append(value);
    }
    buffer.append(", ");
    buffer.append("cnonce:");
    buffer.append(cnonce);
    buffer.append(", ");
    buffer.append("secret:");
    value = secret;
    if (value == null) {
      buffer.append("null");
    } else {
      buffer.append(value);
    }
    buffer.append(", ");
    buffer.append("fingerprint:");
    value = fingerprint;
    if (value == null) {
      buffer.append("null");
    } else {
      buffer.append(value);
    }
    buffer.append(")");
    return buffer.toString();
  }
  
  public void unsetCnonce()
  {
    // Clears only the flag; the old value stays and is still used by write, equals and hashCode.
    __isset_vector[0] = false;
  }
  
  public void unsetFingerprint()
  {
    fingerprint = null;
  }
  
  public void unsetLevels()
  {
    levels = null;
  }
  
  public void unsetSecret()
  {
    secret = null;
  }
  
  public void validate() {}
  
  @Override
  public void write(i protocol) throws TProtocolException
  {
    // levels, secret and fingerprint are written only when non-null, but cnonce is always written
    // regardless of its flag, so a reader of this output will see it as set.
    validate();
    protocol.writeStructBegin(new m("ReturnAuthParameters"));
    if (levels != null)
    {
      protocol.writeFieldBegin(LEVELS_FIELD_DESC);
      // The map header gives type 11 for both keys and values, the same code as the string fields,
      // followed by levels.size() key-value pairs.
      protocol.writeMapBegin(new g((byte)11, (byte)11, levels.size()));
      for (Map.Entry<String, String> entry : levels.entrySet())
      {
        protocol.writeString(entry.getKey());
        protocol.writeString(entry.getValue());
      }
      protocol.writeMapEnd();
      protocol.writeFieldEnd();
    }
    protocol.writeFieldBegin(CNONCE_FIELD_DESC);
    protocol.writeI64(cnonce);
    protocol.writeFieldEnd();
    if (secret != null)
    {
      protocol.writeFieldBegin(SECRET_FIELD_DESC);
      protocol.writeString(secret);
      protocol.writeFieldEnd();
    }
    if (fingerprint != null)
    {
      protocol.writeFieldBegin(FINGERPRINT_FIELD_DESC);
      protocol.writeString(fingerprint);
      protocol.writeFieldEnd();
    }
    // The stop marker is what makes read's loop see type 0 and end.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
