/*
 * Gives an empty body to each plugin operation callback it overrides, so a subclass can override
 * only the results it cares about, and every other event is ignored. Most callbacks come in pairs:
 * a success named Completed, Available or Starting, and a Failure that carries an
 * ECLCommerceError. There is also one progress callback.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.listener.CardReaderPluginOperationListener;

/**
 * @hide
 */
class CardReaderPluginOperationListenerAdapter implements CardReaderPluginOperationListener {

	@Override
	public void onDeviceStatusCompleted(ECLDeviceStatusResponse device) {
	}

	@Override
	public void onDeviceStatusFailure(ECLCommerceError error) {
	}

	@Override
	public void onAmountVerificationAvailable(boolean isValid) {
	}

	@Override
	public void onAmountVerificationFailure(ECLCommerceError error) {
	}

	@Override
	public void onCancelCardReadCompleted() {
	}

	@Override
	public void onCancelCardReadFailure(ECLCommerceError error) {
	}

	@Override
	public void onCardReadFailure(ECLCommerceError error) {
	}

	/**
	 * Progress carries no operation argument, so an override cannot tell from it alone which
	 * operation is reporting.
	 */
	@Override
	public void onCardReaderOperationProgress(ECLTransactionProgress progress) {
	}

	@Override
	public void onClearFenterioConfigurationCompleted() {
	}

	@Override
	public void onClearFenterioConfigurationFailure(ECLCommerceError error) {
	}

	@Override
	public void onConfigureCardReaderCompleted() {
	}

	@Override
	public void onConfigureCardReaderFailure(ECLCommerceError error) {
	}

	@Override
	public void onEmvCardDataAvailable(ECLEmvCardData emvData) {
	}

	@Override
	public void onMagStripeCardDataAvailable(ECLMagStripeCardData magStripeData) {
	}

	/**
	 * The MAC value and its Ksn arrive as two separate String arguments rather than as one data
	 * object.
	 */
	@Override
	public void onMacValueCalculationDataAvailable(String encryptedMacValue, String encryptedMacValueKsn) {
	}

	@Override
	public void onMacValueCalculationFailure(ECLCommerceError error) {
	}

	@Override
	public void onPinEntryDataAvailable(ECLCardReaderPin pinData) {
	}

	@Override
	public void onPinEntryFailure(ECLCommerceError error) {
	}

	/**
	 * Unlike the other operations, reboot's success callback is named for its start rather than
	 * for a completion.
	 */
	@Override
	public void onRebootDeviceStarting() {
	}

	@Override
	public void onRebootDeviceFailure(ECLCommerceError error) {
	}

	@Override
	public void onResetDeviceStateCompleted() {
	}

	@Override
	public void onResetDeviceStateFailure(ECLCommerceError error) {
	}

	@Override
	public void onSessionKeysLoadCompleted() {
	}

	@Override
	public void onSessionKeysLoadFailure(ECLCommerceError error) {
	}

	@Override
	public void onSetDailyRebootTimeCompleted() {
	}

	@Override
	public void onSetDailyRebootTimeFailure(ECLCommerceError error) {
	}

	@Override
	public void onSetShutdownTimeoutCompleted() {
	}

	@Override
	public void onSetShutdownTimeoutFailure(ECLCommerceError error) {
	}

	@Override
	public void onSetTmsUpdateCheckTimeWindowCompleted() {
	}

	@Override
	public void onSetTmsUpdateCheckTimeWindowFailure(ECLCommerceError error) {
	}

	@Override
	public void onShowFormCompleted() {
	}

	@Override
	public void onShowFormFailure(ECLCommerceError error) {
	}

	@Override
	public void onSignatureCaptureDataAvailable(ECLSignatureData sigData) {
	}

	@Override
	public void onSignatureCaptureFailure(ECLCommerceError error) {
	}

	/**
	 * userInput is the only success result passed as a plain String, and an override that ignores
	 * it loses the entered value.
	 */
	@Override
	public void onUserInputCompleted(String userInput) {
	}

	@Override
	public void onUserInputFailure(ECLCommerceError error) {
	}

	@Override
	public void onUpdateTimeZoneCompleted() {
	}

	@Override
	public void onUpdateTimeZoneFailure(ECLCommerceError error) {
	}

	@Override
	public void onUpdateVolumeCompleted() {
	}

	/**
	 * Each Failure method takes only the error, with no device reference, so an override must
	 * track which operation it started.
	 */
	@Override
	public void onUpdateVolumeFailure(ECLCommerceError error) {
	}

}
