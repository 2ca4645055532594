/*
 * Chooses an account implementation from the listener's type and the gateway type, returning null
 * when neither case applies.
 */
package com.fenterio.commerce;

/**
 * <p>
 * This is a class to create a UnifiedGatewayAccount
 *
 * It creates a UnifiedGatewayAccount if the Dispatcher ECLPaymentGatewayType is UnifiedGateway identifier
 */
class UnifiedGatewayAccountCreator implements AccountCreator {

    /**
     * Uses the default server and enables request/response logging.
     */
    @Override
    public ECLAccountInterface createAccountIfAppropriate(ECLAccountListener accountListener, ECLDispatcher dispatcher, ECLPaymentGatewayType accountGatewayType) {
        return createAccount( accountListener, dispatcher, accountGatewayType, true );
    }

    /**
     * UnifiedGateway needs an ECLUnifiedGatewayAccountListener, so a plain listener with that type
     * gets null. Type None gives AccountNoPaymentGateway for any listener, and every other type
     * gives null.
     */
    ECLAccountInterface createAccount(ECLAccountListener accountListener, ECLDispatcher dispatcher, ECLPaymentGatewayType accountGatewayType, boolean useDefaultServer) {
        if (accountListener instanceof ECLUnifiedGatewayAccountListener
                && accountGatewayType == ECLPaymentGatewayType.UnifiedGateway) {
            ECLUnifiedGatewayAccountListener unifiedListener = (ECLUnifiedGatewayAccountListener)accountListener;
            return new UnifiedGatewayAccount(unifiedListener, dispatcher, useDefaultServer, true);
        } else if (accountGatewayType == ECLPaymentGatewayType.None) {
            return new AccountNoPaymentGateway(accountListener, dispatcher, true);
        } else {
        return null;
    }
    }

    /**
     * Unlike createAccount, this has no None branch, so type None yields null here.
     */
    ECLAccountInterface createAccountWithOptions(ECLAccountListener accountListener, ECLDispatcher dispatcher, ECLPaymentGatewayType accountGatewayType, boolean useDefaultServer, boolean enableRequestResponseLogging) {
        if (accountListener instanceof ECLUnifiedGatewayAccountListener
                && accountGatewayType == ECLPaymentGatewayType.UnifiedGateway) {
            ECLUnifiedGatewayAccountListener unifiedListener = (ECLUnifiedGatewayAccountListener)accountListener;
            return new UnifiedGatewayAccount(unifiedListener, dispatcher, useDefaultServer, enableRequestResponseLogging);
        } else {
            return null;
        }
    }
}
