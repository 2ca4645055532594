/*
 * Holds an encrypted payload, its key serial number and a device format, written to JSON under the
 * annotated names with null fields left out. CardLookupTransaction uses it for both card track
 * data and the PIN block. Each setter returns this for chaining.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/* package */ @JsonInclude(JsonInclude.Include.NON_NULL)
class EncryptedTrackData {
    @JsonProperty("deviceFormat")
    private UnifiedGatewayEnumDeviceFormat deviceFormat;
    @JsonProperty("encryptedData")
    private String encryptedData;
    @JsonProperty("keySerialNumber")
    private String keySerialNumber;

    EncryptedTrackData setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
        return this;
    }

    EncryptedTrackData setKeySerialNumber(String keySerialNumber) {
        this.keySerialNumber = keySerialNumber;
        return this;
    }

    EncryptedTrackData setDeviceFormat(UnifiedGatewayEnumDeviceFormat deviceFormat) {
        this.deviceFormat = deviceFormat;
        return this;
    }
}
