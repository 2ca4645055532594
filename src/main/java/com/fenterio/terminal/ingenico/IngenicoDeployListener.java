package com.fenterio.terminal.ingenico;

/**
 * The listener for when deploy is executing
 */
public interface IngenicoDeployListener {
    /**
     * Called when the status update for the deploy changes
     * @param ingenicoFileWriteStatus the deploy status
     */
    void onStatusUpdate(IngenicoFileWriteStatus ingenicoFileWriteStatus);

    /**
     * Called when the deploy has finished successfully
     */
    void finishedSuccessfully();

    /**
     * Called when the deploy has finished with error
     * @param deployStatus the deploy status
     */
    void finishedWithError(DeployStatus deployStatus);

}
