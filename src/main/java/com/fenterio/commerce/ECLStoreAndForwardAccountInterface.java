package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Interface defining behavior for ECLAccount to provide use of the Simplified Store & Forward QCT
 */
@SupportedSince(Version = "6.8.0")
public interface ECLStoreAndForwardAccountInterface
{
    /**
     * Gets the mode of the Store & Forward
     *
     * @return  ECLStoreAndForwardMode
     */
    ECLStoreAndForwardMode getStoreAndForwardMode();

    /**
     * Sets the mode of the Store & Forward
     *
     * @param mode                  ECLStoreAndForwardMode
     * @param failureCountThreshold failure count threshold
     * @return                      true if success | false
     */
    boolean setStoreAndForwardMode(ECLStoreAndForwardMode mode, int failureCountThreshold);


    /**
     * Gets true if the requiresCredentialValidation parameter is true, false otherwise.
     *
     * @return  boolean
     */
    boolean getRequiresCredentialValidation();

    /**
     * Sets the requires credential validation parameter.
     *
     * @param requiresCredentialValidation indicates the account requires gateway credential validation during
     *                                     processOnline.
     */
    void setRequiresCredentialValidation(boolean requiresCredentialValidation);

    /**
     * Returns a report of the store and forward transactions.
     *
     * @return                     a populated ECLStoreAndForwardReport
     */
    ECLStoreAndForwardReport report();

    /**
     * Processes the stored transactions online.
     */
    void processOnline();

    /**
     * Gets true if this account can switch account when authorizing offline.
     *
     * @return  boolean
     */
    boolean getCanSwitchAccountWhenAuthorizingOffline();

    /**
     * Sets if this account can switch account when authorizing offline.
     *
     * @param canSwitchAccountWhenAuthorizingOffline    boolean
     */
    void setCanSwitchAccountWhenAuthorizingOffline(boolean canSwitchAccountWhenAuthorizingOffline);

    /**
     * Is the account currently authorizing offline.
     *
     * @return boolean
     */
    boolean isAuthorizingOffline();

    /**
     * Changes the key used to encrypt the database.
     *
     * @param encryptionKey the new encryption key
     * @return true if successful
     */
    boolean changeDatabaseEncryptionKey(final byte[] encryptionKey);
}
