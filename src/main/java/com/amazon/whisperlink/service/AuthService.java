/*
 * Implements the client and server sides of a single remote call, authorize, which takes a Device
 * and a Description and returns an AuthResult over Thrift protocols. Client writes a call message
 * with the arguments wrapped in authorize_args, flushes, then blocks while it reads the reply into
 * authorize_result. Processor does the reverse: it reads authorize_args, calls the Iface
 * implementation and writes authorize_result back under the caller's sequence id. Both sides
 * depend on the two wrapper classes using the same field ids: 1 and 2 for the arguments and 0 for
 * the result.
 */
package com.amazon.whisperlink.service;

import c.a.a.a.a_2;

import f.a.a.h;
import f.a.a.l;
import f.a.a.m.d_2;
import f.a.a.m.i;
import f.a.a.m.k;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TProtocolException;

public class AuthService {
    /**
     * Holds one input protocol, one output protocol and a running sequence counter. Calls are
     * synchronous and share seqid_, so each reply is checked against the most recent id.
     */
    public static class Client implements f.a.a.k, Iface {
        /**
         * Incremented before every call and compared with the id on the reply. It starts at 0, so
         * the first call sends id 1.
         */
        public int seqid_;
        public i iprot_;
        public i oprot_;

        public static class Factory implements l<Client> {
            @Override
            public Client getClient(i prot) {
                // The single protocol serves for both reading and writing.
                return new Client(prot, prot);
            }

            public f.a.a.k getClient(i iprot, i oprot) {
                return getClientFor(iprot, oprot);
            }

            public Client getClientFor(i iprot, i oprot) {
                return new Client(iprot, oprot);
            }
        }

        public Client(i iprot, i oprot) {
            this.seqid_ = 0;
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
        public AuthResult authorize(Device from, Description to) {
            // The counter is bumped first so that the outgoing message and the later check use the
            // same id.
            int seqid = seqid_ + 1;
            seqid_ = seqid;
            try {
                // Message type 1 is a Thrift call; the reply is expected to carry the same id.
                oprot_.writeMessageBegin(new f.a.a.m.h("authorize", (byte) 1, seqid));
                new authorize_args(from, to).write(oprot_);
                oprot_.writeMessageEnd();
                // Flushing before the read pushes any buffered request out, so the server can
                // answer it.
                oprot_.getTransport().flush();
                f.a.a.m.h msg = iprot_.readMessageBegin();
                // Type 3 means the server sent an exception instead of a result. It is decoded,
                // the message is ended, then it is thrown.
                if (msg.b == 3) {
                    TApplicationException x = TApplicationException.a(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                // A reply carrying any other id is rejected with application error type 4, bad
                // sequence id.
                if (msg.c != seqid_) {
                    throw new TApplicationException(4, "authorize failed: out of sequence response");
                }
                authorize_result result = new authorize_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // A reply with no success field ends as error type 5, missing result, so this
                // method never returns null.
                if (result.success != null) {
                    return result.success;
                } else {
                    throw new TApplicationException(5, "authorize failed: unknown result");
                }
            } catch (Throwable th) {
                // Every throwable, including the TApplicationExceptions created above, leaves
                // unchanged through rethrow.
                throw rethrow(th);
            }
        }

        // Rethrows any throwable without declaring it as checked.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Server-side dispatcher that handles one message per process call. It routes authorize to
     * iface_ and answers any other method name with an exception reply.
     */
    public static class Processor<I extends Iface> implements h {
        public Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(i iprot, i oprot) {
            return process(iprot, oprot, null);
        }

        /**
         * msg lets a caller that has already read the message header pass it in; when msg is null,
         * the header is read here.
         */
        public boolean process(i iprot, i oprot, f.a.a.m.h msg) {
            if (msg == null) {
                msg = iprot.readMessageBegin();
            }
            int seqid = msg.c;
            try {
                if (msg.a.equals("authorize")) {
                    authorize_args args = new authorize_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    authorize_result result = new authorize_result();
                    // If the implementation throws anything other than TProtocolException, the
                    // exception propagates and no reply is written.
                    result.success = iface_.authorize(args.from, args.to);
                    // Reply type 2 echoes the request's sequence id, so the Client's id check
                    // passes.
                    oprot.writeMessageBegin(new f.a.a.m.h("authorize", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                } else {
                    // The unknown method's arguments go to k.b as type 12 so the message can be
                    // ended before the reply with error type 1, unknown method.
                    k.b(iprot, (byte) 12, Integer.MAX_VALUE);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.a + "'");
                    oprot.writeMessageBegin(new f.a.a.m.h(msg.a, (byte) 3, msg.c));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException e) {
                iprot.readMessageEnd();
                TApplicationException x2 = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new f.a.a.m.h(msg.a, (byte) 3, seqid));
                x2.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    /**
     * Wire form of the authorize arguments: from is field 1 and to is field 2, both of struct type
     * 12.
     */
    public static final class authorize_args implements Serializable {
        public static final d_2 FROM_FIELD_DESC = new d_2("from", (byte) 12, (short) 1);
        public static final d_2 TO_FIELD_DESC = new d_2("to", (byte) 12, (short) 2);
        public Device from;
        public Description to;

        public authorize_args() {
        }

        public authorize_args(Device from, Description to) {
            this.from = from;
            this.to = to;
        }

        public void write(i oprot) throws TProtocolException {
            a_2.o("authorize_args", oprot);
            // Null arguments are omitted, so the reading side leaves the matching field null.
            if (this.from != null) {
                oprot.writeFieldBegin(FROM_FIELD_DESC);
                this.from.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.to != null) {
                oprot.writeFieldBegin(TO_FIELD_DESC);
                this.to.write(oprot);
                oprot.writeFieldEnd();
            }
            // The stop marker ends the field list; read loops until it sees a field of type 0.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Fields are matched by id. A known id with the wrong type, or an unknown id, goes
                // to k.b instead of being decoded, and the field stays null.
                switch (field.b) {
                    case 1:
                        if (field.a != (byte) 12) {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                        this.from = new Device();
                        this.from.read(iprot);
                        break;
                    case 2:
                        if (field.a != (byte) 12) {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                            break;
                        }
                        this.to = new Description();
                        this.to.read(iprot);
                        break;
                    default:
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }
    }

    /**
     * Wire form of the reply; only field id 0 with struct type 12 is recognised.
     */
    public static final class authorize_result implements Serializable {
        public static final d_2 SUCCESS_FIELD_DESC = new d_2("success", (byte) 12, (short) 0);
        public AuthResult success;

        public authorize_result() {
        }

        public authorize_result(AuthResult success) {
            this.success = success;
        }

        public void write(i oprot) {
            a_2.o("authorize_result", oprot);
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        public void read(i iprot) throws TProtocolException {
            iprot.readStructBegin();
            while (true) {
                d_2 field = iprot.readFieldBegin();
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Any id other than 0, or id 0 with a non-struct type, is passed to k.b and
                // success stays null. Client then reports a missing result.
                if (field.b != 0) {
                    k.b(iprot, field.a, Integer.MAX_VALUE);
                } else if (field.a == (byte) 12) {
                    this.success = new AuthResult();
                    this.success.read(iprot);
                } else {
                    k.b(iprot, field.a, Integer.MAX_VALUE);
                }
                iprot.readFieldEnd();
            }
        }
    }

    /**
     * Contract that Processor calls into and that Client implements by sending the call remotely.
     */
    public interface Iface {
        AuthResult authorize(Device device, Description description);
    }
}
