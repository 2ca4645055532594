/*
 * Listens for the outcome of loading session keys for a transaction and acts only on errors. Each
 * error is passed to the machine's transaction listener as a failure coming from outside the
 * transaction. Completion and progress are ignored.
 */
package com.fenterio.commerce;

class TransactionSessionKeysListener implements ECLCardReaderLoadSessionKeysListener {

    final CardReaderStateMachine machine; 

    final ECLCardReaderTransactionInterface transaction;

    /**
     * Instantiates a new transaction session keys listener.
     *
     * @param machine      the machine
     * @param transaction  the transaction
     */
    TransactionSessionKeysListener(CardReaderStateMachine machine, ECLCardReaderTransactionInterface transaction) {
        this.machine = machine;
        this.transaction = transaction;
    }

    @Override
    public void deviceOperationError(ECLCardReaderInterface _this, ECCError error) {

        // If no transaction listener is set, the error is dropped.
        if (machine.transactionListener != null) {

            machine.transactionListener.transactionFailedFromExternal(transaction, error);
        }
    }

    @Override
    public void deviceOperationCompleted(ECLCardReaderInterface _this, String result) {
    }

    @Override
    public void deviceOperationProgress(ECLCardReaderInterface _this, ECLTransactionProgress progress) {
    }
}
