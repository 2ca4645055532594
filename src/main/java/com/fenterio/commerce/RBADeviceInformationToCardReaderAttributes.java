/*
 * Converts the device information a reader reports into a newly built card reader attributes
 * object for the SDK, one object per call with nothing cached between calls. convert copies the
 * descriptive fields and counters one by one, builds the option set itself, and hands the reported
 * input modes to toEntryModes for translation.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;

import java.util.EnumSet;

/**
 * Turns the device information an Ingenico reader reports into the SDK's card reader attributes:
 * names, versions and counters by their like-named fields, the enabled input modes as entry modes,
 * signature capture as the SIGNATURE option, and GRATUITY, which the driver's gratuity flow runs on the reader.
 */
final class RBADeviceInformationToCardReaderAttributes {
    /**
     * Only the static convert is offered, so the class is never instantiated.
     */
    private RBADeviceInformationToCardReaderAttributes() {
    }

    /**
     * info must not be null: its getters are called at once, so a null argument fails with a
     * NullPointerException. The options always hold GRATUITY, and SIGNATURE is added only when
     * signature capture is reported, so a reader without signature capture yields {GRATUITY} and
     * one with it yields {GRATUITY, SIGNATURE}.
     */
    static ECLCardReaderAttributes convert(IngenicoDeviceInformation info) {
        ECLCardReaderAttributes attributes = new ECLCardReaderAttributes()
                .setModel(info.getDeviceModel())
                .setName(info.getDeviceName())
                .setManufacturer("Ingenico")
                .setSerialNumber(info.getSerialNumber())
                .setSdkVersion(info.getRbaSdkVersion())
                .setOsVersion(info.getOsVersion())
                .setEntryModes(toEntryModes(info.getEnabledCardReaderInputModes()));
        // EnumSet.of returns a mutable set, which is why SIGNATURE can be added to it afterwards.
        EnumSet<ECLCardReaderOption> options = EnumSet.of(ECLCardReaderOption.GRATUITY);
        if (info.isSignatureCaptureSupported()) {
            options.add(ECLCardReaderOption.SIGNATURE);
        }
        attributes.setOptions(options);
        attributes.setManufactureDate(info.getManufactureDate());
        attributes.setPaymentAppName(info.getPaymentAppName());
        attributes.setPaymentAppVersion(info.getPaymentAppVersion());
        attributes.setSecurityModuleVersion(info.getSecurityModuleVersion());
        attributes.setPciVersion(info.getPciVersion());
        attributes.setFenterioConfigVersion(info.getFenterioConfigVersion());
        attributes.setCountMsrSwipes(info.getCountMsrSwipes());
        attributes.setCountSignatures(info.getCountSignatures());
        attributes.setCountReboots(info.getCountReboots());
        attributes.setEmvKernelVersion(info.getEmvKernelVersion());
        return attributes;
    }

    /**
     * Each reported mode adds at most one entry type, and a mode with no case in the switch adds
     * nothing. Because both sides are sets, the result holds no duplicates. For example, {SWIPE,
     * CHIP_CONTACT} becomes {SWIPE, EMV_CONTACT}.
     */
    private static EnumSet<ECLCardEntryType> toEntryModes(EnumSet<IngenicoCardReaderMode> modes) {
        EnumSet<ECLCardEntryType> entryModes = EnumSet.noneOf(ECLCardEntryType.class);
        // A null mode set counts as no enabled modes rather than an error, so setEntryModes always
        // receives a non-null, possibly empty set.
        if (modes == null) {
            return entryModes;
        }
        for (IngenicoCardReaderMode mode : modes) {
            switch (mode) {
                case SWIPE: entryModes.add(ECLCardEntryType.SWIPE); break;
                case MANUAL_ENTRY: entryModes.add(ECLCardEntryType.MANUALLY_ENTERED); break;
                case MOBILE: entryModes.add(ECLCardEntryType.MOBILE); break;
                case MSD_PROXIMITY: entryModes.add(ECLCardEntryType.MSD_PROXIMITY); break;
                case CHIP_PROXIMITY: entryModes.add(ECLCardEntryType.EMV_PROXIMITY); break;
                case CHIP_CONTACT: entryModes.add(ECLCardEntryType.EMV_CONTACT); break;
            }
        }
        return entryModes;
    }
}
