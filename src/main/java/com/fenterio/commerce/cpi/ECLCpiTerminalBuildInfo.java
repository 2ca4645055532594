package com.fenterio.commerce.cpi;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * Describes the build of the terminal app running on the PINpad.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
public class ECLCpiTerminalBuildInfo {

    private ECLCpiTerminalBuildInfo(Builder builder) {
    }

    /**
     * Builder class for the ECLCpiTerminalBuildInfo object.
     */
    public static class Builder {
        public ECLCpiTerminalBuildInfo build() {
            return new ECLCpiTerminalBuildInfo(this);
        }
    }
}
