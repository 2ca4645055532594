/*
 * Tracks one card reader by registering as its connection listener, and reduces the reader's many
 * lifecycle callbacks to two abstract events for subclasses: onReaderConnected and
 * onReaderUnavailable. attachCardReader first unregisters from any previously attached reader, so
 * at most one reader reports to this object at a time. When a reader finishes initializing, the
 * optional serial-number listener hears its serial number before onReaderConnected runs.
 * Connection errors and disconnects report unavailability, except errors that show the reader is
 * updating, and update errors count only when they carry a disconnect code; the remaining
 * callbacks do nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;

import java.util.EnumSet;

/**
 * An {@link ECLCardReaderListener} that listens for a particular {@link ECLCardReaderInterface} to
 * connect and provide its serial number.
 */
abstract class CardReaderConnectionListener implements ECLCardReaderListener {

  /**
   * Reader this object is registered with; null before the first attach and after a detach.
   */
  private ECLCardReaderInterface cardReader;
  private ECLCardReaderSerialNumberListener serialNumberListener;

  CardReaderConnectionListener() {
    super();
  }

  /**
   * A device that is not an ECLCardReaderInterface is ignored, and any reader already attached
   * stays attached.
   */
  void attachCardReader(ECLDeviceInterface device) {
    if (device instanceof ECLCardReaderInterface) {
      // Unregistering from the old reader before taking the new one keeps a replaced reader from
      // still driving these callbacks.
      this.detachCardReader();

      this.cardReader = (ECLCardReaderInterface) device;
      this.cardReader.addConnectionListener(this);
    }
  }

  private void detachCardReader() {
    if (this.cardReader != null) {
      this.cardReader.removeConnectionListener(this);
      this.cardReader = null;
    }
  }

  /**
   * Null turns off serial number reporting; the field is only read in cardReaderInitialized.
   */
  void setSerialNumberListener(ECLCardReaderSerialNumberListener listener) {
    this.serialNumberListener = listener;
  }

  @Override
  public void cardReaderInitialized(ECLCardReaderInterface cardReader,
      ECLDeviceConnectionChangeReason reason) {
    if (this.serialNumberListener != null) {
      // trigger the serial number update event
      final String serialNumber = cardReader.getSerialNumber();

      // A null or empty serial number is not forwarded, but the connected event below still fires.
      if ((serialNumber != null) && !serialNumber.isEmpty()) {
        this.serialNumberListener.cardReaderSerialNumber(serialNumber);
      }
    }

    // Runs whether or not a serial-number listener is set or a serial number was found.
    this.onReaderConnected(cardReader);
  }

  public abstract void onReaderConnected(ECLDeviceInterface cardReader);

  @Override
  public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) {
    // no-op
  }

  @Override
  public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader, ECCError error) {

    // Only the two updating codes are skipped; any other ECLCommerceError, and any error that is
    // not an ECLCommerceError at all, falls through to onReaderUnavailable.
    if (error instanceof ECLCommerceError && ((ECLCommerceError)error)
        .contains(EnumSet.of(ECLCommerceError.Codes.ECLCardReaderUpdating,
            ECLCommerceError.Codes.ECLCardReaderUpdatingKeys))) {
      // a reader that is updating is not treated as unavailable
      return;
    }

    this.onReaderUnavailable();
  }

  @Override
  public void cardReaderDidReset(ECLCardReaderInterface cardReader) {
    // no-op
  }

  @Override
  public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean isRebooting,
      ECLDeviceConnectionChangeReason reason) {

    // Unavailability is reported for every disconnect, including one where isRebooting is true,
    // whatever the reason.
    this.onReaderUnavailable();
  }

  public abstract void onReaderUnavailable();

  @Override
  public void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress event) {
    // no-op
  }

  @Override
  public void cardReaderReconnect(ECLCardReaderInterface cardReader) {
    // no-op
  }

  @Override
  public void cardReaderRequiresKeystoreInfoUpdate(ECLCardReaderInterface cardReader) {
    // no-op
  }

  @Override
  public void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError error) {
    // no-op
  }

  @Override
  public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError error) {
    // no-op
  }

  @Override
  public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader,
      boolean isWaitingForRebooted) {
    // no-op
  }

  @Override
  public void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError error) {
    // Other update failures leave the reader counted as available.
    if (error instanceof ECLCommerceError && ((ECLCommerceError) error).containsDisconnectError()) {
      this.onReaderUnavailable();
    }
  }

  @Override
  public void cardReaderUpdateProgress(ECLCardReaderInterface cardReader, int percentComplete,
      ECLCardReaderUpdateOperation operation) {
    // no-op
  }

  @Override
  public void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader) {
    // no-op
  }

  @Override
  public void cardReaderWillReboot(ECLCardReaderInterface cardReader) {
    // no-op
  }

  @Override
  public void cardReaderWillReset(ECLCardReaderInterface cardReader) {
    // no-op
  }

  @Override
  public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader) {
    // no-op
  }

}
