/*
 * State PIN_ENTRY. initialize creates the reader operation with this object as its PIN entry
 * listener, and setAccountNumber supplies the account number. execute then sends a PIN entry
 * request built from that number. The reader's answer arrives through the callbacks, and the PIN
 * data is parsed with the same wrapper before it is passed on.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPinDataParser;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPinEntryOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPinEntryListener;

/**
 * Starts PIN entry for the account number that has been set and forwards start, failure and the
 * entered PIN, parsed by the reader's PIN encryption method.
 */
public class PinEntryTransactionState extends BaseTransactionFlowState implements IngenicoPinEntryOperationListener {
    /**
     * Used only so the parser can work with the reader wrapper when parsing PIN data.
     */
    private IngenicoRbaWrapper rbaWrapper;
    private final IngenicoPinDataParser pinEntryHelper = new IngenicoPinDataParser();
    private TransactionFlowPinEntryListener listener = null;
    private IngenicoOperation operation = null;
    /**
     * Must be set before execute; it is passed into the request as given, null included.
     */
    private String accountNumber = null;

    public void initialize(IngenicoRbaWrapper rbaWrapper, TransactionFlowPinEntryListener listener) {
        this.listener = listener;
        this.rbaWrapper = rbaWrapper;
        this.operation = new IngenicoOperation(rbaWrapper);
        operation.setPinEntryListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.PIN_ENTRY;
    }

    @Override
    public void execute() {
        startPinEntry();
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    private void startPinEntry() {
        IngenicoPinEntryRequest pinEntryRequest = new IngenicoPinEntryRequest();
        pinEntryRequest.setAccountNumber(accountNumber);
        // The reader answers through the listener callbacks below, not through a return value.
        operation.startPinEntry(pinEntryRequest);
    }

    // IngenicoPinEntryOperationListener impl

    @Override
    public void onPinEntryFailure(IngenicoRbaWrapperError error) {
        listener.onPinEntryFailure(error);
    }

    /**
     * The parser takes the KSN from the end of the PIN data, so the reader's KSN goes after its PIN block.
     */
    @Override
    public void onPinEntryDataAvailable(IngenicoPinEntryResponse response) {
        // With PIN data P and KSN K the parser gets PK; without a KSN it gets P alone.
        String data = response.getKsn() != null ? response.getPinData() + response.getKsn() : response.getPinData();
        listener.onPinEntryDataAvailable(pinEntryHelper.parsePinData(rbaWrapper, data));
    }

    @Override
    public void onPinEntryStarted() {
        // Reports PIN_ENTRY_STARTED as a status update once the reader starts PIN entry.
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_ENTRY_STARTED);
    }
}
