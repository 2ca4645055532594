/*
 * Names card track data formats and maps each one to the string used for the Converge gateway, or
 * to null where a format has none.
 */
package com.fenterio.commerce;

/**
 * A convenience enum with helpers for track data format names
 */
public enum ECLTrackDataFormat {
    /**
     * UNSPECIFIED, INGENICO_RBA_TRACK_GENERIC and APPLE_TTP carry null, so callers of
     * getConvergeGatewayString must handle a null result.
     */
    UNSPECIFIED(null),
    ROAM_MSD("ROAM_GENERIC_TDES_MSR"),
    ROAM_EMV("ROAM_GENERIC_TDES_EMV"),
    ROAM_EMV_V2("ROAM_GENERIC_TDES_EMV_V2"),
    ROAM_MSD_CONTACTLESS("ROAM_GENERIC_TDES_MSR_CONTACTLESS"),
    INGENICO_RBA_TRACK_GENERIC(null),
    INGENICO_ON_GUARD_SDE("ONGUARD_SDE_V1"),
    INGENICO_ON_GUARD_FPE("ONGUARD_FPE_V1"),
    APPLE_TTP(null),
    ;

    private final String convergeGatewayString;

    ECLTrackDataFormat(String convergeGatewayString) {
        this.convergeGatewayString = convergeGatewayString;
    }

    public String getConvergeGatewayString() {
        return convergeGatewayString;
    }
}
