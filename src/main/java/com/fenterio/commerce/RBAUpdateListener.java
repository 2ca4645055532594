/*
 * Commerce-side callbacks that RBAProxyUpdateListener invokes, one per wrapper event;
 * onDeviceUpdateStarting can receive a null type, and both progress overloads arrive unconverted.
 */
package com.fenterio.commerce;

public interface RBAUpdateListener {

	void onDeviceUpdateStarting(ECLCommerceCardReaderUpdateType type);
	void onDeviceUpdateFailure(ECLCommerceError error);
	void onDeviceUpdateSuccess();
	void onDeviceUpdateProgress(int percentComplete, ECLCardReaderUpdateOperation updateOperation);
	void onDeviceUpdateProgress(ECLTransactionProgress progress);
	void onDeviceRebootAfterFenterioUpdate();
	void onDeviceRebootAfterCertificateUpdate();
	void onDeviceRebootAfterEMVKeyUpdate();
	void onDeviceRebootAfterFirmwareUpdate();
	void onDeviceRebootAfterFirmwarePatch();
	void onDeviceRequiresCertificateInfo(ECLCardReaderAttributes deviceInfo);
}
