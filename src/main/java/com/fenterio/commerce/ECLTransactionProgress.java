package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Progress statuses reported while a transaction or a device operation runs. Most of them form
 * STARTED and COMPLETED (or ABORTED) pairs named after the same step. Declaration order fixes
 * ordinal() and the order of values(), so adding a constant anywhere but the end shifts every
 * later ordinal. Renaming a constant changes name() and breaks valueOf() on the old text. The CPI
 * group ends its pairs with _COMPLETE rather than _COMPLETED, so code that matches on a name
 * suffix has to allow for both.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.1.0")
@SupportedSince(Version = "1.2.4")
public enum ECLTransactionProgress
{
    /**
     * The transaction process has started.
     */
    STARTING,

    /**
     * Unable to determine the progress of the transaction processing.
     */
    UNDEFINED,

    /**
     * The Fenterio Application is requesting authorisation from the card.
     */

    ONLINE_AUTHORISATION,

    /**
     * The Fenterio Application is prompting for card entry. The application is waiting for the user to enter a valid
     * card.
     */

    CARD_ENTRY_PROMPTED,

    /**
     * The Fenterio Application has prompted for card entry, but the card entered was invalid. The Fenterio Application
     * should prompt the user to enter the card again.
     */

    BAD_CARD_ENTRY_PROMPTED,

    /**
     * The Fenterio Application failed in reading the card.
     */

    CARD_READ_ERROR,

    /**
     * The Fenterio Application received a card read error from service
     */

    CARD_READ_DECLINED,

    /**
     * The Fenterio Application encountered an insert error
     */

    CARD_INSERT_ERROR,

    /**
     * The Fenterio Application is prompting for card removal. Do not report a successful transaction until
     * CARD_REMOVED has been reported.
     */

    CARD_REMOVE_PROMPTED,

    /**
     * The card was removed.
     */

    CARD_REMOVED,

    /**
     * The Fenterio Application found that the purchase amount exceeded the floor limit for this card and can not
     * continue with the transaction.
     */

    CARD_FLOOR_LIMIT_EXCEEDED,

    /**
     * The Fenterio Application found that the purchase amount (for proximity chip credit card) exceeded the floor limit
     * for this card and can not continue with the transaction.
     */

    CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED,

    /**
     * The Fenterio Application has read a smartcard.
     */

    SMARTCARD_INSERTED,

    /**
     * The smartcard should now be removed. Wait for the SMARTCARD_REMOVED status before completing the transaction.
     */

    SMARTCARD_REMOVE_PROMPTED,

    /**
     * The smartcard has been removed.
     */

    SMARTCARD_REMOVED,

    /**
     * The Fenterio Application is communicating with the smartcard.
     */

    SMARTCARD_PROCESSING,

    /**
     * The Fenterio Application is performing smartcard processing and will be requesting connection to the service.
     */

    SMARTCARD_PROCESSING_ONLINE,

    /**
     * The smartcard transaction is being reversed.
     */

    SMARTCARD_REVERSING,

    /**
     * An attempt to enter the card has been bypassed.
     */

    CARD_ENTRY_BYPASSED,

    /**
     * An attempt to enter the card has timed out.
     */

    CARD_ENTRY_TIMED_OUT,

    /**
     * An attempt to enter the card has been aborted.
     */

    CARD_ENTRY_ABORTED,

    /**
     * Card swiped at attached reader.
     */

    CARD_SWIPED,

    /**
     * Card tapped (contactless) at attached reader.
     */

    CARD_TAPPED,

    /**
     * Card details manually entered at attached reader.
     */

    CARD_MANUALLY_ENTERED,

    /**
     * Smartcard tapped (contactless) at attached reader.
     */

    SMARTCARD_TAPPED,

    /**
     * Smartcard swiped at attached reader · Fallback (to swipe) to Smartcard is prohibited
     */

    CARD_SWIPE_SMARTCARD_REJECTED,

    /**
     * Card swiped at attached reader · Error occurred during swipe
     */

    CARD_SWIPE_ERROR,

    /**
     * Card swiped at attached reader · Fallback (to swipe) has been prompted
     */

    CARD_SWIPE_FALLBACK_PROMPTED,

    /**
     * The user has selected a language on the POS.
     * The parameter value will contain the language code of the selected language.
     */

    LANGUAGE_SELECTED_MANUALLY,

    /**
     * The default language is selected automatically because the user did not make a choice on the POS.
     * The parameter value will contain the language code of the default language.
     */

    LANGUAGE_SELECTED_AUTOMATICALLY,

    /**
     * A multi-EMV-application smart card has been encountered and application selection is being initiated.
     */

    APPLICATION_SELECTION_STARTED,

    /**
     * The user has manually chosen the EMV application on the POS.
     * The parameter value will contain the index of the selected application.
     */

    APPLICATION_SELECTED_MANUALLY,

