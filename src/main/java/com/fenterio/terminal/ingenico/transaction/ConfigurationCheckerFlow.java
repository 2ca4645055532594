/*
 * Runs the terminal configuration check as a chain of states on a command processor. start queues
 * a command that, if the current state allows a run, reports CONFIGURATION_CHECKER_STARTED and
 * begins the session-key check. Each state gets an anonymous callback object whose completion
 * calls gotoNextState. gotoNextState switches on currentState to pick the next step: the US common
 * debit check after session keys, a device-specific choice after that, and cancel after the DX8000
 * manual-entry update. Results reach the one registered listener through the notify helpers, which
 * do nothing when no listener is set.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.BaseResponseHandler;
import com.fenterio.terminal.ingenico.Command;
import com.fenterio.terminal.ingenico.CommandProcessor;
import com.fenterio.terminal.ingenico.DeviceOperationSelector;
import com.fenterio.terminal.ingenico.EventCallbackHandler;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationCheckerFlow {
    private static final Logger logger = LoggerFactory.getLogger(ConfigurationCheckerFlow.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, ConfigurationCheckerFlow.class.getName());

    private CommandProcessor processor = null;
    /**
     * Begins as the not-started state, whose shouldRun returns true, so the first start call runs
     * the check; setCurrentState replaces it as the flow advances.
     */
    private ConfigurationCheckerState currentState = new ConfigurationCheckerNotStartedState();
    private IngenicoConfigurationCheckerFlowListener listener = null;

    private final IngenicoRbaWrapper wrapper;
    private final DefaultTransactionFlow flow;
    private final EventCallbackHandler processorFactory;
    private final IngenicoTransactionType transactionType;

    public ConfigurationCheckerFlow(IngenicoRbaWrapper wrapper, 
                                    DefaultTransactionFlow flow, 
                                    EventCallbackHandler processorFactory,
                                    IngenicoTransactionType transactionType) {
        this.wrapper = wrapper;
        this.flow = flow;
        this.processorFactory = processorFactory;
        this.transactionType = transactionType;
    }

    public void start() {
        // The processor is made lazily and kept, so repeated starts reuse it; after
        // releaseProcessor sets it to null, the next start builds a new one.
        if (processor == null) {
            processor = processorFactory.createProcessor(new ConfigurationCheckerFlowProcessor(), "ConfigurationCheckerFlow");
        }
        // The check runs when the processor executes the queued command, so shouldRun is evaluated
        // then rather than at the moment start is called.
        sendCommand(() -> {
            if (currentState.shouldRun()) {
                // report started status
                notifyStatusUpdate(IngenicoRbaWrapperStatus.CONFIGURATION_CHECKER_STARTED);

                // start configuration check
                checkSessionKeys();
            } else {
                if (listener != null) {
                    listener.onIgnoredConfigurationCheckerFlowStart();
                }
            }
        });
    }

    public void setListener(IngenicoConfigurationCheckerFlowListener listener) {
        this.listener = listener;
    }

    private void notifyStatusUpdate(IngenicoRbaWrapperStatus status) {
        if (listener != null) {
            listener.onStatusUpdate(status);
        }
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onConfigurationCheckerFlowCompleted();
        }
    }

    private void notifyFailed(IngenicoRbaWrapperError error) {
        if (listener != null) {
            listener.onConfigurationCheckerFlowFailed(error);
        }
    }

    /**
     * Within this class it is only called from start, right after the processor is ensured, so the
     * error branch is reached only if createProcessor returned null; the command is then dropped.
     */
    private void sendCommand(Command command) {
        if (processor != null) {
            processor.addCommand(command);
        } else {
            commerceLogger.error("no processor for command");
        }
    }

    private void gotoNextState() {

        commerceLogger.debug("[INGENICO] - ConfigurationCheckerFlow :: gotoNextState :: currentState == {}", currentState.getState());
        // Every completion callback lands here, so the branch taken depends on which state was
        // installed before that step started; states not listed do nothing.
        switch (currentState.getState()) {
            case CHECK_FOR_SESSION_KEYS:
                // always check for US common debit after check for session keys
                checkUsCommonDebitSettings();
                break;

            case CHECK_FOR_US_COMMON_DEBIT_SETTINGS:
            case CHECK_FOR_US_COMMON_DEBIT_SETTINGS_DX8000:
                // Both US common debit variants hand control to the selected device operation,
                // together with this flow and the owning transaction flow, which decide what runs
                // next.
                DeviceOperationSelector.INSTANCE.selectDeviceOperation().goToNextStateAfterCheckingUsCommonDebit(this, flow);
                break;

            case UPDATE_MANUAL_ENTRY_ON_DX8000:
                cancel();
                break;

            default:
                break;
        }
    }

    /**
     * Installs the finalized state and reports completion to the listener; it does not release the
     * processor.
     */
    public void cancel() {
        // move to the finalized state
        setCurrentState(new ConfigurationCheckerFinalizedState());
        notifyCompleted();
    }

    /**
     * Called from ConfigurationCheckerTransactionState.onExit; the null check makes repeated calls
     * do nothing after the first.
     */
    void releaseProcessor() {
        if (processor != null) {
            processorFactory.removeProcessor(processor, "ConfigurationCheckerFlow");
            processor = null;
        }
    }

    private void checkSessionKeys() {

        // This local variable named listener shadows the field, which is why the callbacks reach
        // the flow's listener through ConfigurationCheckerFlow.this.listener.
        ConfigurationCheckerFlowCheckForSessionKeysListener listener = new ConfigurationCheckerFlowCheckForSessionKeysListener() {
            @Override
            public void onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys(EnumSet<ECLSessionKeyType> missingKeys) {
                commerceLogger.debug("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysCompleted - onConfigurationCheckerCheckForSessionKeysRequiresSessionKeys");
                if (ConfigurationCheckerFlow.this.listener != null) {
                    ConfigurationCheckerFlow.this.listener.onConfigurationCheckRequiresSessionKeys(missingKeys);
                }
            }

            @Override
            public void onConfigurationCheckerCheckForSessionKeysCompleted() {
                commerceLogger.debug("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysCompleted - Success");
                onStateFinished();
            }

            @Override
            public void onConfigurationCheckerCheckForSessionKeysFailed(IngenicoRbaWrapperError error) {
                commerceLogger.error("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysFailed -> " + error);
                // A failure reports the error but leaves currentState as the session-key state and
                // does not advance.
                notifyFailed(error);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };

        ConfigurationCheckerFlowCheckForSessionKeysListener listenerForState = listener;

        CheckForSessionKeysState checkForSessionKeysState = new CheckForSessionKeysState();

        // The state must be current before startCheck, because a completion that arrives during
        // startCheck goes through gotoNextState, which switches on currentState.
        setCurrentState(checkForSessionKeysState);

        checkForSessionKeysState.setListener(listenerForState);

        checkForSessionKeysState.startCheck();
    }

    /**
     * Adds nothing to BaseResponseHandler; it is the handler passed to createProcessor in start.
     */
    private class ConfigurationCheckerFlowProcessor extends BaseResponseHandler {}

    private void setCurrentState(ConfigurationCheckerState state) {

        // The null checks only log; the assignment happens regardless.
        if (currentState == null) {
            commerceLogger.error("unexpected null for currentConfigurationCheckerState");
        }

        if (state == null) {
            commerceLogger.error("setting currentConfigurationCheckerState to null");
        }

        commerceLogger.debug("set currentConfigurationCheckerState to {} from {}", state, currentState);

        this.currentState = state;
    }

    private void checkUsCommonDebitSettings() {
        ConfigurationCheckerFlowOperationListener listener = new ConfigurationCheckerFlowOperationListener() {
            @Override
            public void onOperationCompleted() {
                commerceLogger.debug("[INGENICO] - ConfigurationCheckerFlow :: onStateCheckUsCommonDebitSettings - Success");
                onStateFinished();
            }

            @Override
            public void onOperationFailed(IngenicoRbaWrapperError error) {
                commerceLogger.error("[INGENICO] - ConfigurationCheckerFlow :: onStateCheckUsCommonDebitSettings -> " + error);
                notifyFailed(error);
            }

            @Override
            public void onStateFinished() {
                gotoNextState();
            }
        };
        
        ConfigurationCheckerUsCommonDebitState usCommonDebitSettingsState = new ConfigurationCheckerUsCommonDebitState();

        // Installed before start for the same reason as in checkSessionKeys: start can call
        // onOperationCompleted synchronously, for example outside the US, and gotoNextState must
        // then see CHECK_FOR_US_COMMON_DEBIT_SETTINGS.
        setCurrentState(usCommonDebitSettingsState);

        usCommonDebitSettingsState.initialize(wrapper, listener, transactionType);

        usCommonDebitSettingsState.start();
    }
}
