package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTerminalDeviceConfiguration;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;

import java.util.EnumSet;
import java.util.List;

/**
 * Base functionality of account.
 */
public interface ECLAccountInterface {

    /**
     * Get the historian belonging to the account.
     *
     * @return The account's Historian.
     */
    ECLHistorianInterface getHistorian();

    /**
     * Get the card reader accessory interface collection.
     *
     * @return The account's card reader accessory device collection.
     */
    ECLDevicesInterface<ECLCardReaderInterface> getCardReaders();

  /**
   * Get the check reader accessory interface collection.
   *
   * @return The account's check reader accessory device collection.
   */
  ECLDevicesInterface<ECLCheckReaderInterface> getCheckReaders();

    /**
     * Get the printer accessory interface collection.
     *
     * @return The account's printer accessory device collection.
     */
    ECLDevicesInterface<ECLPrinterInterface> getPrinters();

    /**
     * Search for the devices of every enabled device type; the results of all types are reported
     * together once every search is done.
     *
     * @param listener Told of the devices found and of the end of the search.
     * @param forceToDisconnect Whether a connected device may be disconnected to search.
     * @param timeout The search timeout.
     * @return null when the search started, else the reason it did not.
     */
    ECCError findDevices(ECLFindDevicesListener listener, boolean forceToDisconnect, int timeout);

    /**
     * Get the terminal configuration of this account.
     *
     * @return The terminal configuration, or null before it is known.
     */
    ECLTerminalConfiguration getTerminalConfiguration();

    /**
     * Get the transaction processor belonging to the account.
     *
     * @return The ECLAccount's transaction processor.
     */
    ECLTransactionProcessorInterface getTransactionProcessor();

    /**
     * Get the receipt processor for this ECLAccount.
     *
     * @return The ECLAccount's receipt processor.
     */
    ECLReceiptProcessorInterface getReceiptProcessor();

    /**
     * Retrieve Account Session Keys.
     *
     * @param sessionKeysTypesFilter Types of session keys to retrieve.
     * @param sessionKeysListener Listener to be invoked upon completion.
     */
    void retrieveAccountSessionKeys(EnumSet<ECLSessionKeyType> sessionKeysTypesFilter,
          ECLAccountRetrieveSessionKeysListener sessionKeysListener);

    /**
     * Update keys on a card reader.
     *
     * @param cardReader Card reader whose keys are updated.
     * @param updateKeysList Keys that will be updated.
     */
    @CsdkApiChange(type = ECLApiChangeType.Update, version = "6.5.0")
    void updateKeys(ECLCardReaderInterface cardReader, String updateKeysList);

    /**
     * Retrieve the Account Information.
     *
     * @param accountInformationRetrievalListener Listener to be invoked upon completion.
     */
    void retrieveAccountInformation(
        ECLAccountInformationRetrievalListener accountInformationRetrievalListener);

    /**
     * Retrieve the Account Information, forcing an update.
     *
     * @param accountInformationRetrievalListener Listener to be invoked upon completion.
     */
    void retrieveAccountInformationWithUpdate(
        ECLAccountInformationRetrievalListener accountInformationRetrievalListener);

    /**
     * Method to validate account.
     *
     * @param accountValidationListener Listener to be invoked upon completion.
     */
    void validateAccount(ECLAccountValidationListener accountValidationListener);

    /**
     * Notify the account that its properties changed.
     *
     * @param accountValidationListener Listener to be invoked upon completion.
     */
    void propertiesDidChange(ECLAccountValidationListener accountValidationListener);

    /**
     * Getter for the EnvironmentInfo object
     *
     * @return the environment info object tied to the current account configuration
     */
    ECLEnvironmentInfoInterface getEnvironmentInfo();

    /**
    * Setter for the transaction lane number.
    *
    * @param tln Transaction Lane Number.
    */
    public void setTransactionLaneNumber(String tln);

    /**
    * Getter for the transaction lane number.
    *
    * @return String Transaction Lane Number.
    */
    public String getTransactionLaneNumber();

    /**
     * Is search transaction supported for the account.
     *
     * @return false if search transaction is not supported for this account.
     */
    public boolean isSearchTransactionSupported();

