/*
 * Holds one enrollment's identifiers, server addresses and secret as immutable fields.
 */
package unnamed;

/**
 * The credentials that enrollment stored.
 */
public final class EnrollmentInfo {
    public final String deviceId;
    public final String deviceName;
    public final String mdmUrl;
    public final String edrUrl;
    public final String tenantId;
    /**
     * Unlike the other fields it is private and read only through agentSecret. tenantId and
     * deviceName may be null when loadCredentials found them absent.
     */
    private final String secret;

    public EnrollmentInfo(String deviceId, String secret, String mdmUrl, String edrUrl, String tenantId, String deviceName) {
        this.deviceId = deviceId;
        this.secret = secret;
        this.mdmUrl = mdmUrl;
        this.edrUrl = edrUrl;
        this.tenantId = tenantId;
        this.deviceName = deviceName;
    }

    public String agentSecret() {
        return secret;
    }
}
