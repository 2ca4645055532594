/*
 * Extends the generic card reader transaction with RBA-specific state: the state-machine listener,
 * the device serial number, the RBA transaction number, the transaction flow and a tag map. Every
 * field is null until its setter is called, and the class itself enforces no call order.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;

import java.util.HashMap;

class RBACardReaderTransaction extends CardReaderTransaction {
    private StateMachineTransactionStateListener listener;
    private String deviceSerialNumber;
    private String rbaTransactionNumber;
    /**
     * Passed to RBACardReader.failTransaction when the EMV TLV listener fails a transaction; it is
     * null if never set.
     */
    private DefaultTransactionFlow transactionFlow;
    private HashMap<String, String> tags;

    RBACardReaderTransaction(ECLCardReaderTransactionDetails theDetails) {
        super(theDetails);
    }

    public void setListener(StateMachineTransactionStateListener listener) {
        this.listener = listener;
    }

    public StateMachineTransactionStateListener getListener() {
        return listener;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getRbaTransactionNumber() {
        return rbaTransactionNumber;
    }

    public void setRbaTransactionNumber(String rbaTransactionNumber) {
        this.rbaTransactionNumber = rbaTransactionNumber;
    }

    public DefaultTransactionFlow getTransactionFlow() {
        return transactionFlow;
    }

    public void setTransactionFlow(DefaultTransactionFlow transactionFlow) {
        this.transactionFlow = transactionFlow;
    }

    /**
     * The EMV tags of the card read in this transaction.
     */
    public void setTags(HashMap<String, String> tags) {
        // The map is stored by reference, and this class has no getter for it.
        this.tags = tags;
    }
}
