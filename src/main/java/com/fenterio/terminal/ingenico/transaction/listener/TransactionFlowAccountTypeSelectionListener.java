/*
 * Outcomes of the account type selection state: the selected IngenicoAccountType, the EnumSet of
 * allowed types that comes with an Ext selection request, or a wrapper error.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * Callbacks of the account type selection state.
 */
public interface TransactionFlowAccountTypeSelectionListener extends TransactionFlowListener {

    void onTransactionAccountTypeSelectionAvailable(IngenicoAccountType type);

    void onTransactionExtAccountTypeSelectionRequestDataAvailable(EnumSet<IngenicoAccountType> allowedAccountTypes);

    void onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError error);
}
