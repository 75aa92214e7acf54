/*
 * Authorizes a remote device on request as a system service. authDevice turns away calls that
 * arrive over the in-process object cache transport and otherwise passes the parameters, client
 * device and current transport to the shared AuthenticationData, with no wait. The static block
 * fills the service description once at class load, and the platform uses
 * getSystemServiceDescription and createProcessor to register this instance and send calls to it.
 * Any exception, checked ones included, leaves authDevice unwrapped through sneakyThrow.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonExternal;
import com.amazon.whisperlink.service.AuthParameters;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.ReturnAuthParameters;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import f.a.a.h;
import f.a.a.o.e_2;

import org.apache.thrift.TException;

/**
 * Provide service "amzn.auth.ex"
 *
 */
public class AuthDaemonExternalService extends DefaultSystemService implements AuthDaemonExternal.Iface  {
    /**
     * Shared by every instance and filled only by the static initializer below, so code that reads
     * it after class loading sees the sid, access level, security, flags and versions.
     */
    public static final Description SERVICE_DESCRIPTION = new Description();
    /**
     * Set by the constructor; authDevice delegates to it.
     */
    public AuthenticationData authData;

    // Wait time in milliseconds passed to authorize; zero means no waiting.
    public static final long WAIT_TIME = 0L;

    /**
     * Constructor.
     *
     * @param authData Refer to {@link AuthenticationData}.
     */
    public AuthDaemonExternalService(AuthenticationData authData) {
        this.authData = authData;
    }

    @Override
    public ReturnAuthParameters authDevice(AuthParameters authParameters, Device client) {
        try {
            // The transport of the request being handled, used both for the internal-call check
            // and as the transport argument to authorize.
            e_2 currentTransport = WPServer.getCurrentTransport();

            if (currentTransport instanceof TWpObjectCacheTransport) {
                // Authorization should never be done internally even if called by some internal process.
                throw new TException("Should not be calling authorizeDevice internally!");
            }

            // A null transport is not an instance of the object cache type, so it passes the check
            // and reaches authorize as null; a transport of any other type fails the cast with
            // ClassCastException, which the catch rethrows.
            return authData.authorize(authParameters, client, WAIT_TIME,
                    (TWhisperLinkTransport) currentTransport);
        } catch (Throwable thrown) {
            // The TException above and any failure from authorize reach the caller as their
            // original type rather than wrapped in another exception.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * @return Service Description.
     */
    public Description getSystemServiceDescription() {
        return SERVICE_DESCRIPTION;
    }

    /**
     * @return Service processor.
     */
    public h createProcessor() {
        return new AuthDaemonExternal.Processor<AuthDaemonExternalService>(this);
    }

    /**
     * @return Object that is being processed by this service.
     */
    public Object getProcessorImpl() {
        return this;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }


    /**
     * Static initializer.
     */
    static {
        // The service is open at every access level but asks for external encryption and device
        // connection info; the version and the minimum supported version are both 5.
        SERVICE_DESCRIPTION.sid = "amzn.auth.ex";
        SERVICE_DESCRIPTION.accessLevel = AccessLevel.ALL.getValue();
        SERVICE_DESCRIPTION.security = Security.EXTERNAL_ENCRYPTION.getValue();
        SERVICE_DESCRIPTION.flags = Flags.REQUIRE_DEVICE_CONN_INFO.getValue();
        SERVICE_DESCRIPTION.setVersion((short) 5);
        SERVICE_DESCRIPTION.setMinSupportedVersion((short) 5);
    }
}