    /**
     * An EMV application is automatically selected because the user did not make a choice on the POS.
     * The parameter value will contain the index of the selected application.
     */

    APPLICATION_SELECTED_AUTOMATICALLY,

    /**
     * The user has accepted the previously selected EMV application.
     */

    APPLICATION_SELECTION_ACCEPTED,

    /**
     * The user has rejected the previously selected EMV application.
     * This status will be followed by APPLICATION_SELECTION_STARTED status.
     */

    APPLICATION_SELECTION_REJECTED,

    /**
     * The user has made a choice of EMV application.
     */

    APPLICATION_SELECTION_COMPLETED,

    /**
     * Application selection process initiated by POS.
     */

    EXTERNAL_APPLICATION_SELECTION_STARTED,

    /**
     * Payment method selection process initiated by POS. <br>
     * <br>
     * Example: <br>
     * When a MSR (Magnetic Stripe Reader) is connected, the POS will prompt the user for a payment method choice
     * before waiting a swipe input. The SDK will be reporting the EXTERNAL_PAYMENT_TYPE_SELECTION_STARTED status as soon
     * as the POS does it. The SDK will be waiting for the POS to complete its payment method selection.
     */

    EXTERNAL_PAYMENT_TYPE_SELECTION_STARTED,

    /**
     * Payment method selection process initiated by POS has been completed. The SDK can start its transaction flow on
     * the connected card reader.
     */

    EXTERNAL_PAYMENT_TYPE_SELECTION_COMPLETED,

    /**
     * Account Type selection is triggered by a specific combination of card type, particular service code and payment application used.
     */

    EXTERNAL_ACCOUNT_TYPE_SELECTION_STARTED,

    /**
     * This is a finite list of values for Account Type selection. It is selected by the connected POS.
     */

    EXTERNAL_ACCOUNT_TYPE_SELECTION_COMPLETED,

    /**
     * The gratuity entry process has started.
     */
    GRATUITY_ENTRY_STARTED,

    /**
     * The gratuity value has been entered.
     */
    GRATUITY_ENTRY_COMPLETED,

    /**
     * Last gratuity option is selected. User opted to change language.
     */
    CHANGE_LANGUAGE_STARTED,

    /**
     * User completed language change.
     */
    CHANGE_LANGUAGE_COMPLETED,

    /**
     * User selected one of three gratuity options (15%, 20%, 25%).
     */
    GRATUITY_QUICK_VALUE_ENTRY_STARTED,

    /**
     * User completed gratuity value entry by selecting one of three options (15%, 20%, 25%).
     */
    GRATUITY_QUICK_VALUE_ENTRY_COMPLETED,

    /**
     * User is entering custom gratuity amount.
     */
    GRATUITY_CUSTOM_VALUE_ENTRY_STARTED,

    /**
     * User completed custom gratuity amount entry.
     */
    GRATUITY_CUSTOM_VALUE_ENTRY_COMPLETED,

    /**
     * User is asked to verify custom amount entered.
     */
    GRATUITY_VALUE_VERIFICATION_STARTED,

    /**
     * User completed verification process.
     */
    GRATUITY_VALUE_VERIFICATION_COMPLETED,

    /**
     * User is asked to confirm cancellation gratuity entry.
     */
    GRATUITY_CANCELLATION_CONFIRMATION_STARTED,

    /**
     * User completed cancellation procedure.
     */
    GRATUITY_CANCELLATION_CONFIRMATION_COMPLETED,

    /**
     * The PIN entry phase of the transaction processing has started.
     */

    PIN_ENTRY_STARTED,

    /**
     * The Fenterio Application has accepted the card based on the results of offline authorisation. The PIN was
     * encrypted but could not be verified due to the requirement for offline authorisation.
     */

    PIN_ENTRY_OFFLINE_ACCEPTED,

    /**
     * The Fenterio Application has accepted the card based on the results of online authorisation. The service has
     * verified the PIN and indicated that the PIN is acceptable.
     */

    PIN_ENTRY_ONLINE_ACCEPTED,

    /**
     * The PIN entry phase of the transaction processing has completed successfully.
     */

    PIN_ENTRY_COMPLETED,

    /**
     * The user has aborted PIN entry phase.
     */

    PIN_ENTRY_ABORTED,

    /**
     * The user has bypassed PIN entry phase.
     */

    PIN_ENTRY_BYPASSED,

    /**
     * PIN entry phase has timed out.
     */

    PIN_ENTRY_TIMED_OUT,

    /**
     * User has entered incorrect PIN into a PIN pad.
     */

    PIN_ENTRY_INCORRECT,

    /**
     * User has entered incorrect PIN into a PIN pad and has indicated that that PIN is the last PIN user can enter.
     */

    LAST_PIN_ENTRY,

    /**
     * The amount confirmation phase has started
     */

    AMOUNT_CONFIRMATION_STARTED,

    /**
     * User acknowledged that the amount is correct. The transaction processing has completed successfully.
     */