    /**
     * Setter for the credential object.
     *
     * @param credential credential bound to this account.
     * @param setCredentialListener callback to be invoked when the setting of the credential succeeds and fails.
     */
    public void setCredential(ECLAccountCredential credential, ECLSetCredentialListener setCredentialListener);

    /**
     * Get the credential object bound to this account.
     *
     * @return Credential hashmap data.
     */
    public ECLAccountCredential getCredential();

    /**
     * Get the account information object.
     * 
     * @return Information around each account.
     */
    public ECLAccountInformation getAccountInformation();

    /**
     * Notify the account that the app became active.
     */
    public void appDidBecomeActive();

    /**
     * Notify the account that the app is going to terminate.
     */
    public void appWillTerminate();

    /**
     * Notify the account that the app is going into a background state.
     */
    public void appWillResignActive();
    
    /**
     * Get the current valid default terminal language.
     * @param includeSupportedLanguages whether to include the supported languages.
     * @return the default terminal language.
     */
    public ECLLanguageInformation getLanguageInformation(boolean includeSupportedLanguages);
  
    /**
     * Override the signature option for this account.
     * @param signatureOption the signature option to use on this account.
     */
    public void overrideSignatureOption(ECLSignatureOption signatureOption);

    /**
     * Overrides default terminal language with a new destination terminal language for future
     * transactions occurring on this account instance.
     * @param languageInformation contains id and isoCode to identify the desired language to use on this account.
     * @return the new overridden language.
     */
    public ECLLanguageInformation overrideDefaultTerminalLanguage(ECLLanguageInformation languageInformation);

  /**
   * Method to set the debit network preferences granted by the merchant account application processor
   *
   * @param debitNetworkPreferences debit network preferences granted by the merchant account application
   */
  public void overrideDebitNetworkPreferences(ECLDebitNetworkPreferences debitNetworkPreferences);

    /**
     * Set the terminal card holder input mode on the account.
     *
     * @param terminalCardholderInputMode mode to be set.
     */
    public void setTerminalCardholderInputMode(ECLTerminalCardholderInputMode
                                               terminalCardholderInputMode);

    /**
     * Method to set the terminal device configuration for the account.
     * @param deviceConfiguration object representing the configuration
     */
    void setTerminalDeviceConfiguration(ECLTerminalDeviceConfiguration deviceConfiguration);

  /**
   * Getter for get global listener.
   *
   * @return ECLAccountListener listener.
   */
  public ECLAccountListener getListener();

  /**
   * Setter for the TMS update listener.
   *
   * @param listener that responds to TMS updates.
   */
  @SupportedSince(Version = "5.5.0")
  void setTmsUpdateListener(ECLTmsUpdateListener listener);

  /**
   * Set the update keys listener.
   *
   * @param listener the update keys callback.
   */
  void setUpdateKeysListener(ECLUpdateKeysListener listener);

  /**
   * Set the card reader daily reboot notification listener.
   * 
   * @param listener the card reader daily reboot notification callback.
   */
  void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener listener);

  /**
   * Set the card reader serial number listener.
   *
   * @param listener the card reader serial number callback.
   */
  void setCardReaderSerialNumberListener(ECLCardReaderSerialNumberListener listener);

  /**
   * Set if this account has to validate the credential object.
   *
   * @param requiresCredentialValidation whether this account validates the credential.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
  void setRequiresCredentialValidation(boolean requiresCredentialValidation);

  /**
   * Get if this account has to validate the credential object.
   *
   * @return whether this account validates the credential.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
  boolean getRequiresCredentialValidation();

  /**
   * Validate the BMS credentials for this account.
   *
   * @param accountValidationListener the credential validation listener.
   */
  @SupportedSince(Version = "5.6.0")
  public void validateBmsCredentials(ECLAccountValidationListener accountValidationListener);

  /**
   * Get the store and forward information.
   * @return S&F account settings.
   */
  @CsdkApiChange(type = ECLApiChangeType.Update, version = "6.8.0")
  ECLStoreAndForwardAccountInterface getStoreAndForward();

  /**
   * Reinitialize the store and forward object.
   */
  @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
  void reinitializeStoreAndForward();

  /**
   * Ordered list of required or suggested credential attributes by this account.
   *
   * @return the ordered list of credential attribute keys that is required or suggested.
   */
  public List<String> getSupportedCredentialAttributes();
}
