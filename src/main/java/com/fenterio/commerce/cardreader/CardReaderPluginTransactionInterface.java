package com.fenterio.commerce.cardreader;

import com.fenterio.commerce.ECLCardEligibilityInfo;
import com.fenterio.commerce.ECLCardReaderInterface;
import com.fenterio.commerce.ECLCardReaderTransactionDetails;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLStoreAndForwardAccountInterface;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginTransactionFlowListener;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

/**
 * The definition of the callback interface which is used to signal to the card reader plugin the transaction
 * decisions made which are needed to proceed.
 */
public interface CardReaderPluginTransactionInterface {

    /**
     * Outcome of a cancel request, as chosen by doWhatWithCancel.
     */
    enum CancelAction {
        /**
         * Used when canceling at a stage where the transaction cannot be canceled.
         */
        UNABLE_TO_CANCEL,
        CANCEL_SIGNATURE,
        CANCEL_TRANSACTION
    }

    /**
     * The default ignores sigEnabled and always answers CANCEL_TRANSACTION. A plug-in that needs
     * UNABLE_TO_CANCEL or CANCEL_SIGNATURE must override it.
     */
    default CancelAction doWhatWithCancel(boolean sigEnabled) {
        return CancelAction.CANCEL_TRANSACTION;
    }

    /**
     * Called when the transaction flow needs to be stopped. End the transaction with the card reader with error.
     */
    void endTransactionWithError(ECLCommerceError error);

    /**
     * Called to stop the card read with the card reader and restart it.
     */
    void restartCardRead(ECLCardReaderInterface.RestartCardReadReason reason);

    /**
     * Called to signal the decision that the user made as the provided account type.
     * @param accountType user selected account type
     */
    void sendAccountTypeSelection(ECLAccountType accountType);

    void sendAuthResponse(CardReaderTransactionAuthResponse transactionFlowData);

    void sendCardEligibilityInfo(ECLCardEligibilityInfo cardEligibilityInfo);

    void sendEmvApplicationSelection(ECLEmvApplication emvApplication);

    void sendEmvAuthResponse(CardReaderTransactionEmvAuthResponse transactionEmvAuthResponse);

    /**
     * Called to signal the decision that the user made as the provided payment type.
     * @param paymentType user selected payment type
     */
    void sendPaymentTypeSelection(ECLPaymentType paymentType);

    /**
     * Used to start the transaction.
     *
     * @param ecldData, transaction data sent to the card reader service.
     */
    void startTransaction(ECLCardReaderTransactionDetails ecldData);

    /**
     * Called when the transaction listener is set.
     * @param transactionFlowListener the transaction flow listener
     */
    void setTransactionFlowListener(CardReaderPluginTransactionFlowListener transactionFlowListener);

    /**
     * Called when the store and forward interface is available.
     */
    default void setStoreAndForward(ECLStoreAndForwardAccountInterface eclStoreAndForwardAccountInterface) {}

    /**
     * Sets the UI framework listener.
     *
     * @param eclUiFrameworkListener the UI framework listener
     */
    void setUiFrameworkListener(ECLUiFrameworkListener eclUiFrameworkListener);
}