    AMOUNT_CONFIRMATION_COMPLETED,

    /**
     * User aborted the amount confirmation phase. The transaction processing should be reversed.
     */

    AMOUNT_CONFIRMATION_ABORTED,

    /**
     * The amount confirmation has been bypassed. This information is used to assess confirmations.
     * This is done by the SDK. It does not reflect any POS state!
     */

    AMOUNT_CONFIRMATION_BYPASSED,

    /**
     * The amount confirmation phase has timed out. The transaction processing should be reversed.
     */

    AMOUNT_CONFIRMATION_TIMED_OUT,

    /**
     * The signature verification phase has started.
     */

    SIGNATURE_VERIFICATION_STARTED,

    /**
     * The signature verification phase has completed. The transaction processing has completed successfully.
     * !!!!!!!!!!!!!!WARNING!!!!!!!!!!!!!!!!!!!!!!
     * This state will be reported only in the context of standard
     * payment type (credit card swiped via SDK compatible payment
     * terminal). The context of this state is completely different for
     * signature payments (signature bytes retrieved via evoPOS).
     * !!!!!!!!!!!!!!WARNING!!!!!!!!!!!!!!!!!!!!!!
     */

    SIGNATURE_VERIFICATION_COMPLETED,

    /**
     * The voice referral phase has started.
     */

    VOICE_REFERRAL_STARTED,

    /**
     * The original voice referral phase has completed. The service has provided authorisation.
     */

    VOICE_REFERRAL_COMPLETED,

    /**
     * Signature payment result processing started.
     */

    SIGNATURE_PROCESSING_STARTED,

    /**
     * Voice referral result processing started.
     */

    VOICE_REFERRAL_PROCESSING_STARTED,

    /**
     * CPI service device keys update started.
     */
    DEVICE_KEYS_UPDATE_STARTED,

    /**
     * CPI service device keys update completed.
     */
    DEVICE_KEYS_UPDATE_COMPLETED,

    /**
     * CPI service device keys update aborted.
     */
    DEVICE_KEYS_UPDATE_ABORTED,

    /**
     * MAC value request initiated.
     */
    MAC_VALUE_CALCULATION_STARTED,

    /**
     * MAC value returned from POS.
     */
    MAC_VALUE_CALCULATION_COMPLETED,

    /**
     * MAC value request aborted - value not returned.
     */
    MAC_VALUE_CALCULATION_ABORTED,

    /**
     * MAC value validation initiated.
     */
    MAC_VALUE_VALIDATION_STARTED,

    /**
     * MAC value validated by the POS and result returned by the device.
     */
    MAC_VALUE_VALIDATION_COMPLETED,

    /**
     * MAC value validation was aborted by the device.
     */
    MAC_VALUE_VALIDATION_ABORTED,

    /**
     * Device session keys loading started.
     */
    SESSION_KEY_LOADING_STARTED,

    /**
     * Device session keys loading completed.
     */
    SESSION_KEY_LOADING_COMPLETED,

    /**
     * Device session keys loading aborted.
     */
    SESSION_KEY_LOADING_ABORTED,

    /**
     * Device session keys retrieval started.
     */
    SESSION_KEY_RETRIEVAL_STARTED,

    /**
     * Device session keys retrieval completed.
     */
    SESSION_KEY_RETRIEVAL_COMPLETED,

    /**
     * Device session keys retrieval aborted.
     */
    SESSION_KEY_RETRIEVAL_ABORTED,

    /**
     * Fenterio update is started
     */
    FENTERIO_UPDATE_STARTED,

    /**
     * Reboot step of the Fenterio update begun by FENTERIO_UPDATE_STARTED. Each update kind here
     * (Fenterio, certificate, EMV key, firmware, firmware patch) has its own constant ending in
     * _REBOOT. A listener that reacts to any update reboot must therefore test each of them.
     */
    FENTERIO_UPDATE_REBOOT,

    /**
     * Certificate update is started
     */
    CERTIFICATE_UPDATE_STARTED,

    /**
     * Reboot step of the certificate update begun by CERTIFICATE_UPDATE_STARTED.
     */
    CERTIFICATE_UPDATE_REBOOT,
    /**
     * Reboot step of an EMV key update. This is the only constant here that names that update.
     */
    EMV_KEY_UPDATE_REBOOT,

    /**
     * Firmware update is started
     */
    FIRMWARE_UPDATE_STARTED,

    /**
     * Reboot step of the firmware update begun by FIRMWARE_UPDATE_STARTED. FIRMWARE_PATCH_REBOOT
     * is the separate reboot status for FIRMWARE_PATCH_STARTED.
     */
    FIRMWARE_UPDATE_REBOOT,

    /**
     * Device was updated successfully
     */
    DEVICE_UPDATE_COMPLETED,

    /**
     * Device update was aborted
     */
    DEVICE_UPDATE_ABORTED,

