package com.fenterio.commerce;

/**
 * Listener through which a state, or the reader implementation it calls, reports how a command
 * went: started, progress, completed or failed, or that the machine is already there or that the
 * same command is already in progress. Progress is optional and ignored unless overridden.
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
