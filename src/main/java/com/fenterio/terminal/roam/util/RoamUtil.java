package com.fenterio.terminal.roam.util;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

public abstract class RoamUtil {
    /**
     * Substrings marking a Moby/5500 production unit. They are matched anywhere in the upper-cased
     * serial and checked before the development markers.
     */
    private static final String[] prodSerialMarkers = new String[] {"T5N506-10011C", "T5N506-10011D"};
    private static final String[] devSerialMarkers = new String[] {"T5N506-10006A", "T5N506-10006B", "T5N506-10006C", "T5N506-10006D"};
    /**
     * Substrings marking an RP457c CL2 unit. They are compared case-insensitively by lower-casing
     * both sides.
     */
    private static final String[] rp457cSerialMarkers = new String[] {"01T8802C", "02T8805A"};

    private final static CommerceLogger LOGGER = CommerceLogger.getLogger(RoamUtil.class);

    /**
     * Used to determine if a provided product serial number from the Moby/5500 belongs to a production unit
     * or a development unit.
     */
    public enum DeviceEnvironment {
        PROD,
        DEV,
        UNKNOWN
    }

    /**
     * Used to determine the RP457C device type - CL1 or CL2.
     */
    public enum RP457cDeviceType {
        CL1,
        CL2
    }

    /**
     * Used to determine the RM5500 (sometimes called moby/5500) device type - CL1 or CL3.
     */
    public enum Moby5500DeviceType {
        CL1,
        CL3
    }

    /**
     * This method compares the provided serial number to those associated with production/consumer units.
     *
     * @param productSerialNumber the product serial number reported by the device
     * @return The device environment that the provided serial number belongs to
     **/
    public static DeviceEnvironment getDeviceEnvironmentFromProductSerialNumber(final String productSerialNumber) {
        // A null serial gives UNKNOWN. Matching is by containment, so a serial with extra text
        // around a marker still matches.
        if (productSerialNumber != null) {
            String productSerialUppercase = productSerialNumber.toUpperCase();
            // Compare against known production unit serial numbers
            for (final String prod : prodSerialMarkers) {
                if (productSerialUppercase.contains(prod)) {
                    return DeviceEnvironment.PROD;
                }
            }

            // Compare against known development unit serial numbers
            for (final String dev : devSerialMarkers) {
                if (productSerialUppercase.contains(dev)) {
                    return DeviceEnvironment.DEV;
                }
            }
        }

        // If this routine reaches this point, it could not determine the
        // serial number was either production or development
        return DeviceEnvironment.UNKNOWN;
    }

    /**
     * Used to determine if the provided serial number and firmware version belongs to
     * a CL1 or CL3 moby/5500 device.
     * @param productSerialNumber product serial number reported by device
     * @param firmwareVersion firmware version reported by device
     * @return device type
     */
    public static Moby5500DeviceType getMoby5500DeviceType(String productSerialNumber, String firmwareVersion) {
        if (productSerialNumber != null) {
            String productSerialUppercase = productSerialNumber.toUpperCase();

            // The serial prefix decides first: T5N5 gives CL1 and T5N6 gives CL3. The firmware
            // version is consulted only when neither prefix matches, including when the serial is
            // null.
            if (productSerialUppercase.startsWith("T5N5")) {
                return Moby5500DeviceType.CL1;
            }

            if (productSerialUppercase.startsWith("T5N6")) {
                return Moby5500DeviceType.CL3;
            }
        }

        // If this routine reaches this point, it could not determine
        // serial number zone, so it will look at the firmware number
        LOGGER.info("using firmwareVersion {} to determine Moby/5500 device type", firmwareVersion);
        try {
            // A null firmware version, or one shorter than 7 characters, throws here. The
            // exception is caught, and the result is CL1.
            String firmwareString = firmwareVersion.substring(0, 7);

            // The first seven characters are compared as text, ignoring case. For example,
            // "0216.03" or "0300.00" gives CL3, and "0215.99" stays CL1. This matches numeric
            // order only when versions use the same zero-padded width.
            if (firmwareString.compareToIgnoreCase("0216.02") >= 0) {
                return Moby5500DeviceType.CL3;
            }
        } catch (Exception e) {
            // Missing or too short firmware version: fall through to the default
        }

        // Return the default
        return Moby5500DeviceType.CL1;
    }

    /**
     * Used to determine if a provided product serial number from the RP457c belongs to
     * a CL1 or CL2 device.
     *
     * @param productSerialNumber the product serial number reported by the device
     * @return The device type for the provided serial number
     **/
    public static RP457cDeviceType getRp457cDeviceTypeFromProductSerialNumber(final String productSerialNumber) {
        if (productSerialNumber != null) {
            String productSerialLowercase = productSerialNumber.toLowerCase();

            // Check to see if serial number matches CL2 serial numbers
            for (final String cl2Serial : rp457cSerialMarkers) {
                // Any serial without a CL2 marker, including null, falls back to CL1.
                if (productSerialLowercase.contains(cl2Serial.toLowerCase())) {
                    return RP457cDeviceType.CL2;
                }
            }
        }

        // If this routine reaches this point, it could not determine the
        // serial number was CL1 or CL2 so return default of CL1
        return RP457cDeviceType.CL1;
    }
}