    /**
     * evoPOS command to initiate a waiting period.
     */
    PIN_PAD_WAITING_STARTED,
    /**
     * During the waiting period the device continues firing caretaker commands to POS.
     */
    PIN_PAD_WAITING,
    /**
     * Ending of a waiting period.
     */
    PIN_PAD_WAITING_COMPLETED,
    /**
     * Initializing the device.
     */
    PIN_PAD_INITIALIZING,
    /**
     * ATM card reading failed.
     */
    ATM_CARD_REJECTED,
    /**
     * Transaction completed at the level of P2PE terminal driver.
     */
    TRANSACTION_COMPLETED,

    /**
     * Signature drawing from POS default location has started
     */
    PIN_PAD_SIGNATURE_DRAWING_STARTED,

    /**
     * Signature drawing from POS default location has finished
     */
    PIN_PAD_SIGNATURE_DRAWING_COMPLETED,

    /**
     * PIN pad reset, a status of its own next to PIN_PAD_REBOOTING and PIN_PAD_RECONNECT.
     */
    PIN_PAD_RESETTING,
    /**
     * PIN pad reboot. It is distinct from the update-specific _REBOOT constants above, which name
     * the update behind the restart.
     */
    PIN_PAD_REBOOTING,
    /**
     * Opening half of the pair closed by CARD_READER_TRANSACTION_COMPLETED below.
     */
    CARD_READER_TRANSACTION_STARTED,
    /**
     * MSR was opened for input and received at least one card processed successfully
     */
    CARD_READER_TRANSACTION_COMPLETED,
    /**
     * User prompted to select payment type - Credit or Debit
     */
    PAYMENT_TYPE_SELECTION_STARTED,
    /**
     * User selected payment type - Credit or Debit
     */
    PAYMENT_TYPE_SELECTION_COMPLETED,
    /**
     * User prompted to select account type - Savings, Checkings or Default
     */
    ACCOUNT_TYPE_SELECTION_STARTED,
    /**
     * User selected account type - Savings, Checkings or Default
     */
    ACCOUNT_TYPE_SELECTION_COMPLETED,
    /**
     * Device pairing started
     */
    DEVICE_PAIRING_STARTED,
    /**
     * Device pairing completed
     */
    DEVICE_PAIRING_COMPLETED,

    /**
     * Card entry has completed.
     */
    CARD_ENTRY_COMPLETED,

    /**
     * User failed to load EMV service code or user service code from a card using a default reader. The card will be inactive
     * and non-financial transactions will not be possible. Please reinsert the card on the default reader. Then swipe the card on the default reader.
     */
    REINSERT_PROMPTED,

    /**
     * User failed to load EMV service code or user service code from a card using a default reader. The card will be inactive
     * and non-financial transactions will not be possible. Please reinsert the card on the default reader or swipe the card on the device/reader.
     */
    SWIPE_CARD_ERROR_AND_CARD_ENTRY_PROMPTED,

    /**
     * User failed to load EMV service code or user service code from a card using a default reader. The card will be inactive
     * and non-financial transactions will not be possible. Please swipe the card on the default reader.
     */
    CARD_RESWIPE_PROMPTED,

    /**
     * Card Insert prompt
     */
    CARD_INSERT_PROMPTED,

    /**
     * Card Swipe prompt
     */
    CARD_SWIPE_PROMPTED,

    /**
     * Card Insert or Swipe prompt
     */
    CARD_INSERT_OR_SWIPE_PROMPTED,

    /**
     * Check Contactless Phone
     */
    CHECK_CONTACTLESS_PHONE,

    /**
     * Device Configuration Session Keys Requested Started
     */
    DEVICE_CONFIGURATION_SESSION_KEYS_REQUESTED_STARTED,

    /**
     * Device Configuration Session Keys Requested Completed
     */
    DEVICE_CONFIGURATION_SESSION_KEYS_REQUESTED_COMPLETED,

    /**
     * Pin Pad Query Transaction Completed
     */
    TRANSACTION_QUERY_COMPLETE,

    /**
     * Pin Pad Reconnect
     */
    PIN_PAD_RECONNECT,

    /**
     * Start of setting the daily reboot time. SET_DAILY_REBOOT_TIME_COMPLETED closes it.
     */
    SET_DAILY_REBOOT_TIME_STARTED,

    SET_DAILY_REBOOT_TIME_COMPLETED,

    /**
     * BIN lookup group in three steps: NEEDED signals that a lookup is called for, then STARTED
     * and COMPLETED bracket the lookup itself.
     */
    BIN_LOOKUP_NEEDED,

    BIN_LOOKUP_STARTED,

    BIN_LOOKUP_COMPLETED,

    /**
     * Service fee lookup group, named in the same three steps as the BIN lookup group above.
     */
    SERVICE_FEE_LOOKUP_NEEDED,

    SERVICE_FEE_LOOKUP_STARTED,

    SERVICE_FEE_LOOKUP_COMPLETED,

