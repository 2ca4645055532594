/*
 * Pushes a local file to the card reader through the shared RbaOperationFacade and activates
 * resources by name. deployResourceFile checks its inputs, decides whether the file is an OGZ
 * archive and hands off to doDeployResourceFile. That method calls downloadFile with the device
 * family flag and reports the outcome to an optional listener. activateDeployedFile is a separate
 * call that asks the facade to activate a named resource. Every method is static synchronized on
 * the class, so within this class only one deploy or activate runs at a time.
 */
package com.fenterio.terminal.ingenico.tms;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.DeployStatus;
import com.fenterio.terminal.ingenico.DeviceInformationHolder;
import com.fenterio.terminal.ingenico.IngenicoDeployListener;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.RbaOperationFacade;
import com.alnolix.rba_sdk.ERROR_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so callers use the class without an instance.
 */
public abstract class IngenicoDeployUtil
{
    private static final Logger logger = LoggerFactory.getLogger(IngenicoDeployUtil.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger,IngenicoDeployUtil.class.getName());

    public static synchronized boolean deployResourceFile(final File file, final String resourcePrivateName, final String resourcePublicName,
                                                          final boolean isSecured, final Boolean isOgzOverride, final IngenicoDeployListener deployListener)
    {
        // A missing file or a missing or empty name returns false before any device call, and the
        // listener is not notified.
        if(file == null || ECLStringUtil.isNullOrEmpty(resourcePrivateName, true) || ECLStringUtil.isNullOrEmpty(resourcePublicName, true))
        {
            return false;
        }

        // Without an explicit override, OGZ archives are recognised by their file name
        final boolean isOgzFile = isOgzOverride == null
                ? resourcePrivateName.toUpperCase().contains(".OGZ")
                : isOgzOverride;

        // For example, the name "pack.ogz" upper-cases to "PACK.OGZ" and counts as OGZ when the
        // override is null, but an explicit false override wins even for that name.
        return doDeployResourceFile(file, resourcePrivateName, resourcePublicName, isOgzFile, isSecured, deployListener);
    }

    private static synchronized boolean doDeployResourceFile(final File file, final String resourcePrivateName, final String resourcePublicName,
                                                             final boolean isOgzFile, final boolean isSecured, final IngenicoDeployListener deployListener)
    {
        final String filePathAbsolute = file.getAbsolutePath();
        commerceLogger.info("Deploying resource file: {} with file path of {}", resourcePrivateName, filePathAbsolute);

        final RbaOperationFacade rbaOperationFacade = RbaOperationFacade.instance;

        // The device family flag is forwarded to downloadFile with the other parameters.
        final boolean isUppOrAxium = DeviceInformationHolder.getInstance().isUppOrAxiumDevice();
        final ERROR_ID downloadFileReturnCode =  rbaOperationFacade.downloadFile(filePathAbsolute,
                resourcePrivateName, resourcePublicName, isOgzFile, isSecured, isUppOrAxium);

        final boolean result;
        // Only RESULT_SUCCESS counts as deployed; every other return code takes the failure path.
        if(downloadFileReturnCode == ERROR_ID.RESULT_SUCCESS)
        {
            result = true;
            commerceLogger.info("Resource file {} successfully deployed.", filePathAbsolute);

            if(deployListener != null)
            {
                // The listener gets the SUCCESS status before finishedSuccessfully, in that order.
                deployListener.onStatusUpdate(IngenicoFileWriteStatus.SUCCESS);
                deployListener.finishedSuccessfully();
            }
        }
        else
        {
            result = false;
            // The detailed write status is not in the return code, so it is read from the facade's
            // P62_RES_STATUS parameter after the download and then mapped to an
            // IngenicoFileWriteStatus.
            final IngenicoFileWriteStatus fileWriteStatus = IngenicoFileWriteStatus.getFileWriteStatusById(rbaOperationFacade.getStringParam(PARAMETER_ID.P62_RES_STATUS));
            commerceLogger.error("Deploying resource file {} FAILED with status {} and error {}", filePathAbsolute, fileWriteStatus, downloadFileReturnCode);

            if(deployListener != null)
            {
                deployListener.onStatusUpdate(fileWriteStatus);
                // On failure the listener gets the mapped write status first, then
                // finishedWithError wrapping the raw return code.
                deployListener.finishedWithError(new DeployStatus(downloadFileReturnCode));
            }
        }

        return result;
    }

    /**
     * Returns false without a device call when the name is empty; otherwise returns true only when
     * activateFile returns RESULT_SUCCESS, with the matching listener callback when a listener is
     * given.
     */
    public static synchronized boolean activateDeployedFile(final String resourcePrivateName, final IngenicoActivateFileListener activateFileListener)
    {
        if(ECLStringUtil.isNullOrEmpty(resourcePrivateName, true))
        {
            return false;
        }
        commerceLogger.debug("IngenicoDeployUtil::activateDeployedFile - activating file on device: {}", resourcePrivateName);

        // Starts true and is cleared only on the failure branch.
        boolean result = true;

        final RbaOperationFacade rbaOperationFacade = RbaOperationFacade.instance;
        final ERROR_ID returnCode =  rbaOperationFacade.activateFile(resourcePrivateName);
        if(returnCode == ERROR_ID.RESULT_SUCCESS)
        {
            commerceLogger.debug("IngenicoDeployUtil::activateDeployedFile - successfully activated file {}", resourcePrivateName);
            if(activateFileListener != null)
            {
                activateFileListener.onSuccessfullyActivatedFile();
            }
        }
        else
        {
            commerceLogger.error("IngenicoDeployUtil::activateDeployedFile - failed to activate file {}", resourcePrivateName);
            result = false;
            if(activateFileListener != null)
            {
                activateFileListener.onFailedToActivateFile();
            }
        }

        return result;
    }
}
