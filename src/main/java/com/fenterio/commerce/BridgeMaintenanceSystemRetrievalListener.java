package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.io.InputStream;
import java.util.List;

@SupportedSince( Version = "5.5.0" )
public interface BridgeMaintenanceSystemRetrievalListener {

    /**
     * Called when a UUID request fails. The listener given with the request is handed back
     * unchanged.
     */
    void bridgeMaintenanceSystemGetUuidRetrievalDidFail(ECCError error, ECLAccountValidationListener listener);

    /**
     * Called when a UUID has been received from the server.
     *
     * @param uuid    UUID returned from the server.
     * @param listener       Listener instance.
     */
    void bridgeMaintenanceSystemGetUuidRetrievalDidSucceed(String uuid, ECLAccountValidationListener listener);

    /**
     * Called when the action list could not be retrieved.
     */
    void bridgeMaintenanceSystemGetActionsRetrievalDidFail(ECCError error);

    /**
     * Called when a set of actions has been received from the server.
     *
     * @param actions Actions returned from the server.
     */
    void bridgeMaintenanceSystemGetActionsRetrievalDidSucceed(List<BridgeMaintenanceSystemAction> actions);

    /**
     * Called when an action result could not be sent or was cancelled.
     */
    void bridgeMaintenanceSystemActionResultRetrievalDidFail(ECCError error);

    /**
     * Called when an action result has been reported to the server.
     */
    void bridgeMaintenanceSystemActionResultRetrievalDidSucceed();

    /**
     * Called when a file download fails, along with the action it was for.
     */
    void bridgeMaintenanceSystemGetFileRetrievalDidFail(BridgeMaintenanceSystemAction action, ECCError error);

    /**
     * Called when a file has been received from the server.
     *
     * @param action The action whose file was requested
     * @param data The file data, as an input stream
     */
    void bridgeMaintenanceSystemGetFileRetrievalDidSucceed(BridgeMaintenanceSystemAction action, InputStream data);
}
