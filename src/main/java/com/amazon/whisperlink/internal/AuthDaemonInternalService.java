/*
 * Offers token operations as a system service open only at local access: issuing tokens, checking
 * them, revoking them and listing current authorization levels. Every method passes its arguments
 * straight to the shared AuthenticationData. The two token-issuing methods first work out the
 * caller's application id from the transport of the current request, so that id never comes from
 * the arguments. The description is set statically with only a sid and LOCAL access.
 * createProcessor wraps this instance so the platform can send interface calls to these methods.
 */
package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.core.platform.DefaultSystemService;
import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.AuthResult;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import f.a.a.h;
import f.a.a.o.e_2;

import java.util.Map;

/**
 * Provide service "amzn.auth.in"
 */
public class AuthDaemonInternalService extends DefaultSystemService implements AuthDaemonInternal.Iface{
    /**
     * Only sid and accessLevel are set in the static block, so its other fields keep the defaults
     * of a new Description.
     */
    public static final Description SERVICE_DESCRIPTION = new Description();
    /**
     * Set by the constructor; every interface method delegates to it, so its state is what this
     * service reports.
     */
    public AuthenticationData authData;

    static {
        SERVICE_DESCRIPTION.sid = "amzn.auth.in";
        SERVICE_DESCRIPTION.accessLevel = AccessLevel.LOCAL.getValue();
    }

    /**
     * Constructor.
     *
     * @param authData Refer to {@link AuthenticationData}.
     */
    public AuthDaemonInternalService(AuthenticationData authData) {
        this.authData = authData;
    }

    // Returns the peer app id for WhisperLink transports, the platform app id for internal or
    // missing transports, and null for any other transport.
    private String getApplicationId() {
        String applicationId = null;
        e_2 currentTransport = WPServer.getCurrentTransport();

        // For a null transport this instanceof test is false, so null falls through to the next
        // branch and gets the platform's app id rather than null.
        if (currentTransport instanceof TWhisperLinkTransport) {
            applicationId = ((TWhisperLinkTransport) currentTransport).getPeerAppId();
        } else if (currentTransport instanceof TWpObjectCacheTransport || currentTransport == null) {
            return PlatformCoreManager.getPlatform().getAppId();
        }
        return applicationId;
    }

    /* (non-Javadoc)
     * @see com.amazon.whisperlink.service.AuthDaemonInternal.Iface#checkToken(com.amazon.whisperlink.service.AuthToken, java.lang.String, java.lang.String, int)
     */
    @Override
    public AuthResult checkToken(AuthToken authToken, String tokenId, String serviceId, int accessLevel) {
        // All four arguments pass through unchanged; how the token id, service id and access level
        // are matched is decided by AuthenticationData.
        return this.authData.checkToken(authToken, tokenId, serviceId, accessLevel);
    }

    /* (non-Javadoc)
     * @see com.amazon.whisperlink.service.AuthDaemonInternal.Iface#getCurrentAuths()
     */
    @Override
    public Map<String, Integer> getCurrentAuths() {
        // The interface calls these current auths; the map comes from AuthenticationData's current
        // levels, with Integer levels keyed by String.
        return this.authData.getCurrentLevels();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.whisperlink.service.AuthDaemonInternal.Iface#getToken(com.amazon.whisperlink.service.Description,
     * com.amazon.whisperlink.service.Device, boolean)
     */
    @Override
    public AuthToken getToken(Description description, Device requestingDevice,
                             boolean keyDistribution) {
        // The app id is taken from the transport of the current request, not from any argument,
        // and is null when the request came over a transport that getApplicationId does not
        // recognize.
        AuthToken authToken = this.authData.getTokenForDevice(description, requestingDevice,
                keyDistribution, getApplicationId());
        return authToken;
    }

    @Override
    public AuthToken getTokenForInternalRoute(Description description) {
        // Uses the same transport-based app id as getToken, but passes no requesting device and no
        // key-distribution flag.
        AuthToken authToken = this.authData.getTokenForInternalRoute(description, getApplicationId());
        return authToken;
    }


    /* (non-Javadoc)
     * @see com.amazon.whisperlink.service.AuthDaemonInternal.Iface#revokeToken(java.lang.String)
     */
    @Override
    public boolean revokeToken(String tokenId) {
        // The boolean result is AuthenticationData's answer for this token id.
        return this.authData.revokeToken(tokenId);
    }

    /* (non-Javadoc)
     * @see com.amazon.whisperlink.core.platform.DefaultSystemService#getSystemServiceDescription()
     */
    @Override
    public Description getSystemServiceDescription() {
        return SERVICE_DESCRIPTION;
    }

    /* (non-Javadoc)
     * @see com.amazon.whisperlink.core.platform.DefaultSystemService#createProcessor()
     */
    @Override
    public h createProcessor() {
        // The processor is built around this instance, and getProcessorImpl returns the same
        // object.
        return new AuthDaemonInternal.Processor<AuthDaemonInternalService>(this);
    }

    /* (non-Javadoc)
     * @see com.amazon.whisperlink.core.platform.DefaultSystemService#getProcessorImpl()
     */
    @Override
    public Object getProcessorImpl() {
        return this;
    }
}
