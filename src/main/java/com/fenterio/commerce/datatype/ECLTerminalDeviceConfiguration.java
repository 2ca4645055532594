/*
 * Immutable pair of terminal device type and CAT level indicator, built by Jackson through the
 * annotated constructor or directly in code.
 */
package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ECLTerminalDeviceConfiguration implements Serializable {
    private ECLTerminalDeviceType deviceType = ECLTerminalDeviceType.UNSET;
    private ECLCatLevelIndicator catLevelIndicator = ECLCatLevelIndicator.UNSET;

    /**
     * Null arguments keep the UNSET defaults, so neither getter ever returns null; for example a
     * JSON object without deviceType yields UNSET.
     */
    @JsonCreator(mode= JsonCreator.Mode.PROPERTIES)
    public ECLTerminalDeviceConfiguration(@JsonProperty("deviceType") ECLTerminalDeviceType newDeviceType,
                                          @JsonProperty("catLevelIndicator") ECLCatLevelIndicator newCATLevel) {

        if (newDeviceType != null) {
            deviceType = newDeviceType;
        }
        if (newCATLevel != null) {
            catLevelIndicator = newCATLevel;
        }
    }

    public ECLTerminalDeviceType getDeviceType() {
        return this.deviceType;
    }

    public ECLCatLevelIndicator getCatLevelIndicator() {
        return this.catLevelIndicator;
    }
}
