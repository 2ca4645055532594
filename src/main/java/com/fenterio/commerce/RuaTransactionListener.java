/*
 * Defines the callbacks a card reader transaction or command reports back through, mostly as
 * success/failure pairs per operation (device status, EMV CAPK update, amount confirmation, reset,
 * reboot, shutdown timeout, signature, forms, PIN entry, card read, card-read cancel). A subclass
 * overrides only the events its operation produces. Unhandled failures still reach it through the
 * abstract error callback.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaCardData;

import java.util.Map;

/**
 * Receives the callbacks from the RUA/RUA wrapper libs for a transaction or command. Apart from
 * {@link #onError(ECLCommerceError)}, every callback does nothing unless overridden.
 */
abstract class RuaTransactionListener {

	/**
	 * The only abstract callback, so every subclass must handle general errors, including ones
	 * that are not tied to a specific operation's failure callback.
	 */
	public abstract void onError(ECLCommerceError eclCommerceError);

	public void onDeviceStatusCompleted(CardReaderDeviceStatus deviceStatus) {
	}

	public void onDeviceStatusFailure(ECLCommerceError eclCommerceError) {
	}

	public void onEmvCapkUpdateCompleted(ECLCardReaderKeysResult eclCardReaderKeysResult) {
	}

	public void onEmvCapkUpdateFailure(ECLCommerceError eclCommerceError) {
	}

	public void onConfirmAmount(boolean confirmed) {
	}

	public void onConfirmAmountFailure(ECLCommerceError eclCommerceError) {
	}

	public void onResetDeviceStateFailure(ECLCommerceError eclCommerceError) {
	}

	public void onResetDeviceStateSuccess() {
	}

	public void onRebootDeviceFailure(ECLCommerceError eclCommerceError) {
	}

	public void onRebootDeviceStarting() {
	}

	public void onSetShutdownTimeoutCompleted() {
	}

	public void onSetShutdownTimeoutFailure(ECLCommerceError eclCommerceError) {
	}

	public void onEmvAuthorizationRequest(Map<String, String> map) {
	}

	public void onSignatureCaptureFailure(ECLCommerceError eclCommerceError) {
	}

	public void onFormShown(ECLCardReaderInterface.Form form) {
	}

	public void onSignatureCaptureDataAvailable(ECLSignatureData eclSignatureData) {
	}

	public void onAuthorizationRequest(String message, String transactionID, RuaCardData ruaCardData) {
	}

	public void onShowFormError(ECLCardReaderInterface.Form form, ECLCommerceError eclCommerceError) {
	}

	public void onCancelCardReadCompleted() {
	}

	public void onCancelCardReadFailed(ECLCommerceError eclCommerceError) {	
	}

	public void onPinEntryFailure(ECLCommerceError eclCommerceError) {
	}

	public void onPinEntryDataAvailable(ECLCardReaderPin eclCardReaderPin) {
	}

	/**
	 * The card read succeeds here with the reader's raw card data. If it fails, onCardReadFailure
	 * below is called instead.
	 */
	public void onCardReadDataAvailable(RuaCardData data) {
	}

	public void onCardReadFailure(ECLCommerceError eclCommerceError) {
	}

	/**
	 * Called when the Card Reader reports a new status.
	 *
	 * @param status the current status of the Card Reader.
	 */
	public void onStatusUpdate(RuaWrapperStatus status) {
	}
}
