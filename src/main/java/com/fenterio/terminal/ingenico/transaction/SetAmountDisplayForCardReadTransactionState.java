/*
 * State SET_AMOUNT_DISPLAY_PRIOR_TO_CARD_READ. initialize works out the amount line from the money
 * and the transaction type. execute writes that line into the reader form element
 * line_display_amount. The update's start and failure are only logged.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowListener;
import com.fenterio.terminal.ingenico.util.MoneyFormatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetAmountDisplayForCardReadTransactionState extends BaseTransactionFlowState {
    private static final Logger logger = LoggerFactory.getLogger(SetAmountDisplayForCardReadTransactionState.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, SetAmountDisplayForCardReadTransactionState.class.getName());

    /**
     * Built once in initialize, so a changed amount needs a new initialize call before execute.
     */
    private String amountDisplay;
    /**
     * Volatile, so a write from the operation callback is visible to other threads.
     */
    private volatile boolean operationStarted;
    private IngenicoRbaWrapper rbaWrapper;
    private IngenicoTransactionType transactionType;
    private TransactionFlowListener listener;

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.SET_AMOUNT_DISPLAY_PRIOR_TO_CARD_READ;
    }

    public void initialize(IngenicoRbaWrapper rbaWrapper, IngenicoTransactionType transactionType, ECLMoney money, TransactionFlowListener listener) {
        this.rbaWrapper = rbaWrapper;
        this.transactionType = transactionType;
        this.listener = listener;

        // Every transaction type except balance inquiry gets a labelled total.
        if (transactionType != IngenicoTransactionType.BALANCE_INQUIRY) {
            final String formattedAmount = MoneyFormatUtil.formatMoney(money);
            final String totalLabel = rbaWrapper.retrieveString("Total", "Total:");
            // The label and the formatted amount are joined by one space, so label L and amount A
            // give L A.
            this.amountDisplay = String.format(totalLabel + " %s", formattedAmount);
        } else {
            // Display a blank line for a balance inquiry.
            this.amountDisplay = " ";
        }
    }

    @Override
    public void execute() {
        final IngenicoOperation operation = new IngenicoOperation(this.rbaWrapper);
        // A failure is logged as a warning and nothing else; a start sets operationStarted and is
        // logged.
        operation.updateFormElement("line_display_amount", this.amountDisplay, new IngenicoOperationListener() {
            @Override
            public void onOperationFailed(IngenicoRbaWrapperError error) {
                commerceLogger.warn("SetAmountDisplayForCardReadTransactionState::start::onOperationFailed() {}", error);
            }

            @Override
            public void onOperationStarted() {
                operationStarted = true;
                commerceLogger.info("SetAmountDisplayForCardReadTransactionState::start started");
            }
        });
    }
}
