/*
 * Carries one remote call, authDevice, as request and reply messages in both directions.
 * Client.authDevice writes a call header and an authDevice_args struct to oprot_ and flushes. It
 * then reads the reply from iprot_ into an authDevice_result, turning exception replies,
 * mismatched sequence ids and empty results into TApplicationException. Processor does the reverse
 * on the serving side: it reads the header and args, calls the wrapped Iface, and writes an
 * authDevice_result back under the request's sequence id. Both sides rely on authDevice_args and
 * authDevice_result writing and reading the same field ids and codes.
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

public class AuthDaemonExternal {

    /**
     * Contract shared by Client and by whatever object a Processor wraps, so a caller can reach
     * either through the same method.
     */
    public interface Iface {

        public ReturnAuthParameters authDevice(AuthParameters params, Device otherDevice);

    }

    /**
     * Holds the two protocols and a running sequence counter. Each call must finish reading its
     * reply before the next call writes, because the reply check compares against the current
     * seqid_.
     */
    public static class Client implements f.a.a.k, Iface {
        public Client(i iprot, i oprot) {
            this.iprot_ = iprot;
            this.oprot_ = oprot;
        }

        public i iprot_;
        public i oprot_;
        /**
         * Starts at 0 and is pre-incremented for each call, so the first call sends 1.
         */
        public int seqid_;

        public i getInputProtocol() {
            return this.iprot_;
        }

        public i getOutputProtocol() {
            return this.oprot_;
        }

        @Override
        public ReturnAuthParameters authDevice(AuthParameters params, Device otherDevice)
        {
            try {
                // message type 1 = call
                oprot_.writeMessageBegin(new f.a.a.m.h("authDevice", (byte) 1, ++seqid_));
                // The pre-increment above gives this call a fresh id, and the same value is later
                // checked against the reply header's c; for example, the third call sends and
                // expects 3.
                authDevice_args args = new authDevice_args();
                args.params = params;
                args.otherDevice = otherDevice;
                // A null argument is left out of the written struct rather than failing here.
                args.write(oprot_);
                oprot_.writeMessageEnd();
                // Flushing pushes the buffered request out before the blocking read of the reply
                // below.
                oprot_.getTransport().flush();
                f.a.a.m.h msg = iprot_.readMessageBegin();
                // message type 3 = exception
                if (msg.b == 3) {
                    // The exception body is read before readMessageEnd, so the input is left at
                    // the end of this message when the exception is thrown.
                    TApplicationException x = TApplicationException.a(iprot_);
                    iprot_.readMessageEnd();
                    throw x;
                }
                // A reply whose c differs from seqid_ is rejected with code 4 without its body
                // being read.
                if (msg.c != seqid_) {
                    throw new TApplicationException(4, "authDevice failed: out of sequence response");
                }
                authDevice_result result = new authDevice_result();
                result.read(iprot_);
                iprot_.readMessageEnd();
                // A reply with no id-0 struct field leaves success null and ends in code 5 below.
                if (result.success != null) {
                    return result.success;
                }
                throw new TApplicationException(5, "authDevice failed: unknown result");
            } catch (Throwable thrown) {
                // Every throwable, checked or not, including the TApplicationException instances
                // built above, leaves through sneakyThrow unchanged.
                throw sneakyThrow(thrown);
            }
        }

        // Lets checked exceptions pass through the Iface signature, which declares none.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable is rethrown as is. The
            // RuntimeException return type only lets callers write throw sneakyThrow(...).
            throw (T) thrown;
        }

        /**
         * Builds Clients; the one-argument form uses a single protocol object for both input and
         * output.
         */
        public static class Factory implements l<Client> {
            public Factory() {
            }

            public Client getClient(i prot) {
                return new Client(prot, prot);
            }

            public Client getClient(i iprot, i oprot) {
                return new Client(iprot, oprot);
            }
        }

    }

    /**
     * Serves calls for the wrapped iface_, one message per process call, and answers with the
     * request's sequence id so that the Client's check passes.
     */
    public static class Processor<I extends Iface> implements h {
        public Iface iface_;

        public Processor(Iface iface) {
            this.iface_ = iface;
        }

        @Override
        public boolean process(i iprot, i oprot)
        {
            // Passing null makes the three-argument form read the header itself.
            return process(iprot, oprot, null);
        }

        /**
         * A caller that has already read the header passes it as message; otherwise message must
         * be null so the header is read here.
         */
        public boolean process(i iprot, i oprot, f.a.a.m.h message)
        {
            if (message == null)
                message = iprot.readMessageBegin();

            // Taken before the try so the error reply in the catch can reuse it.
            int seqid = message.c;
            try
            {
                if (message.a.equals("authDevice"))
                {
                    authDevice_args args = new authDevice_args();
                    args.read(iprot);
                    iprot.readMessageEnd();
                    authDevice_result result = new authDevice_result();
                    // Exceptions from the handler other than TProtocolException are not caught in
                    // this method, so they leave process with no reply written.
                    result.success = iface_.authDevice(args.params, args.otherDevice);
                    // message type 2 = reply
                    oprot.writeMessageBegin(new f.a.a.m.h("authDevice", (byte) 2, seqid));
                    result.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                else
                {
                    // skip the unknown call's struct, then answer with an unknown-method error
                    k.b(iprot, (byte) 12, Integer.MAX_VALUE);
                    iprot.readMessageEnd();
                    // Any name other than authDevice takes this branch; it is answered with code 1
                    // under the caller's name and sequence id, and process still returns true.
                    TApplicationException x = new TApplicationException(1, "Invalid method name: '" + message.a + "'");
                    oprot.writeMessageBegin(new f.a.a.m.h(message.a, (byte) 3, message.c));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                }
                return true;
            } catch (TProtocolException e) {
                // The input message is ended before the code-7 error reply is written. The false
                // return tells the caller that this message failed.
                iprot.readMessageEnd();
                // 7 = protocol error
                TApplicationException axe = new TApplicationException(7, e.getMessage());
                oprot.writeMessageBegin(new f.a.a.m.h(message.a, (byte) 3, seqid));
                axe.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
                return false;
            }
        }
    }

    @SuppressWarnings("serial")
    public static final class authDevice_args implements Serializable {

        public AuthParameters params;
        public Device otherDevice;

        /**
         * These descriptors fix the wire ids 1 and 2, both with code 12, and read's case labels
         * must match them.
         */
        public static final d_2 PARAMS_FIELD_DESC = new d_2("params", (byte) 12, (short) 1);
        public static final d_2 OTHER_DEVICE_FIELD_DESC = new d_2("otherDevice", (byte) 12, (short) 2);

        public authDevice_args() {
        }

        public authDevice_args(AuthParameters params, Device otherDevice) {
            this();
            this.params = params;
            this.otherDevice = otherDevice;
        }

        public void write(i oprot) throws TProtocolException {
            // Only non-null fields are written, followed by the stop marker, so a receiver sees an
            // absent argument as a missing field.
            a_2.o("authDevice_args", oprot);
            if (this.params != null) {
                oprot.writeFieldBegin(PARAMS_FIELD_DESC);
                this.params.write(oprot);
                oprot.writeFieldEnd();
            }
            if (this.otherDevice != null) {
                oprot.writeFieldBegin(OTHER_DEVICE_FIELD_DESC);
                this.otherDevice.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        public void read(i iprot) throws TProtocolException
        {
            d_2 field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                // field type 0 = stop
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // field.b selects the slot, and field.a must be 12 for the field to be parsed;
                // otherwise the field is handed to k.b. Fields missing from the stream stay null.
                switch (field.b)
                {
                    case 1:
                        // field type 12 = struct
                        if (field.a == 12) {
                            // A fresh object is built for each occurrence, so if id 1 appears
                            // twice, only the last one read is kept.
                            params = new AuthParameters();
                            params.read(iprot);
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        break;
                    case 2:
                        if (field.a == 12) {
                            otherDevice = new Device();
                            otherDevice.read(iprot);
                        } else {
                            k.b(iprot, field.a, Integer.MAX_VALUE);
                        }
                        break;
                    default:
                        // Ids other than 1 and 2 are handed to k.b, so extra fields do not end the
                        // loop.
                        k.b(iprot, field.a, Integer.MAX_VALUE);
                        break;
                }
                iprot.readFieldEnd();
            }
        }

    }

    @SuppressWarnings("serial")
    public static final class authDevice_result implements Serializable {

        public ReturnAuthParameters success;

        /**
         * The result travels under id 0, which is the id read checks for.
         */
        public static final d_2 SUCCESS_FIELD_DESC = new d_2("success", (byte) 12, (short) 0);

        public authDevice_result() {
        }

        public authDevice_result(ReturnAuthParameters success) {
            this();
            this.success = success;
        }

        public void write(i oprot) throws TProtocolException {
            a_2.o("authDevice_result", oprot);
            // A null success writes an empty struct, which the Client reports as an unknown result
            // with code 5.
            if (this.success != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD_DESC);
                this.success.write(oprot);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

        public void read(i iprot) throws TProtocolException
        {
            d_2 field;
            iprot.readStructBegin();
            while (true)
            {
                field = iprot.readFieldBegin();
                // field type 0 = stop
                if (field.a == 0) {
                    iprot.readStructEnd();
                    return;
                }
                // Only id 0 with code 12 fills success; anything else goes to k.b and leaves
                // success as it was.
                if (field.b != 0) {
                    k.b(iprot, field.a, Integer.MAX_VALUE);
                } else if (field.a == 12) {
                    success = new ReturnAuthParameters();
                    success.read(iprot);
                } else {
                    k.b(iprot, field.a, Integer.MAX_VALUE);
                }
                iprot.readFieldEnd();
            }
        }

    }


}
