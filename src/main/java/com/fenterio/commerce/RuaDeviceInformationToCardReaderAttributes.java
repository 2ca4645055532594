/*
 * Builds card reader attributes from the RUA device information in one static call. Five
 * capability flags become the entry-mode set and one flag becomes the option set. The name, model,
 * versions, pairing capability and the other descriptive values are passed to the attribute
 * setters as the device information reports them.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.dto.RuaDeviceInformation;

import java.util.EnumSet;

/**
 * Converts what the RUA wrapper knows of the connected reader to card reader attributes; null
 * stays null (no reader information yet).
 */
class RuaDeviceInformationToCardReaderAttributes {

	public static ECLCardReaderAttributes convert(RuaDeviceInformation deviceInformation) {
		if (deviceInformation == null) {
			return null;
		}

		// Each supported capability adds one entry type. A reader that supports none still gets an
		// empty set, never null. For example, support for contact and contactless EMV only gives
		// {EMV_CONTACT, EMV_PROXIMITY}.
		EnumSet<ECLCardEntryType> entryModes = EnumSet.noneOf(ECLCardEntryType.class);
		if (deviceInformation.supportsMagStripeContact()) {
			entryModes.add(ECLCardEntryType.SWIPE);
		}
		if (deviceInformation.supportsMagStripeContactless()) {
			entryModes.add(ECLCardEntryType.MSD_PROXIMITY);
		}
		if (deviceInformation.supportsEmvContact()) {
			entryModes.add(ECLCardEntryType.EMV_CONTACT);
		}
		if (deviceInformation.supportsEmvContactless()) {
			entryModes.add(ECLCardEntryType.EMV_PROXIMITY);
		}
		if (deviceInformation.supportsManualEntry()) {
			entryModes.add(ECLCardEntryType.MANUALLY_ENTERED);
		}

		// Signature capture is the only option derived here, so options is either empty or
		// {SIGNATURE}.
		EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);
		if (deviceInformation.isSignatureCaptureSupported()) {
			options.add(ECLCardReaderOption.SIGNATURE);
		}

		ECLCardReaderAttributes attributes = new ECLCardReaderAttributes()
				.setName(deviceInformation.getDeviceName())
				.setModel(deviceInformation.getDeviceModel())
				.setSerialNumber(deviceInformation.getSerialNumber())
				.setOsVersion(deviceInformation.getOsVersion())
				.setSdkVersion(deviceInformation.getRuaSdkVersion())
				.setCapableOfPairing(deviceInformation.isCapableOfPairing())
				.setEntryModes(entryModes)
				.setOptions(options);
		// These six values are set by separate calls after the chained ones, and each is passed
		// through unchanged from the device information.
		attributes.setManufactureDate(deviceInformation.getManufactureDate());
		attributes.setPaymentAppName(deviceInformation.getPaymentAppName());
		attributes.setPaymentAppVersion(deviceInformation.getPaymentAppVersion());
		attributes.setSecurityModuleVersion(deviceInformation.getSecurityModuleVersion());
		attributes.setFenterioConfigVersion(deviceInformation.getFenterioConfigVersion());
		attributes.setCountMsrSwipes(deviceInformation.getCountMsrSwipes());
		return attributes;
	}
}
