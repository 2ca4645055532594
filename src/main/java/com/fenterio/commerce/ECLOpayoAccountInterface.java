package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Every operation reports through its listener rather than a return value, except
 * getRequiredTmsUpdateType. Of the update types, only NORMAL and FULL pass
 * ECLOpayoTmsUpdateType.isValidUpdateType; NONE means no update is needed.
 */
@SupportedSince(Version = "5.2.0")
public interface ECLOpayoAccountInterface extends ECLAccountInterface {

    /**
     * Perform a TMS update of the given type.
     *
     * @param type
     *            The type of update to perform.
     * @param listener
     *            An object to receive notifications of pending TMS updates
     */
    void performTmsUpdate(ECLOpayoTmsUpdateType type, ECLTmsUpdateListener listener);

    /**
     * Uploads the existing SDK logs.
     *
     * @param aListener
     *            The listener to be notified on the success/failure of the
     *            operation.
     */
    void uploadLog(ECLGeneralOperationListener aListener);

    /**
     * Update the pin for the account
     *
     * This method allows for the pin of the account to be updated.
     *
     * @param updatedPin
     *            The new pin to be set
     * @param operationListener
     *            Listener for the operation result
     *
     */
    void updatePin(ECCSensitiveDataInterface updatedPin, ECLGeneralOperationListener operationListener);

    /**
     * Fetches TID list for the current account.
     *
     * @param ownerName
     *            The owner name for the query
     * @param queryTidListener
     *            Listener for the query result
     */
    void queryTIDs(String ownerName, ECLTidQueryListener queryTidListener);

    /**
     * This method informs the client application which type of TMS update is required.
     *
     * @return The type of update required, or ECLOpayoTmsUpdateType.NONE
     */
    ECLOpayoTmsUpdateType getRequiredTmsUpdateType();
}