    /**
     * Used internally, by the developer.
     * The SDK will register to this event.
     */
    SURCHARGE_CONFIRMATION_STARTED,
    /**
     * Will be sent when user decide to change the card because of an unusual service fee.
     */
    SURCHARGE_CONFIRMATION_CHANGE_CARD,
    /**
     * Returned by the SDK after a user CONFIRMS the transaction 'should'
     * have been successfully completed, so the operation should be finalized.
     * The SDK will NOT send this event if a user decides to change the card.
     * In legacy mode, this event will not be sent to the app.
     */
    SURCHARGE_CONFIRMATION_ACCEPTED,

    /**
     * Used internally, by the developer.
     * The SDK will register to this event.
     */
    SERVICE_FEE_CONFIRMATION_STARTED,
    /**
     * Returned by the SDK after a user CONFIRMS the transaction 'should'
     * have been successfully completed, so the operation should be finalized.
     */
    SERVICE_FEE_CONFIRMATION_ACCEPTED,

    /**
     * SURCHARGE_CONFIRMATION_COMPLETED
     * Surcharge confirmation phase has completed.
     * This event is sent after the SURCHARGE_CONFIRMATION_ACCEPTED has
     * been already sent, to ensure that the request has been fully served,
     * and operation has been landed.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    SURCHARGE_CONFIRMATION_COMPLETED,

    /**
     * Zip code entry prompted
     */
    ZIP_CODE_ENTRY_PROMPTED,
    /**
     * zip code has been entered
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    ZIP_CODE_ENTRY_COMPLETED,


    /**
     * Zip code has been read from the device successfully
     */
    ZIP_CODE_ENTERED,

    /**
     * Application update initiated
     */
    APPLICATION_UPDATE_STARTED,

    /**
     * Configuration update initiated
     */
    CONFIGURATION_UPDATE_STARTED,

    /**
     * PIN pad connection check started
     */
    PIN_PAD_CHECK_STARTED,

    /**
     * PIN pad connection check completed
     */
    PIN_PAD_CHECK_COMPLETED,

    /**
     * PIN pad update started
     */
    PIN_PAD_UPDATE_STARTED,

    /**
     * PIN pad update completed
     */
    PIN_PAD_UPDATE_COMPLETED,

    /**
     * Log upload started
     */
    LOG_UPLOAD_STARTED,

    /**
     * Log upload finished
     */
    LOG_UPLOAD_COMPLETED,

    /**
     * PIN update started
     */
    PIN_UPDATE_STARTED,

    /**
     * PIN update completed
     */
    PIN_UPDATE_COMPLETED,

    /**
     * Configuration update file was deployed. Device restart is required to apply configuration changes
     */
    CONFIGURATION_UPDATE_FILE_DEPLOYED,
    /**
     * Card reader configuration update started
     */
    @SupportedSince(Version = "5.2.0")
    CARD_READER_CONFIGURATION_UPDATE_STARTED,
    /**
     * Card reader configuration update aborted
     */
    @SupportedSince(Version = "5.2.0")
    CARD_READER_CONFIGURATION_UPDATE_ABORTED,
    /**
     * Card reader configuration update completed
     */
    @SupportedSince(Version = "5.2.0")
    CARD_READER_CONFIGURATION_UPDATE_COMPLETED,
    /**
     * Password update started
     */
    @SupportedSince(Version = "5.2.0")
    PASSWORD_UPDATE_STARTED,
    /**
     * Password update completed
     */
    @SupportedSince(Version = "5.2.0")
    PASSWORD_UPDATE_COMPLETED,
    /**
     * Card reader update time zone process has started.
     */
    @SupportedSince(Version = "5.3.0")
    CARD_READER_UPDATE_TIME_ZONE_STARTED,
    /**
     * Card reader update time zone process has finished.
     */
    @SupportedSince(Version = "5.3.0")
    CARD_READER_UPDATE_TIME_ZONE_COMPLETED,
    /**
     * Phone number entry process has started.
     */
    @SupportedSince(Version = "5.5.0")
    PHONE_NUMBER_ENTRY_STARTED,
    /**
     * Phone number entry process has finished.
     */
    @SupportedSince(Version = "5.5.0")
    PHONE_NUMBER_ENTRY_COMPLETED,
    /**
     * Card reader update volume process has started.
     */
    CARD_READER_UPDATE_VOLUME_STARTED,
    /**
     * Card reader update volume process has finished.
     */
    @SupportedSince(Version = "5.5.0")
    CARD_READER_UPDATE_VOLUME_COMPLETED,
    /**
     * Card reader set time window for checking the updates process has started.
     */
    @SupportedSince(Version = "5.5.0")
    SET_TMS_UPDATE_CHECK_TIME_WINDOW_STARTED,
    /**
     * Card reader set time window for checking the updates has finished.
     */
    @SupportedSince(Version = "5.5.0")
    SET_TMS_UPDATE_CHECK_TIME_WINDOW_COMPLETED,
    /**
     * Card reader check for updates has started.
     */
    @SupportedSince(Version = "5.5.0")
    TMS_UPDATE_CHECK_STARTED,
    /**
     * Card reader check for updates has finished.
     */
    @SupportedSince(Version = "5.5.0")
    TMS_UPDATE_CHECK_COMPLETED,
    /**
     * Card reader Shutdown Timeout process has started.
     */
    @SupportedSince(Version = "5.7.0")
    SET_SHUTDOWN_TIMEOUT_STARTED,
    /**
     * Card reader Shutdown Timeout has finished.
     */
    @SupportedSince(Version = "5.7.0")
    SET_SHUTDOWN_TIMEOUT_COMPLETED,

