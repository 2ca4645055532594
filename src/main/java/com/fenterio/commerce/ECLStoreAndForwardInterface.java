/*
 * Declares the engine that authorizes transactions while offline, stores them and later sends them
 * on through processOnline, along with mode, limits, reports and cached account and terminal data.
 * ECLStoreAndForwardFactoryInterface returns instances, and ECLStoreAndForwardAccountInterface
 * exposes several of the same calls to account users.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "6.8.0")
public interface ECLStoreAndForwardInterface
{
    /**
     * Returns an outcome, whereas reverseTransaction reports only an ECCError and
     * finalizeTransaction returns nothing.
     */
    ECLTransactionOutcome authorizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, boolean expectedRetryAllowed);
    ECCError reverseTransaction(ECLTransactionInterface originalTransaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome originalOutcome);
    void finalizeTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLCardReaderAttributes cardReaderAttributes, ECLTransactionOutcome transactionOutcome);
    void processOnline();
    void onlineSucceeded();
    ECLStoreAndForwardMode getStoreAndForwardMode();
    boolean setStoreAndForwardMode(ECLStoreAndForwardMode mode, int failureCountThreshold);
    boolean shouldAttemptToAuthorize(ECCError terminalConnectionState);
    ECLStoreAndForwardReport report();
    boolean isAuthorizingOffline();
    /**
     * Each cache method pairs with the retrieve method of the same type below.
     */
    void cacheAccountInformation(ECLAccountInformation accountInformation);
    void cacheTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration);
    ECLAccountInformation retrieveCachedAccountInformation();
    ECLTerminalConfiguration retrieveCachedTerminalConfiguration();
    boolean changeDatabaseEncryptionKey(final byte[] encryptionKey);
    void shutdown();
    void setTransactionLimits(ECLStoreAndForwardTransactionLimits limits);
}
