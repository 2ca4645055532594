/*
 * Outcomes of the payment type selection state: the selected IngenicoPaymentType, the EnumSet of
 * allowed payment types that comes with an Ext selection request, or a wrapper error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * Callbacks of the payment type selection state.
 */
public interface TransactionFlowPaymentTypeSelectionListener extends TransactionFlowListener {

    void onTransactionPaymentTypeSelectionAvailable(IngenicoPaymentType type);

    void onTransactionExtPaymentTypeSelectionRequestDataAvailable(EnumSet<IngenicoPaymentType> allowedPaymentTypes);

    void onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError error);
}
