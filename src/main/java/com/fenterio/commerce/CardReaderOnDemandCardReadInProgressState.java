/*
 * Makes the state machine's state step stop a running on-demand card read and relay the outcome of
 * that cancel to the step's listener.
 */
package com.fenterio.commerce;

/**
 * An on-demand card read runs on the reader. Besides what any on-demand operation allows, the
 * state step here cancels the card read (cancelRetrieveCardData).
 */
class CardReaderOnDemandCardReadInProgressState extends CardReaderOnDemandOperationInProgressState {

    @Override
    public void runStateStep(CardReader cardReader, final StateMachineStateListener listener) {
        // started() goes out before the cancel is issued, so the caller sees the step begin before
        // any outcome the adapter forwards.
        listener.started();
        // The anonymous listener adapts the card-data listener to the plain state listener.
        // Outcome and progress calls pass through, while started and both card data callbacks are
        // dropped because the step has already reported started.
        cardReader.getImpl().cancelRetrieveCardData(new CardReaderStateMachine.RetrieveCardDataStateListener() {
            @Override
            public void started() {
            }

            @Override
            public void progress(ECLTransactionProgress progress) {
                listener.progress(progress);
            }

            @Override
            public void completed() {
                listener.completed();
            }

            @Override
            public void failed(ECCError error) {
                listener.failed(error);
            }

            @Override
            public void alreadyThere() {
                listener.alreadyThere();
            }

            @Override
            public void inProgress() {
                listener.inProgress();
            }

            @Override
            public void providedEMVCardData(ECLEmvCardData emvCardData) {
            }

            @Override
            public void providedMagStripeCardData(ECLMagStripeCardData magStripeCardData) {
            }
        });
    }
}
