package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Describes the build of the terminal app running on the PINpad.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
public class ECLCpiTerminalBuildInfo {

    // The version of the terminal app, or null when not known.
    private final String appVersion;

    private ECLCpiTerminalBuildInfo(Builder builder) {
        this.appVersion = builder.appVersion;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    /**
     * Builder class for the ECLCpiTerminalBuildInfo object.
     */
    public static class Builder {
        private String appVersion;

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public ECLCpiTerminalBuildInfo build() {
            return new ECLCpiTerminalBuildInfo(this);
        }
    }
}
