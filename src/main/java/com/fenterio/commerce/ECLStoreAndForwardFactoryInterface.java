package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

/**
 * This creates one store-and-forward per gateway adapter, wired to the given listener and logger.
 * setRuntimeContext takes an untyped object and is documented as reserved for the SDK.
 */
@SupportedSince(Version = "6.8.0")
public interface ECLStoreAndForwardFactoryInterface
{
    /**
     * Creates the store and forward for a given account.
     *
     * @param gatewayAdapter            ECLGatewayAdapterInterface
     * @param storeAndForwardListener   ECLStoreAndForwardListener
     * @param commerceLogger            CommerceLogger
     * @return                          ECLStoreAndForwardInterface
     */
    ECLStoreAndForwardInterface createStoreAndForward(ECLGatewayAdapterInterface gatewayAdapter, ECLStoreAndForwardListener storeAndForwardListener, CommerceLogger commerceLogger);

    /**
     * By SDK - Do Not Use
     * @param context   runtime context
     */
    void setRuntimeContext(Object context);
}
