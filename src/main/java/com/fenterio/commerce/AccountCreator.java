/*
 * Factory contract that may build an account from a listener, dispatcher and gateway type.
 */
package com.fenterio.commerce;

interface AccountCreator {

	ECLAccountInterface createAccountIfAppropriate(ECLAccountListener accountListener, ECLDispatcher dispatcher,
			ECLPaymentGatewayType paymentGatewayType);

}
