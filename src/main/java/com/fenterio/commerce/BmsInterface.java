package com.fenterio.commerce;

import com.fenterio.commerce.datatype.BmsCardReaderDates;
import com.fenterio.commerce.datatype.BmsFileInformation;
import com.fenterio.commerce.datatype.ECLConnectionParameter;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Map;

/**
 * BMS client operations. Results come back through the BmsListener set by setListener.
 */
@SupportedSince( Version = "5.5.0" )
public interface BmsInterface {

    /**
     * Bridge Maintenance System (BMS) - "Get UUID" operation
     * <p>
     * Retrieves a UUID from the BMS server, which can be used for further BMS operations such as getting files
     * from BMS.
     *
     * @param forceReset If true, a new UUID is requested from the BMS server even if one has already been
     *                   retrieved and cached.
     *
     * @see BmsListener#getUuidDidSucceed(String, boolean)
     * @see BmsListener#getUuidDidFail(ECCError, boolean)
     */
    void getUuid(boolean forceReset);

    /**
     * Bridge Maintenance System (BMS) - "Get Files" operation
     * <p>
     * Retrieves the download actions (file name/URL) from the BMS server.
     *
     * @param deviceKey Device ID/Platform key which determines the files that will be retrieved from BMS.
     *
     * @see BmsListener#getFilesDidSucceed(ArrayList)
     * @see BmsListener#getFilesDidFail(ECCError)
     */
    void getFilesFromBms( String deviceKey );

    /**
     * Reports the result of a BMS action to the BMS server.
     *
     * @param actionId The ID of the action being reported
     * @param actionResultType One of the {@link ECLBmsActionResultType} values
     * @param bmsFileInformation Information about the file the action refers to
     *
     * @see BmsListener#getFilesDidSucceed(ArrayList)
     */
    void reportBmsActionResult(String actionId, ECLBmsActionResultType actionResultType, BmsFileInformation bmsFileInformation );

    /**
     * Set the listener that is called with the results of BMS operations.
     *
     * @param listener The object whose callback methods are run for BMS actions.
     *
     * @see BmsListener#getFilesDidSucceed(ArrayList)
     * @see BmsListener#getFilesDidFail(ECCError)
     * @see BmsListener#getUuidDidSucceed(String, boolean)
     * @see BmsListener#getUuidDidFail(ECCError, boolean)
     */
    void setListener( BmsListener listener );

    /**
     * Takes the device, instance, keystore and platform identifiers along with the card reader
     * dates the BMS calls use.
     */
    void init( ECLCountryCode countryCode, String serialNumberLocal, String instanceUUID, String keystoreUniqueSerial, String platformKeyLocal, String deviceIdSdkVersion, BmsCardReaderDates cardReaderDates );

    /**
     * Marks the certificate keystore as needing an update.
     */
    public void certificateKeystoreUpdateRequired();

    /**
     * Reports whether credentials have been supplied.
     */
    public boolean areCredentialsProvided();

    /**
     * Sets whether installation is forced.
     */
    public void setShouldForceInstallation(boolean shouldForceInstallation);

    /**
     * Returns the base filename for the given BMS file name.
     */
    public String getBaseFilename(String bmsFileName);

    /**
     * Returns the POS certificate file names keyed by connection parameter.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public Map<ECLConnectionParameter, String> getPosCertificateFileNamesAsConnectionParameterMap();
}
