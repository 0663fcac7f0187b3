/*
 * Carries the enroll command's arguments, read from the parsed invoke payload through the getters
 * and setters (@InvokeArg). mdmUrl, edrUrl and token start as empty strings. deviceName has no
 * initial value, so it is null unless the payload sets it, and it is passed to the agent as is.
 */
package de.telvara.edr;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class EnrollArgs {
    private String mdmUrl = "";
    private String edrUrl = "";
    private String token = "";
    private String deviceName;

    public final String getMdmUrl() {
        return mdmUrl;
    }

    public final void setMdmUrl(String mdmUrl) {
        this.mdmUrl = mdmUrl;
    }

    public final String getEdrUrl() {
        return edrUrl;
    }

    public final void setEdrUrl(String edrUrl) {
        this.edrUrl = edrUrl;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
