package com.fenterio.commerce;

import com.fenterio.commerce.datatype.BmsFileInformation;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.ArrayList;

/**
 * Callbacks for BmsInterface. getUuid and getFilesFromBms each end in one success or one failure
 * call.
 */
@SupportedSince( Version = "5.5.0" )
public interface BmsListener {
    /**
     * Notifies listener that the Bms UUID has been retrieved
     *
     * @param uuid the UUID retrieved from the BMS server
     * @param uuidRetrievedFromCache true if the UUID was retrieved from the local cache, otherwise was retrieved from
     *                               the BMS server.
     *
     * @see BmsInterface#getUuid(boolean)
     */
    void getUuidDidSucceed( String uuid, boolean uuidRetrievedFromCache );

    /**
     * Notifies listener that there was an error getting the Bms UUID
     *
     * @param error The error which occurred
     * @param shouldRetry whether the operation should be retried
     *
     * @see BmsInterface#getUuid(boolean)
     */
    void getUuidDidFail( ECCError error, boolean shouldRetry );

    /**
     * Notifies listener that the Bms Files (download actions) have been retrieved
     *
     * @param bmsActions list of file information for the download actions
     *
     * @see BmsInterface#getFilesFromBms(String)
     */
    void getFilesDidSucceed( ArrayList<BmsFileInformation> bmsActions );

    /**
     * Notifies listener that there was an error getting the Bms Files (download actions)
     *
     * @param error The error which occurred
     *
     * @see BmsInterface#getFilesFromBms(String)
     */
    void getFilesDidFail( ECCError error );
}