    /**
     * CLEAR_FENTERIO_CONFIGURATION process has started.
     */
    @SupportedSince(Version = "6.3.0")
    CLEAR_FENTERIO_CONFIGURATION_STARTED,

    /**
     * CLEAR_FENTERIO_CONFIGURATION process has finished.
     */
    @SupportedSince(Version = "6.3.0")
    CLEAR_FENTERIO_CONFIGURATION_COMPLETED,

    /**
     * FIRMWARE_PATCH process has started.
     */
    @SupportedSince(Version = "6.3.1")
    FIRMWARE_PATCH_STARTED,

    /**
     * FIRMWARE_PATCH process has finished.
     */
    @SupportedSince(Version = "6.3.1")
    FIRMWARE_PATCH_REBOOT,

    /**
     * Initiator – Automatic POS Card Capture <br>
     * Timing – Start of payment prompt <br>
     * Message Direction – SDC to POS.<br>
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    CARD_ELIGIBILITY_LOOKUP_STARTED,

    /**
     * Initiator – Automatic POS Card Capture <br>
     * Timing – while we are waiting for card insert, swipe or 'tap'. <br>
     * Message Direction – SDC to POS.<br>
     */
    CARD_ELIGIBILITY_LOOKUP_COMPLETED,

    /**
     * Will be sent just before the application will ask user for DCC consent
     */
    DCC_CONFIRMATION_STARTED,
    /**
     * DCC has been accepted
     */
    DCC_CONFIRMATION_ACCEPTED,
    /**
     * DCC has been rejected
     */
    DCC_CONFIRMATION_REJECTED,

