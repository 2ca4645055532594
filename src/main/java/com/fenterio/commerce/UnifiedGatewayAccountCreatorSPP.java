package com.fenterio.commerce;

import com.fenterio.spp.hostmodule.manager.HostModuleManager;

/**
 * <p>
 * This is a class to create a UnifiedGatewayAccountSPP
 *
 * It creates a UnifiedGatewayAccountSPP if the Dispatcher ECLPaymentGatewayType is UnifiedGateway identifier
 */
class UnifiedGatewayAccountCreatorSPP implements AccountCreator {

    @Override
    public ECLAccountInterface createAccountIfAppropriate(ECLAccountListener accountListener, ECLDispatcher dispatcher, ECLPaymentGatewayType accountGatewayType) {
        return createAccount( accountListener, dispatcher, accountGatewayType, true );
    }

    /**
     * Same rules as the non-SPP creator, but the unified account is an SPP account with a null
     * host module manager. Type None yields AccountNoPaymentGateway for any listener; other
     * combinations return null.
     */
    ECLAccountInterface createAccount(ECLAccountListener accountListener, ECLDispatcher dispatcher, ECLPaymentGatewayType accountGatewayType, boolean useDefaultServer) {
        if (accountListener instanceof ECLUnifiedGatewayAccountListener
                && accountGatewayType == ECLPaymentGatewayType.UnifiedGateway) {
            return createAccountWithHostModule( accountListener, dispatcher, accountGatewayType, useDefaultServer, true, null );
        }

        if (accountGatewayType == ECLPaymentGatewayType.None) {
            return new AccountNoPaymentGateway(accountListener, dispatcher, true);
        }

        return null;
    }

    /**
     * Type None returns null here, and the host module manager passed on is null.
     */
    ECLAccountInterface createAccountWithOptions(ECLAccountListener accountListener, ECLDispatcher dispatcher, ECLPaymentGatewayType accountGatewayType, boolean useDefaultServer, boolean enableRequestResponseLogging) {
        if (accountListener instanceof ECLUnifiedGatewayAccountListener
                && accountGatewayType == ECLPaymentGatewayType.UnifiedGateway) {
            return createAccountWithHostModule( accountListener, dispatcher, accountGatewayType, useDefaultServer, enableRequestResponseLogging, null );
        } else {
            return null;
        }
    }

    /**
     * This method handles account creation for SPP with all of the options.
     * @param accountListener   Where responses will be delivered
     * @param dispatcher Where requests will be delivered, if relevant
     * @param accountGatewayType Only UnifiedGateway is supported.
     * @param useDefaultServer If false, the default server url will not be used.
     * @param enableRequestResponseLogging if set to false, commerce will not log the response and request from the server.
     * @param hostModuleManager HostModuleManager instance, may be null.
     * @see HostModuleManager
     * @return The unified gateway account, or null if the listener or gateway type is not supported
     */
    ECLAccountInterface createAccountWithHostModule(ECLAccountListener accountListener, ECLDispatcher dispatcher, ECLPaymentGatewayType accountGatewayType, boolean useDefaultServer, boolean enableRequestResponseLogging, HostModuleManager hostModuleManager ) {
        if (accountListener instanceof ECLUnifiedGatewayAccountListener
                && accountGatewayType == ECLPaymentGatewayType.UnifiedGateway) {
            ECLUnifiedGatewayAccountListener unifiedListener = (ECLUnifiedGatewayAccountListener)accountListener;
            return new UnifiedGatewayAccountSPP(unifiedListener, dispatcher, useDefaultServer, enableRequestResponseLogging, hostModuleManager);
        } else {
            return null;
        }
    }
}
