/*
 * Drives the account-type step of a transaction. start wires this state to a new device operation
 * and to the flow listener, and start must run before execute or any callback, since those use
 * both fields. execute resolves the selection in one of three ways. A single allowed type is
 * answered at once. A cardholder input mode of IN_POS hands the allowed set to the external
 * callback, whose answer returns through onExtResponse. Otherwise the reader shows a menu, and its
 * key, start or failure events come back through the operation listener methods.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoAccountTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoExtAccountTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoAccountTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowAccountTypeSelectionListener;

import java.util.EnumSet;

public class AccountTypeSelectionState extends BaseTransactionFlowState implements IngenicoAccountTypeSelectionOperationListener {

    /**
     * Receives every outcome of this state: the chosen type, failures, external request data and
     * status updates.
     */
    private TransactionFlowAccountTypeSelectionListener listener = null;
    private IngenicoOperation operation = null;

    /**
     * Holds the types the cardholder may choose; it is filled only through setAllowedAccountTypes,
     * and it controls both the shortcut in sendAccountTypeRequest and which menu keys are
     * accepted.
     */
    private final EnumSet<IngenicoAccountType> allowedAccountTypes = EnumSet.noneOf(IngenicoAccountType.class);

    public void start(IngenicoRbaWrapper rbaWrapper, TransactionFlowAccountTypeSelectionListener _listener) {
        listener = _listener;
        operation = new IngenicoOperation(rbaWrapper);
        operation.setAccountTypeSelectionListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.ACCOUNT_TYPE_SELECTION;
    }

    @Override
    public boolean isSkippable() {
        // The flow may pass over this state, for example when the transaction needs no account
        // type.
        return true;
    }

    @Override
    public void execute() {
        sendAccountTypeRequest();
    }

    @Override
    public void onExtResponse(IngenicoExtResponse response) {
        // Only an account-type selection response is valid here; any other external response type
        // fails the step with InvalidExtCallbackResponse rather than being ignored.
        if (response instanceof IngenicoExtAccountTypeSelectionResponse) {
            IngenicoExtAccountTypeSelectionResponse extResponse = (IngenicoExtAccountTypeSelectionResponse) response;
            IngenicoAccountType accountType = extResponse.getAccountType();
            listener.onTransactionAccountTypeSelectionAvailable(accountType);
        } else {
            listener.onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError.TransactionError.InvalidExtCallbackResponse);
        }
    }

    /**
     * Replaces the allowed set instead of merging into it, and a null argument leaves it empty, so
     * an earlier call never leaks into a later selection.
     */
    public void setAllowedAccountTypes(EnumSet<IngenicoAccountType> accountTypes) {
        allowedAccountTypes.clear();
        if(accountTypes != null) {
            allowedAccountTypes.addAll(accountTypes);
        }
    }

    private void sendAccountTypeRequest() {
        // With exactly one allowed type there is nothing to choose: for {SAVINGS} the listener
        // gets SAVINGS with no prompt. An empty set does not take this branch and goes on to the
        // external or device prompt with no types.
        if(allowedAccountTypes.size() == 1) {
            listener.onTransactionAccountTypeSelectionAvailable(allowedAccountTypes.iterator().next());
        }
        else {
            IngenicoTerminalConfiguration serverTerminalConfiguration = IngenicoConfigurationHelper.getInstance().getServerTerminalConfiguration();
            // With no server terminal configuration the mode falls back to UNSET, which is not
            // IN_POS, so the selection goes to the device menu.
            ECLTerminalCardholderInputMode inputMode = serverTerminalConfiguration != null
                    ? serverTerminalConfiguration.getTerminalCardholderInputMode()
                    : ECLTerminalCardholderInputMode.UNSET;
            // in-POS input hands the selection to the external callback instead of the device
            if(inputMode == ECLTerminalCardholderInputMode.IN_POS) {
                listener.onTransactionExtAccountTypeSelectionRequestDataAvailable(allowedAccountTypes);
            }
            else {
                IngenicoAccountTypeSelectionRequest request = new IngenicoAccountTypeSelectionRequest();
                request.addAllowedAccountType(allowedAccountTypes);
                operation.startAccountTypeSelection(request);
            }
        }
    }

    @Override
    public void onAccountTypeSelectionFailure(IngenicoRbaWrapperError wrapperError) {
        listener.onTransactionAccountTypeSelectionFailure(wrapperError);
    }

    /** The menu's keys: btn1 for checking, btn3 for savings; a key of a type not allowed cancels. */
    @Override
    public void onAccountTypeSelectionKey(String keyId) {
        IngenicoAccountType accountType = "btn1".equals(keyId) ? IngenicoAccountType.CHECKING
                : "btn3".equals(keyId) ? IngenicoAccountType.SAVINGS : IngenicoAccountType.UNSET;
        // A key other than btn1 or btn3 maps to UNSET, so "btn2" fails with CancelledOnDevice
        // unless UNSET itself was put in the allowed set. An allowed key such as btn1 with
        // CHECKING allowed reports CHECKING.
        if (allowedAccountTypes.contains(accountType)) {
            listener.onTransactionAccountTypeSelectionAvailable(accountType);
        } else {
            listener.onTransactionAccountTypeSelectionFailure(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
        }
    }

    @Override
    public void onAccountTypeSelectionStarted() {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.ACCOUNT_TYPE_SELECTION_STARTED);
    }
}
