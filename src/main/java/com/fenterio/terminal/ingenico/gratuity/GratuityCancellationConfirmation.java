/*
 * Shows a confirmation prompt on the terminal after the quick value selection is cancelled, and
 * reports the key pressed to a cancellation listener. start must come before begin, because begin
 * sends the request through the operation that start creates and wires to this object as its
 * confirmation listener. Key btn1 confirms; any other key fails with the quick-value cancellation
 * error.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoGenericConfirmationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowCancellationConfirmationListener;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoGenericConfirmationOperationListener;

/**
 * This class is responsible for confirmation participation in the gratuity flow.
 */
public class GratuityCancellationConfirmation extends GratuityState implements IngenicoGenericConfirmationOperationListener {

    /**
     * Set by start; each callback calls it without a null check, so start must run before any
     * callback can arrive.
     */
    private GratuityFlowCancellationConfirmationListener listener = null;
    private IngenicoOperation operation = null;

    public void start(IngenicoRbaWrapper rba, GratuityFlowCancellationConfirmationListener listener) {
        this.listener = listener;

        operation = new IngenicoOperation(rba);
        operation.setGenericConfirmationListener(this);
    }
    
    public void begin() {
        sendConfirmationRequest();
    }

    private void sendConfirmationRequest() {
        IngenicoGenericConfirmationRequest request = new IngenicoGenericConfirmationRequest();
        // The prompt and both buttons are given as ids and passed to the request as they stand.
        request.setPromptIdOrText("378");

        request.setButtonNegative("136");
        request.setButtonPositive("135");
        operation.startGenericConfirmation(request);
    }


    @Override
    public void onGenericConfirmationFailure(IngenicoRbaWrapperError error) {
        listener.onGratuityCancellationConfirmationFailure(error);
    }

    /**
     * The positive button confirms going on without a gratuity. Going back to the quick values has
     * no step here, so the negative one fails the confirmation, cancelled on the device.
     */
    @Override
    public void onGenericConfirmationKey(String keyId) {
        // Putting the literal first keeps a null keyId on the failure path. The completed status
        // goes out before the confirmation, matching the started status sent in
        // onGenericConfirmationStarted.
        if ("btn1".equals(keyId)) {
            listener.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED);
            listener.onGratuityCancellationConfirmed();
        } else {
            onGenericConfirmationFailure(IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice);
        }
    }

    @Override
    public void onGenericConfirmationStarted() {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_STARTED);
    }
    
}
