/*
 * Carries five token operations across a byte protocol: getting a token, getting one for an
 * internal route, checking a token, revoking one, and listing current auths. Client turns each
 * Iface call into a request on an output protocol and then blocks until it reads the matching
 * reply from an input protocol. On the other side, Processor reads that request, dispatches on the
 * method name to an Iface implementation, and writes the reply. The nested *_args and *_result
 * classes carry each call's parameters and return value, writing themselves field by field and
 * reading back by field id and type code. A Client's sequence counter is shared by all its calls,
 * so one request must complete before the next starts on the same Client.
 */
package com.amazon.whisperlink.service;

import c.a.a.a.a_2;

import f.a.a.h;
import f.a.a.l;
import f.a.a.m.d_2;
import f.a.a.m.g;
import f.a.a.m.i;
import f.a.a.m.k;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TProtocolException;

/**
 * Groups the contract, both ends of the call path and the per-method wire structs; it has no state
 * of its own.
 */
public class AuthDaemonInternal {

    /**
     * Processor forwards each decoded request to an implementation of this contract, and Client
     * implements it by sending the call remotely, so callers can use a local implementation or a
     * remote one through the same type.
     */
    public interface Iface {
        /**
         * The parameters go out in this order as the token, sid, otherDevice and serviceVersion
         * fields (ids 1 to 4) of checkToken_args.
         */
        AuthResult checkToken(AuthToken authToken, String str, String str2, int i2);

        /**
         * Crosses the wire as a map of string keys to 32-bit ints, and the Client returns the
         * HashMap rebuilt by getCurrentAuths_result.read.
         */
        Map<String, Integer> getCurrentAuths();

        /**
         * The boolean travels as useManualApproval, field id 4 of getToken_args, after the
         * description (id 1) and the device (id 2).
         */
        AuthToken getToken(Description description, Device device, boolean z);

        AuthToken getTokenForInternalRoute(Description description);

        /**
         * The string travels as otherDevice, field id 1 of revokeToken_args.
         */
        boolean revokeToken(String str);
    }

    /**
     * Server side: one instance wraps an Iface and answers one request per process call. It keeps
     * no per-request state, so the same instance can serve successive messages on a connection.
     */
    public static class Processor<I extends Iface> implements h {
        /**
         * The target of every dispatched call; it is public and read again on each request, so
         * reassigning it affects the next message.
         */
        public Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        /**
         * Entry point for when the message header has not been read yet; passing null makes the
         * three-argument form read it from iprot.
         */
        @Override
        public boolean process(i iprot, i oprot) {
            return process(iprot, oprot, null);
        }

