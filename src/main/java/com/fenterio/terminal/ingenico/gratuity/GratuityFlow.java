/*
 * Runs the gratuity flow as a small state machine built from GratuityState subclasses. start
 * queues a command on a processor registered with the event handler, and that command moves from
 * the idle state to a quick value selection when the current state allows it. A key pressed on the
 * terminal comes back as a response to the processor, which passes it to whichever state is
 * current. A quick value completes the flow with its gratuity, while a cancel on the device moves
 * to a cancellation confirmation that either completes with no gratuity or fails the flow. Results
 * and status updates go to the listener set by setListener.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.ECLGratuityQuickValue;
import com.fenterio.commerce.ECLGratuityUtil;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.BaseResponseHandler;
import com.fenterio.terminal.ingenico.Command;
import com.fenterio.terminal.ingenico.CommandProcessor;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.Response;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowCancellationConfirmationListener;
import com.fenterio.terminal.ingenico.gratuity.listener.GratuityFlowQuickSelectionListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityFlowListener;
import com.fenterio.terminal.ingenico.gratuity.listener.IngenicoGratuityQuickValueSelectionOperationListener;
import com.fenterio.terminal.ingenico.operation.listener.IngenicoGenericConfirmationOperationListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for conducting the gratuity flow.
 */
public class GratuityFlow {

    private static final Logger logger = LoggerFactory.getLogger(GratuityFlow.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, GratuityFlow.class.getName());

    private final IngenicoRbaWrapper wrapper;
    private final EventCallbackHandler processorRegistry;
    /**
     * Created in start and cleared in stop; while it is null, sendCommand logs an error and drops
     * the command.
     */
    private CommandProcessor processor = null;

    /**
     * IdleGratuityState reports isStartable as true, so the first start proceeds; setState
     * replaces this before each step sends its request.
     */
    private GratuityState currentState = new IdleGratuityState();
    /**
     * May be null: the notify helpers then drop events, but onIgnoredGratuityFlowStart is called
     * on it directly.
     */
    private IngenicoGratuityFlowListener listener = null;
    private GratuityConfig config = null;
    private final List<ECLGratuityQuickValue> quickValues = new ArrayList<>();
    private GratuityQuickValueSelection quickValueSelection = null;
    private boolean enabled = false;
    private ECLMoney amount = null;

    private BigDecimal baseAmount = null;


    public GratuityFlow(IngenicoRbaWrapper rba, EventCallbackHandler processorRegistry) {
        this.wrapper = rba;
        this.processorRegistry = processorRegistry;
    }


    //--------------------------------------------------------------------------------
    // public interface
    //

    public void setListener(IngenicoGratuityFlowListener listener) {
        this.listener = listener;
    }


    /**
     * Insert a prompt for the user to optionally add a tip to the given amount.
     *
     * If the current state allows a start, the flow begins with the quick value
     * selection; otherwise the listener is told that the start was ignored.
     *
     * @param config The optional quick values and configuration for them.
     */
    public void start(GratuityConfig config) {
        // A processor is registered under the name GratuityFlow on each start; stop removes it
        // under the same name.
        processor = processorRegistry.createProcessor(new GratuityFlowProcessor(), "GratuityFlow");

        // The state check runs inside the queued command, so it sees the state as it is when the
        // processor runs the command, not when start was called.
        sendCommand(() -> {
            // Once a quick value selection or confirmation is current, isStartable returns false
            // from GratuityState, so a further start is reported as ignored and does not restart
            // the prompt.
            if (currentState.isStartable()) {
                loadConfig(config);
                notifyStatus(IngenicoRbaWrapperStatus.GRATUITY_ENTRY_STARTED);
                startQuickSelection();
            } else {
                listener.onIgnoredGratuityFlowStart();
            }
        });
    }


    //--------------------------------------------------------------------------------
    // callbacks

    private class GratuityFlowProcessor extends BaseResponseHandler {
        /** The key pressed on a form reaches the state showing it: the quick values or the cancellation confirmation. */
        @Override
        public void onResponse(Response response) {
            // Only amount verification responses carry the key id; any other response is ignored.
            if (!(response instanceof IngenicoAmountVerificationResponse)) {
                return;
            }
            String keyId = ((IngenicoAmountVerificationResponse) response).getKeyId();
            // A key arriving while the idle state is current matches neither listener type and is
            // dropped.
            if (currentState instanceof IngenicoGratuityQuickValueSelectionOperationListener) {
                ((IngenicoGratuityQuickValueSelectionOperationListener) currentState).onGratuityQuickValueSelectionKey(keyId);
            } else if (currentState instanceof IngenicoGenericConfirmationOperationListener) {
                ((IngenicoGenericConfirmationOperationListener) currentState).onGenericConfirmationKey(keyId);
            }
        }
    }


    //--------------------------------------------------------------------------------
    // helper methods

