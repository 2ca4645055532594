/*
 * Handles the completion of an account-information transport request and reports the result to an
 * optional listener. requestDone decides between the failure and success callbacks from the
 * response's error and the failSilently flag. requestNotIssued covers a request that never went
 * out. On success the listener receives whatever account.getAccountInformation() holds at that
 * moment.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AccountInformationRetrievalOperation extends UnifiedGatewayTransportReceiverBase<TransportRequest> {

    /** slf4j context */
    private static final Logger slf4jLogger = LoggerFactory.getLogger(AccountInformationRetrievalOperation.class);

    /** Common logger instance */
    private static final CommerceLogger defaultLogger = CommerceLogger.getLogger(slf4jLogger, AccountInformationRetrievalOperation.class.getName());

    private final ECLAccountInformationRetrievalListener listener;
    private final boolean failSilently;

    AccountInformationRetrievalOperation(UnifiedGatewayAccount account,
            ECLAccountInformationRetrievalListener accountInformationRetrievalListener, boolean failSilently,  String componentName) {
        super(account, componentName, defaultLogger);
        this.listener = accountInformationRetrievalListener;
        this.failSilently = failSilently;
    }

    @Override
    public void requestDone(TransportRequest rawResponse) {

        // check for errors from server
        ECCError error = null;

        // A null response counts as a transport communication failure, so the listener always gets
        // an error object rather than null.
        if (rawResponse == null) {
            error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure);
        } else {
            error = rawResponse.getError();
        }

        // When failSilently is true, an error takes the success branch too, and the listener
        // receives the account's current information.
        if (error != null && !failSilently) {
            defaultLogger.error("{} requestDone {}", componentName, error.getDebugDescription());
            if (listener != null) {
                listener.accountInformationRetrievalDidFail(account, error);
            }
        } else {
            defaultLogger.debug("{} requestDone", componentName);
            if (listener != null) {
                listener.accountInformationRetrievalDidSucceed(account, account.getAccountInformation());
            }
        }
    }

    @Override
    public void requestNotIssued(final TransportRequest request, ECCError error) {
        defaultLogger.error("{} requestNotIssued", componentName);
        if (listener != null) {
            listener.accountInformationRetrievalDidFail(account, error);
        }
    }
}