        /**
         * Returns true after any reply it writes, including the exception reply for an unknown
         * name, and returns false only when a TProtocolException is caught. Exceptions of other
         * kinds, whether thrown by the Iface or by the protocols, leave this method with no reply
         * written.
         */
        public boolean process(i iprot, i oprot, f.a.a.m.h msg) {
            f.a.a.m.h msg2;
            // A caller that has already consumed the header passes it in, so it is not read a
            // second time from iprot.
            if (msg == null) {
                msg2 = iprot.readMessageBegin();
            } else {
                msg2 = msg;
            }
            // Copied before dispatch so the catch block can echo the id the caller sent; the
            // client rejects any reply whose id differs from its own counter.
            int seqid = msg2.c;
            try {
                // Every branch follows the same order: read the args, close the inbound message,
                // call the Iface, then write a header whose b is 2, the result struct, the message
                // end, and a flush. The flush pushes the reply to a client that is blocked in
                // readMessageBegin.
                if (msg2.a.equals("getToken")) {
                    getToken_args args = new getToken_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    getToken_result result = new getToken_result();
                    // If the Iface returns null, success stays null, so the result writes no field
                    // and the client raises its "unknown result" error.
                    result.success = this.iface_.getToken(args.serviceDescription, args.authenticator, args.useManualApproval);
                    oprot.writeMessageBegin(new f.a.a.m.h("getToken", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.a.equals("getTokenForInternalRoute")) {
                    getTokenForInternalRoute_args args2 = new getTokenForInternalRoute_args();
                    args2.read(iprot);
                    iprot.readMessageEnd();
                    getTokenForInternalRoute_result result2 = new getTokenForInternalRoute_result();
                    // Only the description is forwarded; any other field the request carried was
                    // passed to k.b during read and never reaches the Iface.
                    result2.success = this.iface_.getTokenForInternalRoute(args2.serviceDescription);
                    oprot.writeMessageBegin(new f.a.a.m.h("getTokenForInternalRoute", (byte) 2, seqid));
                    result2.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.a.equals("checkToken")) {
                    checkToken_args args3 = new checkToken_args();
                    args3.read(iprot);
                    iprot.readMessageEnd();
                    checkToken_result result3 = new checkToken_result();
                    // serviceVersion is passed even when the request omitted it, and in that case
                    // it holds the int default of 0.
                    result3.success = this.iface_.checkToken(args3.token, args3.sid, args3.otherDevice, args3.serviceVersion);
                    oprot.writeMessageBegin(new f.a.a.m.h("checkToken", (byte) 2, seqid));
                    result3.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.a.equals("revokeToken")) {
                    revokeToken_args args4 = new revokeToken_args();
                    args4.read(iprot);
                    iprot.readMessageEnd();
                    revokeToken_result result4 = new revokeToken_result();
                    result4.success = this.iface_.revokeToken(args4.otherDevice);
                    // revokeToken_result.write emits success only when this flag is set, and the
                    // client treats an absent field as an error. Without this line, neither true
                    // nor false would reach the caller.
                    result4.__isset_vector[0] = true;
                    oprot.writeMessageBegin(new f.a.a.m.h("revokeToken", (byte) 2, seqid));
                    result4.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else if (msg2.a.equals("getCurrentAuths")) {
                    getCurrentAuths_args args5 = new getCurrentAuths_args();
                    args5.read(iprot);
                    iprot.readMessageEnd();
                    getCurrentAuths_result result5 = new getCurrentAuths_result();
                    // Whatever map the Iface returns is written as is; an empty map still produces
                    // the field, while null produces none.
                    result5.success = this.iface_.getCurrentAuths();
                    oprot.writeMessageBegin(new f.a.a.m.h("getCurrentAuths", (byte) 2, seqid));
                    result5.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // For an unrecognised name, the unread body is passed to k.b with type code
                    // 12, the code the args structs use for nested structs, before readMessageEnd
                    // closes the message.
                    k.b(iprot, (byte) 12, Integer.MAX_VALUE);
                    iprot.readMessageEnd();
                    // Code 1 goes with this text. For example, a call named "ping" is answered
                    // with "Invalid method name: 'ping'", under the incoming name and id with b
                    // set to 3, which the client reads back as a TApplicationException.
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg2.a + "'");
                    oprot.writeMessageBegin(new f.a.a.m.h(msg2.a, (byte) 3, msg2.c));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException e2) {
                // A malformed argument struct lands here. The inbound message is still closed, the
                // reply carries code 7 with the exception text under the caller's id, and false
                // tells the caller that this request failed to parse.
                iprot.readMessageEnd();
                TApplicationException x2 = new TApplicationException(7, e2.getMessage());
                oprot.writeMessageBegin(new f.a.a.m.h(msg2.a, (byte) 3, seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Blocking stub: each method writes one request, flushes, then reads exactly one reply from
     * iprot_. Nothing is synchronized, and seqid_ and both protocols are shared, so concurrent
     * calls on one instance would interleave their messages.
     */
    public static class Client implements f.a.a.k, Iface {
        /**
         * Incremented before each request, so the first call carries 1. After Integer.MAX_VALUE it
         * wraps to a negative value, which still matches because the reply is checked against the
         * same stored value.
         */
        public int seqid_;
        public i iprot_;
        public i oprot_;

        /**
         * Builds Clients over given protocols; the one-argument form uses a single protocol for
         * both reading and writing.
         */
        public static class Factory implements l<Client> {
            /**
             * Returns the same Client as getClient_2, typed as f.a.a.k.
             */
            public f.a.a.k getClient(i i1, i i2) {
                return getClient_2(i1, i2);
            }

            @Override
            public Client getClient(i prot) {
                return new Client(prot, prot);
            }

            public Client getClient_2(i iprot, i oprot) {
                return new Client(iprot, oprot);
            }
        }

        /**
         * iprot and oprot may be the same object, as the factory's single-protocol form passes.
         */
        public Client(i iprot, i oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        public i getInputProtocol() {
            return this.iprot_;
        }

        public i getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public AuthToken getToken(Description serviceDescription, Device authenticator, boolean useManualApproval) {
            AuthToken result;
            try {
                this.oprot_.writeMessageBegin(new f.a.a.m.h("getToken", (byte) 1, ++this.seqid_));
                new getToken_args(serviceDescription, authenticator, useManualApproval).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                f.a.a.m.h msg = this.iprot_.readMessageBegin();
                if (msg.b != 3) {
                    // A mismatch means the reply belongs to a different request, for example one
                    // left unread after an earlier failure; its body is not read here.
                    if (msg.c == this.seqid_) {
                        getToken_result result2 = new getToken_result();
                        result2.read(this.iprot_);
                        this.iprot_.readMessageEnd();
                        if (result2.success != null) {
                            result = result2.success;
                        } else {
                            throw new TApplicationException(5, "getToken failed: unknown result");
                        }
                    } else {
                        throw new TApplicationException(4, "getToken failed: out of sequence response");
                    }
                } else {
                    // The exception body is decoded before readMessageEnd so the inbound message
                    // is closed before the throw.
                    TApplicationException x = TApplicationException.a(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                }
            } catch (Throwable undeclared) {
                // Every throwable goes through rethrow, so a checked TApplicationException escapes
                // even though the Iface signatures declare none.
                throw rethrow(undeclared);
            }
            return result;
        }

        @Override
        public AuthToken getTokenForInternalRoute(Description serviceDescription) {
            AuthToken result;
            try {
                this.oprot_.writeMessageBegin(new f.a.a.m.h("getTokenForInternalRoute", (byte) 1, ++this.seqid_));
                new getTokenForInternalRoute_args(serviceDescription).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                f.a.a.m.h msg = this.iprot_.readMessageBegin();
                if (msg.b != 3) {
                    if (msg.c == this.seqid_) {
                        getTokenForInternalRoute_result result2 = new getTokenForInternalRoute_result();
                        result2.read(this.iprot_);
                        this.iprot_.readMessageEnd();
                        if (result2.success != null) {
                            result = result2.success;
                        } else {
                            throw new TApplicationException(5, "getTokenForInternalRoute failed: unknown result");
                        }
                    } else {
                        throw new TApplicationException(4, "getTokenForInternalRoute failed: out of sequence response");
                    }
                } else {
                    TApplicationException x = TApplicationException.a(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
            return result;
        }

        @Override
        public AuthResult checkToken(AuthToken token, String sid, String otherDevice, int serviceVersion) {
            AuthResult result;
            try {
                this.oprot_.writeMessageBegin(new f.a.a.m.h("checkToken", (byte) 1, ++this.seqid_));
                new checkToken_args(token, sid, otherDevice, serviceVersion).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                f.a.a.m.h msg = this.iprot_.readMessageBegin();
                if (msg.b != 3) {
                    if (msg.c == this.seqid_) {
                        checkToken_result result2 = new checkToken_result();
                        result2.read(this.iprot_);
                        this.iprot_.readMessageEnd();
                        if (result2.success != null) {
                            result = result2.success;
                        } else {
                            throw new TApplicationException(5, "checkToken failed: unknown result");
                        }
                    } else {
                        throw new TApplicationException(4, "checkToken failed: out of sequence response");
                    }
                } else {
                    TApplicationException x = TApplicationException.a(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
            return result;
        }

        @Override
        public boolean revokeToken(String otherDevice) {
            boolean result;
            try {
                this.oprot_.writeMessageBegin(new f.a.a.m.h("revokeToken", (byte) 1, ++this.seqid_));
                new revokeToken_args(otherDevice).write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                f.a.a.m.h msg = this.iprot_.readMessageBegin();
                if (msg.b != 3) {
                    if (msg.c == this.seqid_) {
                        revokeToken_result result2 = new revokeToken_result();
                        result2.read(this.iprot_);
                        this.iprot_.readMessageEnd();
                        if (result2.__isset_vector[0]) {
                            result = result2.success;
                        } else {
                            throw new TApplicationException(5, "revokeToken failed: unknown result");
                        }
                    } else {
                        throw new TApplicationException(4, "revokeToken failed: out of sequence response");
                    }
                } else {
                    TApplicationException x = TApplicationException.a(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
            return result;
        }

        @Override
        public Map<String, Integer> getCurrentAuths() {
            Map<String, Integer> result;
            try {
                this.oprot_.writeMessageBegin(new f.a.a.m.h("getCurrentAuths", (byte) 1, ++this.seqid_));
                new getCurrentAuths_args().write(this.oprot_);
                this.oprot_.writeMessageEnd();
                this.oprot_.getTransport().flush();
                f.a.a.m.h msg = this.iprot_.readMessageBegin();
                if (msg.b != 3) {
                    if (msg.c == this.seqid_) {
                        getCurrentAuths_result result2 = new getCurrentAuths_result();
                        result2.read(this.iprot_);
                        this.iprot_.readMessageEnd();
                        if (result2.success != null) {
                            result = result2.success;
                        } else {
                            throw new TApplicationException(5, "getCurrentAuths failed: unknown result");
                        }
                    } else {
                        throw new TApplicationException(4, "getCurrentAuths failed: out of sequence response");
                    }
                } else {
                    TApplicationException x = TApplicationException.a(this.iprot_);
                    this.iprot_.readMessageEnd();
                    throw x;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
            return result;
        }

        // Rethrows any throwable, checked or not, without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Wire form of getToken's three parameters, with field ids 1, 2 and 4. __isset_vector[0]
     * records whether useManualApproval was supplied, since a boolean cannot be null.
     */
    public static final class getToken_args implements Serializable {
        public static final int __USEMANUALAPPROVAL_ISSET_ID = 0;
        public Device authenticator;
        public Description serviceDescription;
        public boolean useManualApproval;
        public boolean[] __isset_vector = new boolean[1];
        /**
         * These descriptors pair each field name with its type code and id. read switches on
         * field.b over the same ids and checks field.a against the same type codes.
         */
        public static final d_2 SERVICE_DESCRIPTION_FIELD_DESC = new d_2("serviceDescription", (byte) 12, (short) 1);
        public static final d_2 AUTHENTICATOR_FIELD_DESC = new d_2("authenticator", (byte) 12, (short) 2);
        public static final d_2 USE_MANUAL_APPROVAL_FIELD_DESC = new d_2("useManualApproval", (byte) 2, (short) 4);

        public getToken_args() {
        }

        /**
         * Marks the boolean as set, because a caller passing it explicitly counts as supplying it,
         * even when the value is false.
         */
        public getToken_args(Description serviceDescription, Device authenticator, boolean useManualApproval) {
            this();
            this.serviceDescription = serviceDescription;
            this.authenticator = authenticator;
            this.useManualApproval = useManualApproval;
            this.__isset_vector[0] = true;
        }

        /**
         * Loops field by field until a field whose a is 0 ends the struct. A known id with an
         * unexpected type code, or an unknown id, goes to k.b instead of being decoded, so the
         * stored value is left as it was. Fields that never arrive keep their previous values.
         */
        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 1:
                        if (field.a == 12) {
                            // A new Description is created on each read rather than filling an
                            // existing one.
                            this.serviceDescription = new Description();
                            this.serviceDescription.read(iprot);
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (field.a == 12) {
                            this.authenticator = new Device();
                            this.authenticator.read(iprot);
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    case 4:
                        if (field.a == 2) {
                            this.useManualApproval = iprot.readBool();
                            // Setting the flag here lets a reader tell an explicit false from a
                            // field that never arrived.
                            this.__isset_vector[0] = true;
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(i oprot) throws TProtocolException {
            // a_2.o receives the struct name and protocol before any field. Null objects are
            // skipped, and the primitive useManualApproval is always written; writeFieldStop then
            // writeStructEnd close the struct.
            a_2.o("getToken_args", oprot);
            if (this.serviceDescription != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
                this.serviceDescription.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.authenticator != null) {
                oprot.writeFieldBegin(AUTHENTICATOR_FIELD_DESC);
                this.authenticator.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(USE_MANUAL_APPROVAL_FIELD_DESC);
            oprot.writeBool(this.useManualApproval);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply wrapper with the returned token as field 0. A null success writes a struct with no
     * fields, which the client reports as an unknown result.
     */
    public static final class getToken_result implements Serializable {
        public AuthToken success;
        public static final d_2 SUCCESS_FIELD_DESC = new d_2("success", (byte) 12, (short) 0);

        public getToken_result() {
        }

        public getToken_result(AuthToken success) {
            this();
            this.success = success;
        }

        /**
         * Only id 0 with type code 12 fills success; anything else goes to k.b, leaving success
         * null and triggering code 5 on the client.
         */
        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 0:
                        if (field.a == 12) {
                            this.success = new AuthToken();
                            this.success.read(iprot);
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(i oprot) throws TProtocolException {
            // Field 0 is written only when a token is present.
            a_2.o("getToken_result", oprot);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Single-field args: serviceDescription, id 1 with type code 12.
     */
    public static final class getTokenForInternalRoute_args implements Serializable {
        public Description serviceDescription;
        public static final d_2 SERVICE_DESCRIPTION_FIELD_DESC = new d_2("serviceDescription", (byte) 12, (short) 1);

        public getTokenForInternalRoute_args() {
        }

        public getTokenForInternalRoute_args(Description serviceDescription) {
            this();
            this.serviceDescription = serviceDescription;
        }

        /**
         * Same loop as the other readers; a serviceDescription that arrives with a type code other
         * than 12 leaves the field null.
         */
        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 1:
                        if (field.a == 12) {
                            this.serviceDescription = new Description();
                            this.serviceDescription.read(iprot);
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(i oprot) throws TProtocolException {
            a_2.o("getTokenForInternalRoute_args", oprot);
            if (this.serviceDescription != null) {
                oprot.writeFieldBegin(SERVICE_DESCRIPTION_FIELD_DESC);
                this.serviceDescription.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Same shape as getToken_result: the token is field 0, and its absence means an unknown result
     * to the client.
     */
    public static final class getTokenForInternalRoute_result implements Serializable {
        public AuthToken success;
        public static final d_2 SUCCESS_FIELD_DESC = new d_2("success", (byte) 12, (short) 0);

        public getTokenForInternalRoute_result() {
        }

        public getTokenForInternalRoute_result(AuthToken success) {
            this();
            this.success = success;
        }

        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 0:
                        if (field.a == 12) {
                            this.success = new AuthToken();
                            this.success.read(iprot);
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(i oprot) throws TProtocolException {
            a_2.o("getTokenForInternalRoute_result", oprot);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Field ids 1 to 4: token as a nested struct (12), sid and otherDevice as strings (11), and
     * serviceVersion as a 32-bit int (8), whose presence __isset_vector[0] tracks.
     */
    public static final class checkToken_args implements Serializable {
        public static final int __SERVICEVERSION_ISSET_ID = 0;
        public String otherDevice;
        public String sid;
        public AuthToken token;
        public int serviceVersion;
        public boolean[] __isset_vector = new boolean[1];
        public static final d_2 TOKEN_FIELD_DESC = new d_2("token", (byte) 12, (short) 1);
        public static final d_2 SID_FIELD_DESC = new d_2("sid", (byte) 11, (short) 2);
        public static final d_2 OTHER_DEVICE_FIELD_DESC = new d_2("otherDevice", (byte) 11, (short) 3);
        public static final d_2 SERVICE_VERSION_FIELD_DESC = new d_2("serviceVersion", (byte) 8, (short) 4);

        public checkToken_args() {
        }

        public checkToken_args(AuthToken token, String sid, String otherDevice, int serviceVersion) {
            this();
            this.token = token;
            this.sid = sid;
            this.otherDevice = otherDevice;
            this.serviceVersion = serviceVersion;
            this.__isset_vector[0] = true;
        }

        /**
         * A sid or otherDevice that arrives with any type code other than 11 stays null, and a
         * serviceVersion with a code other than 8 stays 0 with its flag unset.
         */
        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 1:
                        if (field.a == 12) {
                            this.token = new AuthToken();
                            this.token.read(iprot);
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (field.a == 11) {
                            this.sid = iprot.readString();
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    case 3:
                        if (field.a == 11) {
                            this.otherDevice = iprot.readString();
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    case 4:
                        if (field.a == 8) {
                            this.serviceVersion = iprot.readI32();
                            // The flag lets a reader tell a version of 0 that was sent from one
                            // that was absent.
                            this.__isset_vector[0] = true;
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Objects are written only when non-null, while serviceVersion is always written, so the
         * flag is not consulted on this side.
         */
        public void write(i oprot) throws TProtocolException {
            a_2.o("checkToken_args", oprot);
            if (this.token != null) {
                oprot.writeFieldBegin(TOKEN_FIELD_DESC);
                this.token.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.sid != null) {
                oprot.writeFieldBegin(SID_FIELD_DESC);
                oprot.writeString(this.sid);
                oprot.writeFieldEnd();
            }
            if (this.otherDevice != null) {
                oprot.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
                oprot.writeString(this.otherDevice);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(SERVICE_VERSION_FIELD_DESC);
            oprot.writeI32(this.serviceVersion);
            oprot.writeFieldEnd();
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Reply wrapper with the check outcome as field 0, type code 12.
     */
    public static final class checkToken_result implements Serializable {
        public AuthResult success;
        public static final d_2 SUCCESS_FIELD_DESC = new d_2("success", (byte) 12, (short) 0);

        public checkToken_result() {
        }

        public checkToken_result(AuthResult success) {
            this();
            this.success = success;
        }

        /**
         * An AuthResult is built only for id 0 with code 12; otherwise success stays null and the
         * client raises code 5.
         */
        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 0:
                        if (field.a == 12) {
                            this.success = new AuthResult();
                            this.success.read(iprot);
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * A null outcome produces a struct with only the stop field.
         */
        public void write(i oprot) {
            a_2.o("checkToken_result", oprot);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Single-field args: otherDevice, id 1 as a string (11); null is left out.
     */
    public static final class revokeToken_args implements Serializable {
        public String otherDevice;
        public static final d_2 OTHER_DEVICE_FIELD_DESC = new d_2("otherDevice", (byte) 11, (short) 1);

        public revokeToken_args() {
        }

        public revokeToken_args(String otherDevice) {
            this();
            this.otherDevice = otherDevice;
        }

        /**
         * A string arriving under id 1 with a type code other than 11 leaves otherDevice null, and
         * that null is what the Iface receives.
         */
        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 1:
                        if (field.a == 11) {
                            this.otherDevice = iprot.readString();
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(i oprot) {
            a_2.o("revokeToken_args", oprot);
            if (this.otherDevice != null) {
                oprot.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
                oprot.writeString(this.otherDevice);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Boolean reply whose presence is tracked by __isset_vector[0], because a primitive field
     * always holds some value.
     */
    public static final class revokeToken_result implements Serializable {
        public static final int __SUCCESS_ISSET_ID = 0;
        public boolean success;
        public boolean[] __isset_vector = new boolean[1];
        public static final d_2 SUCCESS_FIELD_DESC = new d_2("success", (byte) 2, (short) 0);

        public revokeToken_result() {
        }

        public revokeToken_result(boolean success) {
            this();
            this.success = success;
            this.__isset_vector[0] = true;
        }

        /**
         * The flag is set only when id 0 arrives with code 2, which is exactly the condition
         * Client.revokeToken checks before returning success.
         */
        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 0:
                        if (field.a == 2) {
                            this.success = iprot.readBool();
                            this.__isset_vector[0] = true;
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        /**
         * Presence is decided by the flag, so a result made with the no-argument constructor sends
         * no success even though the field holds false.
         */
        public void write(i oprot) throws TProtocolException {
            a_2.o("revokeToken_result", oprot);
            if (this.__isset_vector[0]) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                oprot.writeBool(this.success);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Has no fields: read hands every incoming field to k.b until the stop field, and write only
     * passes the struct name to a_2.p.
     */
    public static final class getCurrentAuths_args implements Serializable {
        public void read(i iprot) {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                k.b(iprot, field.a, Integer.MAX_VALUE);
                iprot.readFieldEnd();
            }
        }

        public void write(i oprot) {
            a_2.p("getCurrentAuths_args", oprot);
        }
    }

    /**
     * Reply wrapper whose field 0 is a map (type code 13) from string keys to int values.
     */
    public static final class getCurrentAuths_result implements Serializable {
        public Map<String, Integer> success;
        public static final d_2 SUCCESS_FIELD_DESC = new d_2("success", (byte) 13, (short) 0);

        public getCurrentAuths_result() {
        }

        public getCurrentAuths_result(Map<String, Integer> success) {
            this();
            this.success = success;
        }

        /**
         * Only id 0 with type code 13 rebuilds the map; anything else leaves success null, which
         * the client reports as an unknown result.
         */
        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                switch (field.b) {
                    case 0:
                        if (field.a == 13) {
                            g map = iprot.readMapBegin();
                            // The initial capacity is twice the count map.c. For example, 5
                            // entries give 10, which HashMap rounds up to 16 with room for 12
                            // before a resize. If a key is repeated, put keeps the later value.
                            this.success = new HashMap<>(map.c * 2);
                            for (int i2 = 0; i2 < map.c; i2++) {
                                // Each entry is read as a string key followed by an i32 value, the
                                // same order write uses.
                                String key = iprot.readString();
                                int val = iprot.readI32();
                                this.success.put(key, new Integer(val));
                            }
                            iprot.readMapEnd();
                            break;
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

        public void write(i oprot) {
            a_2.o("getCurrentAuths_result", oprot);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                // The map header states key code 11, value code 8 and the current size, and
                // entries follow in the map's own iteration order. Values must be non-null,
                // because each one is unboxed with intValue.
                oprot.writeMapBegin(new g((byte) 11, (byte) 8, this.success.size()));
                for (Map.Entry<String, Integer> entry : this.success.entrySet()) {
                    oprot.writeString(entry.getKey());
                    oprot.writeI32(entry.getValue().intValue());
                }
                oprot.writeMapEnd();
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