    /**
     * A response has been received from the payment gateway.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    RESPONSE_RECEIVED_FROM_PAYMENT_GATEWAY,

    /**
     * Will be reported while Serial Number is provisioned to the payment gateway.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    TERMINAL_PROVISIONING_STARTED,

    /**
     * Will be reported when Serial Number has been properly provisioned by payment gateway.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    TERMINAL_PROVISIONING_COMPLETED,

    /**
     * While the application is trying to retrieve the list of available {@link ECLSubAccount}, it will trigger
     * this action.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    SUB_ACCOUNT_RETRIEVAL_STARTED,

    /**
     * Will be fired after a succeeded trial of retrieving sub account.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    SUB_ACCOUNT_RETRIEVAL_COMPLETED,

    /**
     * Will be fired after a succeeded trial of retrieving 'user' account info
     * (Not the sub account!)
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    ACCOUNT_RETRIEVAL_COMPLETED,

    /**
     * This event will be sent when the account and connectivity are alive, after any type of the failed operations.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    ACCOUNT_VALIDATION_COMPLETED,

    /**
     * Will be reported after completing the trial of email receipt.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.5.0")
    EMAIL_RECEIPT_COMPLETED,

    /**
     * <b>READ_CARD_READER_CONFIGURATION_STARTED</b> <br>
     * The application has started the process of reading the configuration. The execution hangs until the
     * {@link #READ_CARD_READER_CONFIGURATION_COMPLETED} event occurs
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    READ_CARD_READER_CONFIGURATION_STARTED,

    /**
     * <b>READ_CARD_READER_CONFIGURATION_COMPLETED</b> <br>
     * The application has completed the process of reading the configuration. The execution continues
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    READ_CARD_READER_CONFIGURATION_COMPLETED,

    /**
     * <b>MULTIPLE_CARDS_TAPPED</b><br>
     * In some specific, but feasible cases user can actually tap more than one card. This may be especially problematic
     * when one of the cards is the identity card, and the other - a credit card. Because those multi-cards are not the mainstream,
     * the {@link ECLCardProperties} may be unable to properly recognize both cards. The value reported by properties - will be bound to the
     * first tapped card. In such a case, however, it may be useful to have a pop up on the front end, with ability
     * for user to select the card he wants to perform the operation on.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    MULTIPLE_CARDS_TAPPED,

    /**
     * CUSTOM_BIN_WHITELIST_UPDATE_STARTED
     * <p>
     * The upgrade of a customized bins list has started.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    CUSTOM_BIN_WHITELIST_UPDATE_STARTED,

    /**
     * CUSTOM_BIN_WHITELIST_UPDATE_COMPLETED
     * <p>
     * The upgrade of a customized bins list has completed.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
    CUSTOM_BIN_WHITELIST_UPDATE_COMPLETED,

    /**
     * AUTO_SETTLEMENT_TIME_STARTED
     * <p>
     * The auto settlement time process has started.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    AUTO_SETTLEMENT_TIME_STARTED,

    /**
     * AUTO_SETTLEMENT_TIME_COMPLETED
     * <p>
     * The auto settlement time process has completed.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    AUTO_SETTLEMENT_TIME_COMPLETED,

    /**
     * UI_FRAMEWORK_ACTIVITY_COMPLETED
     * <p>
     * This event is sent after a set of UI events, executed by UI Framework.
     * This status helps to ensure that the user input is not required!
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    UI_FRAMEWORK_ACTIVITY_COMPLETED,

    /**
     * MESSAGE_DISPLAY_COMPLETED
     * <p>
     * A message display has completed.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    MESSAGE_DISPLAY_COMPLETED,

    /**
     * Credit half of the pair documented on PAYMENT_TYPE_SELECTION_DEBIT_SELECTED. That note
     * covers both constants: PAYMENT_TYPE_SELECTION_COMPLETED is still sent afterwards with the
     * payment type.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    PAYMENT_TYPE_SELECTION_CREDIT_SELECTED,

    /**
     * This is a finite list of values for Payment Type selection.
     * These events have been separated from PAYMENT_TYPE_SELECTION_COMPLETED event,
     * because the way in which a value has been selected has affected the POS behavior.
     * <b> Although internally PAYMENT_TYPE_SELECTION_COMPLETED event IS sent after this one, with a proper payment type info</b>
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    PAYMENT_TYPE_SELECTION_DEBIT_SELECTED,

    /**
     * Gratuity selection 1 selection
     * <p>
     * This event is sent after a gratuity choice has been made (1,2,3 or other)
     * in the flow triggered by {@link ECLProcessStatus#EXT_GRATUITY_AMOUNT_SELECTION}
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    GRATUITY_SELECTION_1_SELECTED,

    /**
     * Second choice of the gratuity flow documented on GRATUITY_SELECTION_1_SELECTED.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    GRATUITY_SELECTION_2_SELECTED,

    /**
     * Third choice of that flow. The three numbered constants match the "1,2,3" in that note, and
     * there is no fourth.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    GRATUITY_SELECTION_3_SELECTED,

    /**
     * The "other" choice of that flow, for an amount outside the numbered options.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    GRATUITY_SELECTION_OTHER_AMOUNT_SELECTED,

    /**
     * Choice in the same flow that declines gratuity.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    GRATUITY_SELECTION_SKIP_GRATUITY_SELECTED,

    /**
     * Choice in the same flow that switches language. CHANGE_LANGUAGE_STARTED describes the
     * language change started from the last gratuity option.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    GRATUITY_SELECTION_CHANGE_LANGUAGE_SELECTED,

    /**
     * Acceptance of a numeric input. NUMBER_INPUT_CANCEL is the only other outcome declared for
     * it.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    NUMBER_INPUT_ACCEPT,

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    NUMBER_INPUT_CANCEL,

    /**
     * Acceptance of the gratuity amount confirmation. GRATUITY_AMOUNT_CONFIRMATION_CANCEL is its
     * counterpart.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    GRATUITY_AMOUNT_CONFIRMATION_ACCEPT,

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    GRATUITY_AMOUNT_CONFIRMATION_CANCEL,
    /**
     * EMV_APPLICATION_SELECTION
     * This status will be sent if/when a particular application has been chosen from the list
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    EMV_APPLICATION_SELECTION_ACCEPT_1,

    /**
     * Second entry of the application list described on EMV_APPLICATION_SELECTION_ACCEPT_1.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    EMV_APPLICATION_SELECTION_ACCEPT_2,

    /**
     * Third entry of that list.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    EMV_APPLICATION_SELECTION_ACCEPT_3,

    /**
     * Fourth entry of that list.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    EMV_APPLICATION_SELECTION_ACCEPT_4,

    /**
     * Fifth and last numbered entry. Constants exist only for positions 1 to 5, so a choice past
     * the fifth has no constant of its own.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    EMV_APPLICATION_SELECTION_ACCEPT_5,

    /**
     * The application list was left without a choice.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    EMV_APPLICATION_SELECTION_CANCEL,

    /**
     * PIN entry screen has loaded. This is separate from PIN_ENTRY_STARTED, which marks the PIN
     * entry phase.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    PIN_ENTRY_ACTIVITY_LOADED,

    /**
     * Start of retrieving the batch list. BATCH_LIST_RETRIEVAL_COMPLETED closes it.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    BATCH_LIST_RETRIEVAL_STARTED,

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    BATCH_LIST_RETRIEVAL_COMPLETED,

    /**
     * Start of a manual settlement. MANUAL_SETTLEMENT_COMPLETED closes it. It is separate from the
     * AUTO_SETTLEMENT_TIME pair.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    MANUAL_SETTLEMENT_STARTED,

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    MANUAL_SETTLEMENT_COMPLETED,

    /**
     * Returned by ECLTransactionProgressUtil.getAuthorizationProgress when both online and
     * smartCard are false. It is the offline counterpart of ONLINE_AUTHORISATION.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    OFFLINE_AUTHORISATION,

    /**
     * Returned by the same method when online is false and smartCard is true. It is the offline
     * counterpart of SMARTCARD_PROCESSING_ONLINE.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    SMARTCARD_PROCESSING_OFFLINE,

    /**
     * Manual card entry option has been selected.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    MANUAL_CARD_ENTRY,

    /**
     * Answer yes for "Is a card present?" POS prompt.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CARD_PRESENT_CHECK_YES,

    /**
     * Answer no for "Is a card present?" POS prompt.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CARD_PRESENT_CHECK_NO,

    /**
     * This is a part of the chain of events, related to the CPI initialization
     * {@see ECLDeviceCpi }
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_INITIALIZATION_STARTED,

    /**
     * Closes CPI_INITIALIZATION_STARTED. Like every CPI pair, it ends in _COMPLETE rather than
     * _COMPLETED.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_INITIALIZATION_COMPLETE,

    /**
     * This is a part of the chain of events, related to the CPI initialization
     * {@see ECLDeviceCpi }
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_REGISTRATION_STARTED,

    /**
     * Closes CPI_REGISTRATION_STARTED. CPI_DEVICE_PAIRING_COMPLETE is reported like this one but
     * marks only the first pairing of the device.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_REGISTRATION_COMPLETE,

    /**
     * This is a part of the chain of events, related to the CPI initialization
     * {see ECLDeviceCpi }
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_CHECK_PAIRED_STATUS_STARTED,

    /**
     * Closes CPI_CHECK_PAIRED_STATUS_STARTED.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_CHECK_PAIRED_STATUS_COMPLETE,

    /**
     * This is a part of the chain of events, related to the CPI initialization
     * {see ECLDeviceCpi }
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_ESTABLISH_CONNECTION_STARTED,

    /**
     * Closes CPI_ESTABLISH_CONNECTION_STARTED.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_ESTABLISH_CONNECTION_COMPLETE,

    /**
     * This is a part of the chain of events, related to the CPI initialization
     * {see ECLDeviceCpi }
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_HEART_BEAT_STARTED,

    /**
     * Closes CPI_HEART_BEAT_STARTED.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_HEART_BEAT_COMPLETE,

    /**
     * This is a part of the chain of events, related to the CPI initialization
     * {see ECLDeviceCpi }
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_DEREGISTER_STARTED,

    /**
     * Closes CPI_DEREGISTER_STARTED.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_DEREGISTER_COMPLETE,

    /**
     * This is a part of the chain of events, related to the CPI initialization
     * {see ECLDeviceCpi }
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_SEND_TRANSACTION_RESULT_STARTED,

    /**
     * Closes CPI_SEND_TRANSACTION_RESULT_STARTED.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
    CPI_SEND_TRANSACTION_RESULT_COMPLETE,

    /**
     * Triggered like CPI_REGISTRATION_COMPLETE
     * but signifies the first time the device was paired.
     * {see ECLDeviceCpi }
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    CPI_DEVICE_PAIRING_COMPLETE,

    /**
     * Socket statuses for the AX link to the card reader: open, close, error, a failed request
     * send and an incoming message.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.2.0")
    CARD_READER_AX_LINK_SOCKET_OPEN,

    CARD_READER_AX_LINK_SOCKET_CLOSE,

    CARD_READER_AX_LINK_SOCKET_ERROR,

    /**
     * A transaction request could not be sent over the link. This is reported apart from
     * CARD_READER_AX_LINK_SOCKET_ERROR.
     */
    CARD_READER_AX_LINK_FAIL_TO_SEND_TRANSACTION_REQUEST,

    /**
     * Last constant. New constants go after it, with a comma added here, so existing ordinals keep
     * their values.
     */
    CARD_READER_AX_LINK_SOCKET_RECEIVE_MESSAGE,

    /**
     * Connecting to the card reader has started.
     */
    CARD_READER_CONNECTING_STARTED,

    /**
     * Configuring the card reader during its initialization.
     */
    INIT_CONFIGURATION_STARTED,

    INIT_CONFIGURATION_COMPLETED,

    /**
     * Validating a MAC value on the device.
     */
    DEVICE_VALIDATE_MAC_VALUE_STARTED,

    DEVICE_VALIDATE_MAC_VALUE_COMPLETED,

    /**
     * Loading session keys into the device.
     */
    DEVICE_LOAD_SESSION_KEYS_STARTED,

    DEVICE_LOAD_SESSION_KEYS_COMPLETED
}
