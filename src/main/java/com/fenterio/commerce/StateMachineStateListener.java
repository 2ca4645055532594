package com.fenterio.commerce;

/**
 * Told by a card reader state, or by the reader implementation, how a step of the card reader
 * state machine goes: started, progress, then completed or failed; alreadyThere when the machine
 * is already in the requested state, inProgress when the step is already running. Progress is
 * optional and ignored unless overridden.
 */
abstract class StateMachineStateListener {

    public abstract void started();

    public void progress(ECLTransactionProgress progress) {
    }

    public abstract void completed();

    public abstract void failed(ECCError error);

    public abstract void alreadyThere();

    public abstract void inProgress();
}
