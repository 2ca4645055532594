/*
 * State PAYMENT_TYPE_SELECTION, which needs the terminal online. execute narrows the configured
 * payment types and then takes one of three paths: it picks the single remaining type directly,
 * shows a selection on the card reader, or hands the types to the listener for selection outside
 * the reader. Results come back through the reader's key callback or through onExtResponse. Each
 * path ends in either an available payment type or a failure sent to the listener.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoExtPaymentTypeSelectionResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoExtResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPaymentTypeSelectionRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoPaymentTypeSelectionOperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.TransactionFlowPaymentTypeSelectionListener;

import java.util.EnumSet;
import java.util.Set;

public class PaymentTypeSelectionTransactionState extends BaseTransactionFlowState implements IngenicoPaymentTypeSelectionOperationListener {
    private IngenicoRbaWrapper rbaWrapper;
    private TransactionFlowPaymentTypeSelectionListener listener = null;
    private IngenicoOperation operation = null;
    /**
     * Filled by setPaymentTypes. execute may remove DEBIT from it, and that removal stays until
     * the types are set again.
     */
    private final EnumSet<IngenicoPaymentType> paymentTypes = EnumSet.noneOf(IngenicoPaymentType.class);

    /**
     * Must be called before execute; it registers this object as the operation's payment type
     * selection listener.
     */
    public void initialize(IngenicoRbaWrapper rbaWrapper, TransactionFlowPaymentTypeSelectionListener listener) {
        this.rbaWrapper = rbaWrapper;
        this.listener = listener;
        this.operation = new IngenicoOperation(rbaWrapper);
        operation.setPaymentTypeSelectionListener(this);
    }

    @Override
    public TransactionFlowState getState() {
        return TransactionFlowState.PAYMENT_TYPE_SELECTION;
    }

    @Override
    public void execute() {
        startSelection();
    }

    @Override
    public boolean isOnlineRequired() {
        return true;
    }

    @Override
    public void onExtResponse(IngenicoExtResponse extResponse) {
        // Only a payment type selection response carries a type; any other response is reported as
        // an invalid callback response.
        if (extResponse instanceof IngenicoExtPaymentTypeSelectionResponse) {
            IngenicoPaymentType paymentType = ((IngenicoExtPaymentTypeSelectionResponse) extResponse).getPaymentType();
            listener.onTransactionPaymentTypeSelectionAvailable(paymentType);
        } else {
            listener.onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError.TransactionError.InvalidExtCallbackResponse);
        }
    }

    public void setPaymentTypes(Set<IngenicoPaymentType> paymentTypes) {
        // Copies the given types in; null leaves the set empty.
        this.paymentTypes.clear();
        if (paymentTypes != null) {
            this.paymentTypes.addAll(paymentTypes);
        }
    }

    private void startSelection() {
        IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelper.getInstance();
        // DEBIT is dropped only on a definite NO; an unknown answer keeps it offered.
        if (configurationHelper.doesDeviceSupportPinCvm(rbaWrapper) == ECLTriState.NO) {
            paymentTypes.remove(IngenicoPaymentType.DEBIT);
        }
        // With one type left, for example when two types were configured and DEBIT was removed, no
        // prompt is shown and that type is reported at once. Zero or several types go on to a
        // selection.
        if (paymentTypes.size() == 1) {
            IngenicoPaymentType paymentType = paymentTypes.iterator().next();
            listener.onTransactionPaymentTypeSelectionAvailable(paymentType);
        } else {
            IngenicoTerminalConfiguration terminalConfiguration = configurationHelper.getServerTerminalConfiguration();
            // Without a server terminal configuration the mode counts as UNSET, which leads to the
            // on-reader selection.
            ECLTerminalCardholderInputMode cardholderInputMode = terminalConfiguration != null ? terminalConfiguration.getTerminalCardholderInputMode() : ECLTerminalCardholderInputMode.UNSET;
            if (cardholderInputMode != ECLTerminalCardholderInputMode.IN_POS) {
                IngenicoPaymentTypeSelectionRequest paymentTypeSelectionRequest = new IngenicoPaymentTypeSelectionRequest();
                paymentTypeSelectionRequest.addAllowedPaymentType(paymentTypes);
                operation.startPaymentTypeSelection(paymentTypeSelectionRequest);
            } else {
                listener.onTransactionExtPaymentTypeSelectionRequestDataAvailable(paymentTypes);
            }
        }
    }

    // IngenicoPaymentTypeSelectionOperationListener impl

    @Override
    public void onPaymentTypeSelectionFailure(IngenicoRbaWrapperError error) {
        listener.onTransactionPaymentTypeSelectionFailure(error);
    }

    @Override
    public void onPaymentTypeSelectionKey(String keyId) {
        // The key id loses a leading btn and is upper-cased before lookup, so btnCredit is looked
        // up as CREDIT.
        IngenicoPaymentType paymentType = IngenicoPaymentType.getPaymentTypeById(keyId.replaceFirst("^btn", "").toUpperCase());
        // A key that maps to no type, or to a type that is not offered, is reported as a cancel on
        // the device.
        if (paymentType != null && paymentTypes.contains(paymentType)) {
            listener.onTransactionPaymentTypeSelectionAvailable(paymentType);
        } else {
            listener.onTransactionPaymentTypeSelectionFailure(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
        }
    }

    @Override
    public void onPaymentTypeSelectionStarted() {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.PAYMENT_TYPE_SELECTION_STARTED);
    }
}
