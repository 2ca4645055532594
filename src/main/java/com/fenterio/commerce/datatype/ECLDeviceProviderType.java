/*
 * Lists device providers, each bound at construction to the set of device kinds it can act as and
 * the set of connection kinds it can use. Callers check a device type or connection type against
 * these sets through the two getters. A provider can be resolved from text with a case-insensitive
 * lookup that yields null on no match. The getters return the stored sets themselves, not copies.
 */
package com.fenterio.commerce.datatype;

import java.util.EnumSet;

public enum ECLDeviceProviderType {

    INGENICO_RBA_UPP(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.USB,
                       ECLConnectionType.BT,
                       ECLConnectionType.IP)),

    INGENICO_AX_LINK(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.IP)),

    ROAM_RUA(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.AUDIO,
                       ECLConnectionType.BT,
                       ECLConnectionType.USB)),

    MAGTEK(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.AUDIO, ECLConnectionType.BT)),

    STAR(
            EnumSet.of(ECLDeviceType.PRINTER),
            EnumSet.of(ECLConnectionType.USB, ECLConnectionType.BT)),

    EPSON(
            EnumSet.of(ECLDeviceType.PRINTER),
            EnumSet.of(ECLConnectionType.USB)),

    RDM(EnumSet.of(ECLDeviceType.CHECK_READER),
        EnumSet.of(ECLConnectionType.USB)),

    OPAYO_CARD_READER(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.BT)),

    /**
     * Only provider with two device kinds: one constant covers both card reading and printing over
     * the PERIPHERAL connection.
     */
    CASTLES_CARD_READER(
            EnumSet.of(ECLDeviceType.CARD_READER, ECLDeviceType.PRINTER),
            EnumSet.of(ECLConnectionType.PERIPHERAL)),

    PAX_CARD_READER(
            EnumSet.of(ECLDeviceType.CARD_READER),
            EnumSet.of(ECLConnectionType.PERIPHERAL)),

    PAX_PRINTER(
            EnumSet.of(ECLDeviceType.PRINTER),
            EnumSet.of(ECLConnectionType.PERIPHERAL));

    private ECLDeviceProviderType(EnumSet<ECLDeviceType> supportedDeviceTypes,
                                  EnumSet<ECLConnectionType> supportedConnectionTypes) {
        this.supportedDeviceTypes = supportedDeviceTypes;
        this.supportedConnectionTypes = supportedConnectionTypes ;
    }

    public EnumSet<ECLDeviceType> getSupportedDeviceTypes() {
        return supportedDeviceTypes;
    }

    public EnumSet<ECLConnectionType> getSupportedConnectionTypes() {
        return supportedConnectionTypes;
    }

    /**
     * Returns the ECLDeviceProviderType enumeration that matches the provided string value.
     * (It does a case-insensitive search.)
     *
     * @param local The string value to compare with the enumerations.
     *
     * @return An ECLDeviceProviderType enumeration value that matches the provided string.
     *         Returns null if no enumeration is a match.
     */
    public static ECLDeviceProviderType getDeviceProviderTypeFromString(String local) {
        // Null stays the result when the name does not match. It is also the result when local is
        // null, because the NullPointerException from toUpperCase is caught as well.
        ECLDeviceProviderType deviceProviderType = null;
        try {
            // Upper-casing gives the case-insensitive match, e.g. "pax_printer" becomes
            // PAX_PRINTER; toUpperCase uses the default locale.
            deviceProviderType = ECLDeviceProviderType.valueOf(local.toUpperCase());
        } catch (Exception e) {
            // NOP
        }
        return deviceProviderType;
    }

    /**
     * Both sets are assigned only in the constructor and never reassigned, though not declared
     * final.
     */
    private EnumSet<ECLDeviceType> supportedDeviceTypes;
    private EnumSet<ECLConnectionType> supportedConnectionTypes;
}