    private void loadConfig(GratuityConfig config) {
        // config must not be null, since getQuickValues is called on it straight away.
        this.config = config;

        // A missing or empty list falls back to the default percentage quick values.
        List<ECLGratuityQuickValue> quickValues = config.getQuickValues();
        if (null != quickValues && !quickValues.isEmpty()) {
            this.quickValues.addAll(quickValues);
        } else {
            this.quickValues.addAll(ECLGratuityUtil.getQuickValueDefaultsAsPercentages());
        }
    }


    /**
     * Each notify helper checks the listener for null, so a flow without a listener runs without
     * reporting anything.
     */
    private void notifyStatus(IngenicoRbaWrapperStatus status) {
        if (null != listener) {
            listener.onStatusUpdate(status);
        }
    }


    private void notifyFailure(IngenicoRbaWrapperError error) {
        if (null != listener) {
            listener.onGratuityFlowFailed(error);
        }
    }


    /** The gratuity chosen, or null for none. */
    private void notifyCompleted(ECLMoney gratuity) {
        if (null != listener) {
            listener.onGratuityFlowCompleted(gratuity);
        }
    }


    private void sendCommand(Command command) {
        if (null != processor) {
            processor.addCommand(command);
        } else {
            // Reached after stop has cleared the processor; the command is not run.
            commerceLogger.error("no processor for command");
        }
    }


    /**
     * Unregisters the processor and clears it; a second call finds null and does nothing, and
     * later commands are logged and dropped.
     */
    public void stop() {
        if (null != processor) {
            processorRegistry.removeProcessor(processor, "GratuityFlow");
            processor = null;
        }
    }


    //--------------------------------------------------------------------------------
    // state-specific methods
    //
    // Use FSM-based state machine to determine the states and transitions. Keep the
    // state-specific logic in the state classes to keep this from getting unnecessarily
    // complex.
    //


    private void startQuickSelection() {

        GratuityFlowQuickSelectionListener selectionListener = new GratuityFlowQuickSelectionListener() {
            @Override
            public void onGratuityQuickSelectionFailure(IngenicoRbaWrapperError error) {
                commerceLogger.error("[INGENICO] - GratuityFlow :: onStateQuickValueSelection - Failure -> " + error);
                // Only a cancel on the device leads to the confirmation; any other failure, such
                // as the unsupported other-amount key, ends the flow.
                if (error == IngenicoRbaWrapperError.GratuityFlowError.CancelledQuickValueSelectionOnDevice) {
                    startCancellationConfirmation();
                } else {
                    notifyFailure(error);
                }
            }

            @Override
            public void onGratuityQuickSelectionAvailable(ECLMoney gratuity) {
                // The gratuity has already been computed from the chosen quick value and the base
                // amount by GratuityQuickValueSelection.
                notifyCompleted(gratuity);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }
        };

        GratuityQuickValueSelection quickValueSelection = new GratuityQuickValueSelection();
        // The state is set before begin sends the request, so a key response handled by the
        // processor is routed to this selection and not to the previous state.
        setState(quickValueSelection);
        quickValueSelection.start(wrapper, selectionListener);

        // An empty config list still shows the defaults, because the selection falls back to them
        // itself.
        quickValueSelection.setAmount(config.getAmount());
        quickValueSelection.setQuickValues(config.getQuickValues());
        quickValueSelection.setEnabled(config.isEnabled());

        // begin must follow start and the setters, since the request is built from the values set
        // just above.
        quickValueSelection.begin();
    }


    private void startCancellationConfirmation() {
        GratuityFlowCancellationConfirmationListener selectionListener =
                new GratuityFlowCancellationConfirmationListener() {
                    @Override
                    public void onGratuityCancellationConfirmationFailure(IngenicoRbaWrapperError error) {
                        commerceLogger.debug("[INGENICO] - GratuityFlow :: onGratuityCancellationConfirmationAvailable - Failure -> " + error);
                        // notify for the transition away from the confirmation screen before notifying
                        // about the failure.
                        onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED);
                        notifyFailure(error);
                    }

                    @Override
                    public void onGratuityCancellationConfirmed() {
                        // null tells the listener that the flow completed with no gratuity.
                        notifyCompleted(null);
                    }

                    @Override
                    public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                        notifyStatus(status);
                    }
                };

        GratuityCancellationConfirmation confirmation = new GratuityCancellationConfirmation();
        // Setting this state before begin makes the next key response reach
        // onGenericConfirmationKey.
        setState(confirmation);
        confirmation.start(wrapper, selectionListener);

        confirmation.begin();
    }


    private void setState(GratuityState state) {
        // Both null checks only log; the assignment still happens.
        if (null == currentState) {
            commerceLogger.error("unexpected null for currentGratuityState");
        }

        if (null == state) {
            commerceLogger.error("setting currentGratuityState to null");
        }

        commerceLogger.debug("set currentGratuityState to {} from {}", state, currentState);
        currentState = state;
    }
}
