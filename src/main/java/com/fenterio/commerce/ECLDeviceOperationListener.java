package com.fenterio.commerce;

/**
 * An interface providing callbacks for device operations.
 */
public interface ECLDeviceOperationListener<DeviceType extends ECLDeviceInterface, Result> {

    /**
     * Callback indicating an operation has successfully completed.  The result parameter is specific to the operation.
     *
     * @param device The current device instance containing the operation
     * @param result The result of the operation
     */
    void deviceOperationCompleted(DeviceType device, Result result);

    /**
     * Callback indicating an error has been encountered.
     *
     * @param device The current device instance containing the operation
     * @param error  The error encountered by the operation
     */
    void deviceOperationError(DeviceType device, ECCError error);

    /**
     * Callback that provides progress updates during the execution of the operation.
     *
     * @param device        The current device instance containing the operation
     * @param eventArgument The current transaction progress
     */
    void deviceOperationProgress(DeviceType device, ECLTransactionProgress eventArgument);
}
