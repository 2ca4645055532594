package com.fenterio.commerce.datatype;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;

@SupportedSince(Version = "4.0.0")
public enum ECLConnectionType {

	/**
     * USB connection type.
     */
    USB,
    
    /**
     * Bluetooth connection type.
     */
    BT,
    
    /** 
     * TCP/IP connection type.
     */
    IP,
    
    /**
     * A connection is managed by Peripheral service on Payment Engine.
     */
    PERIPHERAL,

    /**
     * Audio connection type.
     */
    AUDIO;

    /**
     * Returns the ECLConnectionType enumeration that matches the provided string value.
     * (It does a case-insensitive search.)
     *
     * @param local The string value to compare with the enumerations.
     *
     * @return A ECLConnectionType enumeration value that matches the provided string.
     *         Returns null if no enumeration is a match.
     */
    public static ECLConnectionType getConnectionTypeFromString(String local) {
        // Returns null rather than throwing, both for a null argument and for a name that matches
        // no constant. For example "ip" gives IP and "wifi" gives null.
        ECLConnectionType connectionType = null;
        try {
            connectionType = ECLConnectionType.valueOf(local.toUpperCase());
        } catch(Exception e) {
            // NOP
        }
        return connectionType;
    }

    /**
     * Provides an instance of {@link EnumSet} preloaded with all possible values of this enumeration.
     *
     * @return a fully loaded instance of {@link EnumSet} of this enumeration
     */
	public static EnumSet<ECLConnectionType> enumSetForAll() {
		// A new set is built on each call, so callers may change it without affecting others.
		return EnumSet.allOf(ECLConnectionType.class);
	}
}
