/*
 * Prepares the card reader before a transaction. setListener must run first, because it stores the
 * listener and builds the RuaOperation that initCardReader loads with five DOL parameter sets.
 * initCardReader then asks the configuration whether it is up to date. If it is, the listener gets
 * onReset at once. If not, the configuration update runs first, and the listener gets onReset only
 * after the update succeeds.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaWrapperException;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.configuration.ExtendedParameterSet;
import com.fenterio.terminal.roam.configuration.FallbackParameterSet;
import com.fenterio.terminal.roam.configuration.PrimaryParameterSet;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.configuration.SecondaryParameterSet;
import com.fenterio.terminal.roam.configuration.TertiaryParameterSet;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.transaction.listener.WrapperErrorListener;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.Iterator;

public class CardReaderInitTransactionState extends FlowState {
    public enum InitPhase {
        NOT_STARTED,
        IN_PROGRESS,
        FINISHED
    }

    public InitPhase state = InitPhase.NOT_STARTED;

    public Iterator<PublicKey> publicKeys = null;

    public WrapperErrorListener listener = null;

    public RuaOperation operation = null;

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.CARD_READER_INIT;
    }

    /**
     * Each outcome ends in exactly one of onReset or onError. A failed up-to-date check reports
     * the wrapped error. A failed update sends UPDATE_ABORTED and then the error. A successful
     * update sends UPDATE_COMPLETED and then onReset.
     */
    public final void initCardReader() {
        // The DOL sets are applied before the configuration check, so they are in place whichever
        // path follows, including the error path.
        operation.setConfigurationAmountDol(PrimaryParameterSet.getInstance());
        operation.setConfigurationOnlineDol(FallbackParameterSet.getInstance());
        operation.setConfigurationResponseDol(ExtendedParameterSet.getInstance());
        operation.setConfigurationContactlessOnlineDol(SecondaryParameterSet.getInstance());
        operation.setConfigurationContactlessResponseDol(TertiaryParameterSet.getInstance());

        boolean isUpToDate;
        try {
            isUpToDate = getConfiguration().isUpToDate();
        } catch (RuaWrapperException e) {
            RuaWrapperError err = e.getError();
            listener.onError(err);
            // Returning here means no update is attempted and onReset is not sent, so the listener
            // sees only the error.
            return;
        }

        if (!isUpToDate) {
            listener.onStatusUpdate(RuaWrapperStatus.UPDATE_STARTED);
            // onReset is sent from the success callback, not after this call returns, so the reset
            // waits on the update's result.
            getConfiguration().updateConfiguration(new RoamConfiguration.ConfigurationUpdateListener() {
                @Override
                public void onSuccess() {
                    listener.onStatusUpdate(RuaWrapperStatus.UPDATE_COMPLETED);
                    listener.onReset();
                }

                @Override
                public void onFailure(RuaWrapperError error) {
                    listener.onStatusUpdate(RuaWrapperStatus.UPDATE_ABORTED);
                    listener.onError(error);
                }
            });
        } else {
            listener.onReset();
        }
    }

    public void setListener(WrapperErrorListener listener) {
        this.listener = listener;
        // Each call builds a new RuaOperation from this state's response handler, configuration
        // and connectivity helper, replacing any earlier one, so initCardReader depends on this
        // having run.
        this.operation = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
    }
}
