/*
 * Creates an AccountNoPaymentGateway only when the requested gateway type is None, and returns
 * null for any other type.
 */
package com.fenterio.commerce;

/**
 * Account Creator implementation of the No Payment gateway
 */
public class NoPaymentGatewayAccountCreator implements AccountCreator {

    @Override
    public ECLAccountInterface createAccountIfAppropriate(ECLAccountListener listener, ECLDispatcher dispatcher, ECLPaymentGatewayType paymentGatewayType) {
        // Always passes true as the credential flag to createAccount.
        return createAccount(listener, dispatcher, paymentGatewayType, true);
    }

    ECLAccountInterface createAccount(final ECLAccountListener listener, final ECLDispatcher dispatcher, final ECLPaymentGatewayType paymentGatewayType, boolean credential) {
        if (paymentGatewayType == ECLPaymentGatewayType.None) {
            return new AccountNoPaymentGateway(listener, dispatcher, credential);
        }
        return null;
    }

}
