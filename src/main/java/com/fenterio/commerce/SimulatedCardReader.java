/*
 * Simulates a card reader for the commerce state machine. Most operations post their listener
 * callbacks to the ECLDispatcher after a fixed delay of 100 to 5500 ms, and nothing talks to
 * hardware. initialize builds the reader attributes, taking their option set from sOptionsFile.
 * startTransaction runs a chain of nested delayed runnables that report progress, may add a fixed
 * gratuity, and end by delivering swipe data loaded from sMagCardFile. Each link in that chain
 * first checks that the transaction still equals pendingTransaction, so a cancel or a newer
 * transaction stops an older chain at its next step. Loading the card data also sets
 * amountConfirmed, which picks between delivering the data and failing as canceled. The card data
 * that is delivered is kept in lastMagStripeData and later decides whether
 * handleMagStripeTransactionOutcome handles a signature.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simulated card reader. Every operation completes with canned data after a short delay,
 * without talking to any card reader hardware.
 *
 * Card reader options and swiped card data may be configured from a local JSON file
 * or an http(s):// URL.
 */
public class SimulatedCardReader extends CardReaderImplInterfaceDefaultImplementation {

    private static final Logger slf4jLogger = LoggerFactory.getLogger(SimulatedCardReader.class);
    /**
     * Wraps the slf4j logger; every info and error message in this class goes through this
     * wrapper.
     */
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(slf4jLogger, SimulatedCardReader.class.getName());

    // simulator may use files to configure simulated behavior
    private static String sOptionsFile = null;
    /**
     * Static, so one value serves every instance. loadMagStripeData reads it each time a
     * transaction reaches its card-data step, so changing it between transactions changes the next
     * simulated swipe without reconnecting. sOptionsFile works the same way but is read only
     * during initialize.
     */
    private static String sMagCardFile = null;

    /**
     * Null until the delayed initialize runnable runs, and set back to null by disconnect. Both
     * attribute getters return this field as it is, and handleMagStripeTransactionOutcome
     * dereferences it, so that method needs initialize to have finished first.
     */
    private ECLCardReaderAttributes cardReaderAttributes;
    /**
     * Reset to true by readMagStripeData on every load and overwritten only by an
     * "amountConfirmed" boolean in the card JSON. Every load path reaches readMagStripeData at
     * least once, so when the data falls back to the hard-coded record this flag is true and the
     * card data is delivered.
     */
    private boolean amountConfirmed = true;
    /**
     * Cleared at the start of the final startTransaction step and set only when card data is
     * actually handed to the state machine. isCreditOrNoData reads it, so after a canceled or
     * superseded transaction the next outcome is treated as having no data.
     */
    private ECLMagStripeCardData lastMagStripeData = null;
    /**
     * Holds the identity of the current transaction. startTransaction and
     * cancelTransactionWaitingForStartOnCardReader write it, and the dispatcher runnables read it,
     * possibly on another thread; volatile makes each write visible to those readers. Comparison
     * is by reference, so only the exact object created by the latest startTransaction passes the
     * guards.
     */
    private volatile CardReaderTransaction pendingTransaction = null;
    /**
     * Starts with UNSET language and country. resetCurrentLanguage restores that same pair in a
     * new object.
     */
    private ECLLanguageInformation languageInformation =
            new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

    /**
     * Every asynchronous callback of this class is posted here, either right away or after a
     * delay. The transaction chain depends on each nested post running after the step that posted
     * it.
     */
    private final ECLDispatcher dispatcher;
    /**
     * Notified from a copy, so a listener may remove itself from within onDisconnect.
     */
    private List<CardReaderImplInterface.DisconnectListener> disconnectListeners;

    /**
     * Package-private. The attributes stay null until initialize completes, and the listener list
     * starts empty.
     */
    SimulatedCardReader(ECLDispatcher dispatcher) {

        this.dispatcher = dispatcher;
        disconnectListeners = new ArrayList<>();
    }

    @Override
    public void addDisconnectListener(CardReaderImplInterface.DisconnectListener disconnectListener) {
        // The contains check, which uses equals, keeps registration idempotent, so a listener
        // added twice still gets one onDisconnect per disconnect or reboot.
        if (disconnectListeners.contains(disconnectListener))
            return;

        disconnectListeners.add(disconnectListener);
    }

    @Override
    public ECLDeviceConnectionChangeReason getConnectedReason() {
        return ECLDeviceConnectionChangeReason.CONNECTED_UNKNOWN;
    }

    @Override
    public void pair(StateMachineStateListener cardReaderStateListener) {
        if (cardReaderStateListener == null) {
            return;
        }

        // The failure is posted rather than delivered inside the call, so the listener always
        // hears about it after pair has returned. A null listener is ignored and nothing is
        // posted.
        dispatcher.postRunnable(() -> cardReaderStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported)));
    }

    @Override
    public void removeDisconnectListener(CardReaderImplInterface.DisconnectListener disconnectListener) {
        disconnectListeners.remove(disconnectListener);
    }

    @Override
    public boolean supportStatusDuringCardRead() {
        return false;
    }

    @Override
    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    /**
     * The flag is ignored; the simulation behaves the same in production and non-production mode.
     */
    @Override
    public void setIsProduction(boolean isProduction) {
    }

    @Override
    public void currentLanguageNotNeededAnymore() {

    }

    @Override
    public String getName() {
        return "Test";
    }

    @Override
    public String getSerialNumber() {
        // This value differs from the serial number stored in the attributes that initialize
        // builds, so code comparing the two should not expect them to match.
        return "TestSerial";
    }

    @Override
    public void connect(StateMachineStateListener connectStateListener) {
        // No connection state is kept; completion simply arrives 500 ms later.
        dispatcher.postRunnableDelayed(connectStateListener::completed, 500);
    }

    @Override
    public void initialize(StateMachineStateListener initializeStateListener) {
        // The attributes are built inside the delayed runnable, so for about 500 ms after this
        // call getCurrentAttributesForInitializedCardReader still returns null.
        // loadCardReaderOptions can make a blocking HTTP request or read a file on the dispatcher
        // thread.
        dispatcher.postRunnableDelayed(() -> {
            commerceLogger.info("+++++++++++++ SIM initialize ++++++++++++++");
            cardReaderAttributes = new ECLCardReaderAttributes();
            cardReaderAttributes.setManufacturer("Manufacturer");
            cardReaderAttributes.setModel("Model");
            // MOBILE is not advertised here, even though retrieveCardData answers a request that
            // includes it.
            cardReaderAttributes.setEntryModes(EnumSet.of(
                            ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY,
                            ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY
                    ));
            cardReaderAttributes.setSerialNumber("0123456789");
            cardReaderAttributes.setSdkVersion("1.0");
            cardReaderAttributes.setOsVersion("2.1");
            cardReaderAttributes.setName("SimulatedCardReader");
            // The resulting set decides whether handleMagStripeTransactionOutcome simulates
            // signature capture (SIGNATURE present) or asks the state machine for a signature.
            cardReaderAttributes.setOptions(loadCardReaderOptions());
            commerceLogger.info("+++++++++++++ SIM initialize done ++++++++++++++");

            // Called only after the attributes are fully populated, so a listener that reads them
            // in completed sees the new options.
            initializeStateListener.completed();
        }, 500);
    }

    @Override
    public void disconnect(StateMachineStateListener disconnectStateListener) {
        // Cleared synchronously, before any callback runs, so attribute getters already return
        // null as soon as disconnect returns.
        cardReaderAttributes = null;
        dispatcher.postRunnable(() -> {
            // Completion is reported first; then each registered DisconnectListener receives
            // DISCONNECTED_UNKNOWN. The loop iterates a copy of the list, so a listener that
            // removes itself inside onDisconnect does not disturb the iteration.
            disconnectStateListener.completed();

            // disconnect will result in a device disconnected notice
            for (CardReaderImplInterface.DisconnectListener listener: new ArrayList<>(disconnectListeners))
                listener.onDisconnect(ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);
        });
    }

    @Override
    public void update(CardReaderStateMachine.UpdateListener updateListener, boolean forcedUpdate) {
        // forcedUpdate is ignored; the listener always completes after 500 ms.
        dispatcher.postRunnableDelayed(() -> {

            // simulate an update (we don't ever really update anything)
            updateListener.completed();

        }, 500);
    }

    @Override
    public void reset(StateMachineStateListener resetStateListener) {
        // Unlike disconnect, a reset leaves cardReaderAttributes in place.
        dispatcher.postRunnableDelayed(resetStateListener::completed, 500);
    }

    @Override
    public void reboot(StateMachineStateListener rebootStateListener) {
        // Unlike disconnect, the attributes are not cleared. After 500 ms completion is reported
        // and then every registered disconnect listener is notified, again iterating a copy of the
        // list.
        dispatcher.postRunnableDelayed(() -> {
            rebootStateListener.completed();

            // disconnect will result
            for (CardReaderImplInterface.DisconnectListener listener: new ArrayList<>(disconnectListeners))
                listener.onDisconnect(ECLDeviceConnectionChangeReason.DISCONNECTED_UNKNOWN);

        }, 500);
    }

    /**
     * Timeline of one uninterrupted transaction: at the first dispatch, the optional gratuity
     * events and CARD_ENTRY_PROMPTED; at 5500 ms, swipe and payment-type start; at 7500 ms,
     * payment-type completion and amount-confirmation start; at 10500 ms, amount-confirmation
     * completion; at 11500 ms, the card data or a canceled failure. The state machine's
     * confirmAmount is not called along this path.
     */
    @Override
    public void startTransaction(
            CardReader cardReader,
            StateMachineTransactionStateListener stateMachineTransaction,
            ECLUiFrameworkListener uiFrameworkListener,
            ECLCardReaderTransactionDetails cardReaderTransactionDetails)
    {
        // This wrapper object is both the transaction handed to the state machine and the identity
        // token compared against pendingTransaction in every later step.
        DetailedCardReaderTransaction cardReaderTransaction = new DetailedCardReaderTransaction(cardReaderTransactionDetails);

        // Set before the listener hears of the start. A second startTransaction replaces this
        // value, and each step of the first chain then returns at its next guard without reporting
        // anything.
        pendingTransaction = cardReaderTransaction;
        stateMachineTransaction.transactionStarted(cardReaderTransaction);

        // Posted rather than run inline, so transactionStarted reaches the listener before any
        // progress event.
        dispatcher.postRunnable(() -> {
            if (cardReaderTransaction != pendingTransaction) return;
            // The gratuity depends only on the transaction details, not on the GRATUITY reader
            // option. When it applies, a fixed USD amount of 400 minor units is reported between
            // the verification-started and entry-completed events.
            if (cardReaderTransactionDetails.isGratuitySupported()) {
                stateMachineTransaction.progress(ECLTransactionProgress.GRATUITY_ENTRY_STARTED);

                // add in a gratuity
                ECLMoney gratuity = new ECLMoney(ECLCurrencyCode.USD, 4*100L); // $4.00

                stateMachineTransaction.progress(ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED);
                stateMachineTransaction.gratuityAmountProvided(cardReaderTransaction, gratuity);
                stateMachineTransaction.progress(ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED);
            }

            // Reported whether or not a gratuity was added.
            stateMachineTransaction.progress(ECLTransactionProgress.CARD_ENTRY_PROMPTED);

            // This 5500 ms delay stands for the wait until the card is swiped.
            dispatcher.postRunnableDelayed(() -> {
                if (cardReaderTransaction != pendingTransaction) return;
                stateMachineTransaction.progress(ECLTransactionProgress.CARD_SWIPED);
                stateMachineTransaction.progress(ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED);
                // 2000 ms pass between payment-type selection starting and completing.
                dispatcher.postRunnableDelayed(() -> {
                    if (cardReaderTransaction != pendingTransaction) return;
                    stateMachineTransaction.progress(ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED);
                    stateMachineTransaction.progress(ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED);
                    // 3000 ms pass for amount confirmation. The amountConfirmed flag is not
                    // consulted here; it only matters in the final step.
                    dispatcher.postRunnableDelayed(() -> {
                        if (cardReaderTransaction != pendingTransaction) return;
                        stateMachineTransaction.progress(ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED);

                        // The final step comes 1000 ms after amount confirmation completes.
                        dispatcher.postRunnableDelayed(() -> {
                                    // Cleared before the guard, so a superseded or canceled chain
                                    // still wipes the card data from the previous transaction.
                                    lastMagStripeData = null;
                                    if (cardReaderTransaction != pendingTransaction) return;
                                    // Loading may block on HTTP or file I/O on the dispatcher
                                    // thread. It also resets, and may rewrite, amountConfirmed, so
                                    // the check below has to come after this call.
                                    ECLMagStripeCardData magStripeCardData = loadMagStripeData();
                                    // When the JSON set "amountConfirmed" to false, no card data
                                    // is delivered; the transaction fails with
                                    // ECLCardReaderCanceled and then completes.
                                    if (amountConfirmed) {
                                        lastMagStripeData = magStripeCardData;
                                        stateMachineTransaction.providedMagStripeCardData(cardReaderTransaction, magStripeCardData);
                                    }
                                    else {
                                        stateMachineTransaction.transactionFailed(
                                                cardReaderTransaction,
                                                new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCanceled));
                                        stateMachineTransaction.completed();
                                    }
                                }, 1000);
                    }, 3000);
                }, 2000);
            }, 5500);
        });
    }

    private ECLMagStripeCardData loadMagStripeData() {
        ECLMagStripeCardData magStripeCardData = loadMagStripeDataFromHttp();
        if (magStripeCardData == null) {
            magStripeCardData = loadMagStripeDataFromFile();
            if (magStripeCardData == null) {

                // hard coded defaults !!!
                commerceLogger.info("****** Use hard coded MagStripeData ******");
                magStripeCardData = buildHardCodedMagStripeData();
            }
        }
        return magStripeCardData;
    }

    /**
     * The same fixed swipe record is returned on each call. Its card type is CREDIT, so
     * isCreditOrNoData is true once it has been delivered.
     */
    private ECLMagStripeCardData buildHardCodedMagStripeData() {
        ECLMagStripeCardData magStripeCardData = new ECLMagStripeCardData(
                ECLCardEntryType.SWIPE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
                ECLPosEntryMode.SWIPED, ECLTriState.YES);
        magStripeCardData.setEncryptedCombineTrackData(
                "EB7CF6B961CF05B82933266D9EB52A1EBD9AD67125EE5B908AD06EC89218117CA70BDF7D3400" +
                "4EB42956ED34EF87FC632047641C48015461618DFB44A7A832E436D631AF68649CFD5BB6F652D" +
                "EE907CE");
        magStripeCardData.setExpirationDate("NONE");
        magStripeCardData.setFirstName("TESTCARD");
        magStripeCardData.setLastName("EXAMPLECOTEST");
        magStripeCardData.setKsn("FFFF445566001840000D");
        magStripeCardData.setMaskedPan("4159280000002221");
        magStripeCardData.setServiceCode("000");
        magStripeCardData.setCardType(ECLCardType.CREDIT);
        magStripeCardData.setSource(ECLCardEntryType.SWIPE);

        return magStripeCardData;
    }

    /**
     * Completes the state machine step without reporting a transaction failure.
     */
    @Override
    public void handleErrorBeforeInteraction(
        StateMachineTransactionStateListener stateMachineTransaction,
        CardReaderTransaction cardReaderTransaction,
        ECCError eccError)
    {
        stateMachineTransaction.completed();
    }

    /**
     * EMV outcomes are not simulated. The failure is reported before completed, and that order is
     * kept by every handler here that reports a failure.
     */
    @Override
    public void handleEmvTransactionOutcome(
        StateMachineTransactionStateListener stateMachineTransaction,
        CardReaderTransaction cardReaderTransaction,
        ECLEmvCardTransactionOutcome emvCardTransactionOutcome)
    {
        stateMachineTransaction.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        stateMachineTransaction.completed();
    }

    @Override
    public void handleEmvTransactionOutcomeError(
        StateMachineTransactionStateListener stateMachineTransaction,
        CardReaderTransaction cardReaderTransaction,
        ECCError eccError)
    {
        stateMachineTransaction.completed();
    }

    /**
     * Unlike the other error handlers, this one reports ECLTransportCommunicationFailure before
     * completing.
     */
    @Override
    public void handleEmvTransactionTransportCommunicationError(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECCError eccError)
    {
        stateMachineTransaction.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
        stateMachineTransaction.completed();
    }

    /**
     * The fixed SIG_BIN_2 payload is identical to the one retrieveSignature delivers.
     */
    private ECLSignatureData createSignatureData() {
        // arbitrary signature in SIG_BIN_2 format

        return new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2,
                "` *( ]&  ,  '_ \\_ ^  /  9 _4 _, _4 _4 _;_ W !\"  ,  : _> _, _, _, _4 _, _5 _, _<p`#)L _6 _4 _; _Gp`$*" +
                        "___[__X__\\ _!__Y _( _2p`'&S  ._ \\ !$  ,  < _\" _, _+ _, _; _4 _?  ;  3 !\" !(_ _p`,'M_ A_ " +
                        "2__O__E _$ _=  P  > _  _5  A  Sp`-'< _! _6 !!_ ]  @ _4 _, _4  6  > _; _, _, _Ep`0'C  Z  4_" +
                        " S__6__L__U _! _> _F! !  A  Zp`5'5 _4 _(p`5)6p`7(U__=__M _=  J _C _(__C_ A_ B_ ;p`:)Z ^% _" +
                        "4_ [_ T_ T_ [_ V  3  C  K  Y _?p`:(7  Y  A _Np`9&?\" 0  Yp`=** _! _+ _$ _+ _4 _-p`?(T_ D__D_" +
                        "_\\ _;  S  =  3 _! _, _3p`A(6 ^& _, _=  R  <  4  5  +  &p`E(=__.__U__] _, _6  H  ;  3  ,_" +
                        " \\_ @__N__Tp`F'>__\\ _!  @  4  ._ \\_ ^  A _5 _5 _* _. _+p`H+R  2 _, _, _4 _4 _4 _. _+p`I&\\  0" +
                        "p`M+;__]__R  & _- _,p`N+R__]__S__\\  :  4_ U _!p`M((__F  B__E  Cp`K(<__U__T _\" _5 _5 _E  Y  :" +
                        "  9  A  C  3  ,  <p");
    }

    /**
     * Blocks the calling thread. An interrupt ends the sleep early and the exception is swallowed,
     * so the caller carries on with the next step.
     */
    private void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * True when no card data was delivered in the last transaction or the delivered data has card
     * type CREDIT. For example, a file "cardType" of "credit" parses to CREDIT and gives true,
     * while a string that matches no constant parses to UNKNOWN and gives false.
     */
    private boolean isCreditOrNoData() {
        return (lastMagStripeData == null || ECLCardType.CREDIT == lastMagStripeData.getCardType());
    }

    /**
     * Runs synchronously on the caller's thread. In the simulated signature branch it sleeps 2500
     * ms twice, holding that thread about 5 seconds before returning.
     */
    @Override
    public void handleMagStripeTransactionOutcome(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECLCardTransactionOutcome cardTransactionOutcome)
    {
        // a signature is only handled for approved outcomes of credit (or unknown) card data
        if (cardTransactionOutcome.isApproved() && isCreditOrNoData()) {

            // Needs initialize to have set cardReaderAttributes. With SIGNATURE present, capture
            // is simulated and the signature is provided. Without it, signatureRequired is raised
            // with CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED, which leaves signature capture to
            // the state machine.
            if (cardReaderAttributes.getOptions().contains(ECLCardReaderOption.SIGNATURE)) {

                // Online authorisation is simulated by the first 2500 ms sleep, and the drawing of
                // the signature by the second.
                stateMachineTransaction.progress(ECLTransactionProgress.ONLINE_AUTHORISATION);
                sleepMillis(2500);

                stateMachineTransaction.progress(ECLTransactionProgress.SIGNATURE_VERIFICATION_STARTED);
                stateMachineTransaction.progress(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED);
                sleepMillis(2500);

                ECLSignatureData signatureData = createSignatureData();
                stateMachineTransaction.progress(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
                stateMachineTransaction.progress(ECLTransactionProgress.SIGNATURE_VERIFICATION_COMPLETED);
                // Provided only after both completion events, so listeners see the full progress
                // sequence before the signature.
                stateMachineTransaction.signatureProvided(cardReaderTransaction, cardTransactionOutcome, signatureData);
            } else
                stateMachineTransaction.signatureRequired(
                        cardReaderTransaction,
                        cardTransactionOutcome,
                        ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED);
        }

        // Reached on every path, including declined outcomes and non-credit data, always followed
        // by completed.
        stateMachineTransaction.transactionCompleted(cardReaderTransaction, cardTransactionOutcome);
        stateMachineTransaction.completed();
    }

    @Override
    public void handleMagStripeTransactionOutcomeError(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECCError eccError)
    {
        stateMachineTransaction.completed();
    }

    @Override
    public void handleEmvApplicationSelection(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECLEmvApplication emvApplication)
    {
        // EMV application selection, payment-type selection and account-type selection are all
        // answered the same way: ECLCardReaderUnsupportedFeature, then completed.
        stateMachineTransaction.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        stateMachineTransaction.completed();
    }

    @Override
    public void handleEmvApplicationSelectionError(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECCError eccError)
    {
        stateMachineTransaction.completed();    }

    @Override
    public void handlePaymentTypeSelection(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECLPaymentType paymentType)
    {
        stateMachineTransaction.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        stateMachineTransaction.completed();
    }

    @Override
    public void handlePaymentTypeSelectionError(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECCError eccError)
    {
        stateMachineTransaction.completed();
    }

    @Override
    public void handleAccountTypeSelection(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECLAccountType accountType)
    {
        stateMachineTransaction.transactionFailed(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
        stateMachineTransaction.completed();
    }

    @Override
    public void handleAccountTypeSelectionError(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECCError eccError)
    {
        stateMachineTransaction.completed();
    }

    @Override
    public void cancelTransactionWaitingForStartOnCardReader(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            boolean bCancelInTransportImplementation)
    {
        // Clearing pendingTransaction makes every step already posted by startTransaction return
        // at its guard, so no further progress or card data arrives. This is the only cancel
        // method that clears it; no failure is reported here.
        pendingTransaction = null;
        stateMachineTransaction.completed();    }

    @Override
    public void cancelTransactionWaitingOnBinLookupOutcome(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            boolean bCancelInTransportImplementation)
    {
        // Completes only; pendingTransaction is left as it is.
        stateMachineTransaction.completed();    }

    @Override
    public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason restartCardReadReason, StateMachineTransactionStateListener stateMachineTransaction, CardReaderTransaction cardReaderTransaction) {

    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            boolean bCancelInTransportImplementation)
    {
        stateMachineTransaction.completed();
    }

    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            boolean bCancelInTransportImplementation)
    {
        // Reported through transactionFailedFromExternal with ECLTransactionCanceled, then
        // completed; pendingTransaction is left as it is.
        stateMachineTransaction.transactionFailedFromExternal(cardReaderTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        stateMachineTransaction.completed();
    }

    @Override
    public boolean canCancelTransactionWaitingOnMagStripeOutcome(
            CardReaderTransaction cardReaderTransaction,
            boolean bCancelInTransportImplementation)
    {
        // Cancellation while waiting on the mag-stripe outcome is offered only when it is to be
        // done in the transport implementation.
        return bCancelInTransportImplementation;
    }

    @Override
    public void cancelTransactionAfterEmvAuthorization(
            StateMachineTransactionStateListener stateMachineTransactionListener,
            CardReaderTransaction cardReaderTransaction,
            boolean bCancelInTransportImplementation)
    {
        // The cancel flag is dropped, and the outcome passed on is null.
        cancelTransactionAfterEmvAuthorizationWithOutcome(stateMachineTransactionListener, cardReaderTransaction, null);
    }

    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction,
            ECLTransactionOutcome eclTransactionOutcome)
    {
        stateMachineTransaction.completed();    }

    @Override
    public void cancelEmvApplicationSelection(
            StateMachineTransactionStateListener stateMachineTransaction,
            CardReaderTransaction cardReaderTransaction)
    {
        stateMachineTransaction.completed();
    }

    @Override
    public void cancelRetrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener) {
        // Fails synchronously. It does not remove a retrieveCardData runnable that is already
        // posted, which still delivers its data after its 3000 ms delay.
        retrieveCardDataStateListener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void retrieveCardData(CardReaderStateMachine.RetrieveCardDataStateListener retrieveCardDataStateListener, EnumSet<ECLCardEntryType> cardEntryTypes) {

        // After 3000 ms at most one kind of data is delivered, chosen in the order SWIPE,
        // EMV_CONTACT, EMV_PROXIMITY, MOBILE. For example, a request for {EMV_PROXIMITY, SWIPE}
        // gets the swipe record. An empty set, or one with none of these four types, gets only
        // completed.
        dispatcher.postRunnableDelayed(() -> {

            if (cardEntryTypes.contains(ECLCardEntryType.SWIPE)) {
                // This swipe record is fixed and separate from the one startTransaction delivers;
                // sMagCardFile does not affect it.
                ECLMagStripeCardData magStripeData = new ECLMagStripeCardData(
                        ECLCardEntryType.SWIPE,
                        ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
                magStripeData.setEncryptedTrack1Data("4849B632E901ABB11A0FB1580B26CA" +
                        "85699E977E9F9C294518D07CE6CE0BD6B337071851A552344721136B6F8F58FD2" +
                        "7E6D1F981744185AF261417BFCBF8F9E0BBD07C6A68483A396F4E3E742A32C8EE");
                magStripeData.setEncryptedTrack2Data("B75421032C983E2397CE5764158105" +
                        "BAFB2558524026F5F2B476C9B2A9B5EA41951E5C6BB1A52944");
                magStripeData.setExpirationDate("2812");
                magStripeData.setFirstName("EXAMPLECO");
                magStripeData.setKsn("02820620140062E00002");
                magStripeData.setLastName("CARD");
                magStripeData.setMaskedPan("4005550000000001");

                retrieveCardDataStateListener.providedMagStripeCardData(magStripeData);
            } else if (cardEntryTypes.contains(ECLCardEntryType.EMV_CONTACT)) {
                // Each EMV variant carries VISA, the literal "tlv" and an empty map. Contact and
                // MOBILE share the EMV_CHIP_WITH_CVV_OR_ICVV entry mode, while proximity uses
                // EMV_CHIP_PROXIMITY.
                ECLEmvCardData emvCardData = new ECLEmvCardData(
                        ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.EMV_CONTACT, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV,
                        "tlv", new HashMap<>());

                retrieveCardDataStateListener.providedEMVCardData(emvCardData);
            } else if (cardEntryTypes.contains(ECLCardEntryType.EMV_PROXIMITY)) {
                ECLEmvCardData emvCardData = new ECLEmvCardData(
                        ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.EMV_PROXIMITY, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.EMV_CHIP_PROXIMITY,
                        "tlv", new HashMap<>());
                retrieveCardDataStateListener.providedEMVCardData(emvCardData);

            } else if (cardEntryTypes.contains(ECLCardEntryType.MOBILE)) {
                ECLEmvCardData emvCardData = new ECLEmvCardData(
                        ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.MOBILE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV,
                    "tlv", new HashMap<>());
                retrieveCardDataStateListener.providedEMVCardData(emvCardData);
            }

            // Sent after whatever data was provided, and also when no entry type matched.
            retrieveCardDataStateListener.completed();

        }, 3000);
    }

    @Override
    public void retrievePin(CardReaderStateMachine.RetrievePinStateListener retrievePinStateListener, ECLMagStripeCardData magStripeCardData) {
        dispatcher.postRunnableDelayed(() -> {
            // The given card data is ignored; the same PIN object with UNKNOWN encryption is
            // returned each time after 5500 ms.
            retrievePinStateListener.providedPin(new ECLCardReaderPin(ECLEncryptionMethod.UNKNOWN, "ksn", "1234"));
            retrievePinStateListener.completed();

        }, 5500);
    }

    @Override
    public void retrieveSignature(CardReaderStateMachine.RetrieveSignatureStateListener retrieveSignatureStateListener) {
        dispatcher.postRunnableDelayed(() -> {
            // The payload matches createSignatureData.
            retrieveSignatureStateListener.providedSignature(new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2,
                    "` *( ]&  ,  '_ \\_ ^  /  9 _4 _, _4 _4 _;_ W !\"  ,  : _> _, _, _, _4 _, _5 _, _<p`#)L _6 _4 _; _Gp`$*" +
                            "___[__X__\\ _!__Y _( _2p`'&S  ._ \\ !$  ,  < _\" _, _+ _, _; _4 _?  ;  3 !\" !(_ _p`,'M_ A_ " +
                            "2__O__E _$ _=  P  > _  _5  A  Sp`-'< _! _6 !!_ ]  @ _4 _, _4  6  > _; _, _, _Ep`0'C  Z  4_" +
                            " S__6__L__U _! _> _F! !  A  Zp`5'5 _4 _(p`5)6p`7(U__=__M _=  J _C _(__C_ A_ B_ ;p`:)Z ^% _" +
                            "4_ [_ T_ T_ [_ V  3  C  K  Y _?p`:(7  Y  A _Np`9&?\" 0  Yp`=** _! _+ _$ _+ _4 _-p`?(T_ D__D_" +
                            "_\\ _;  S  =  3 _! _, _3p`A(6 ^& _, _=  R  <  4  5  +  &p`E(=__.__U__] _, _6  H  ;  3  ,_" +
                            " \\_ @__N__Tp`F'>__\\ _!  @  4  ._ \\_ ^  A _5 _5 _* _. _+p`H+R  2 _, _, _4 _4 _4 _. _+p`I&\\  0" +
                            "p`M+;__]__R  & _- _,p`N+R__]__S__\\  :  4_ U _!p`M((__F  B__E  Cp`K(<__U__T _\" _5 _5 _E  Y  :" +
                            "  9  A  C  3  ,  <p"));
            retrieveSignatureStateListener.completed();

        }, 5500);
    }

    @Override
    public void confirmAmount(
            CardReaderStateMachine.ConfirmAmountStateListener confirmAmountStateListener,
            ECLMoney money,
            ECLTransactionType transactionType,
            boolean zeroValueAvs)
    {
        // The money, transaction type and zeroValueAvs arguments are ignored. The result does not
        // depend on the amountConfirmed field, which only startTransaction uses.
        dispatcher.postRunnableDelayed(() -> {
            // the amount is always confirmed
            confirmAmountStateListener.providedResult(true);
            confirmAmountStateListener.completed();
        }, 5500);
    }

    @Override
    public void showForm(StateMachineStateListener stateMachineStateListener, ECLCardReaderInterface.Form form) {
        // The form is not shown; the listener completes after 500 ms.
        dispatcher.postRunnableDelayed(stateMachineStateListener::completed, 500);
    }

    @Override
    public void updateKeys(CardReaderStateMachine.UpdateKeysStateListener updateKeysStateListener, List<ECLPublicKeyData> publicKeyDataList, String hostId) {
        // The keys and hostId are ignored. The result carries the current date, formatted in the
        // JVM's default time zone as four-digit year, two-digit month and two-digit day.
        dispatcher.postRunnableDelayed(() -> {
            // report today's date in the keys result
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date());

            updateKeysStateListener.updatedKeys(new ECLCardReaderKeysResult(today));
            updateKeysStateListener.completed();

        }, 5500);
    }

    @Override
    public void calculateMacValue(ECLMacValueData.MacType type, ECCSensitiveDataInterface sensitiveData, boolean encryptValue, CardReaderStateMachine.CalculateMacValueStateListener calculateMacValueStateListener) {
        dispatcher.postRunnableDelayed(() -> {
            // The inputs are ignored; the result is always CANADA with the value that
            // validateMacValue accepts, so a calculate-then-validate round trip reports valid.
            calculateMacValueStateListener.calculatedMacValue(new ECLMacValueData(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("ASDF1234")));
            calculateMacValueStateListener.completed();
        }, 100);
    }

    @Override
    public void validateMacValue(ECLMacValueData.MacType type, ECCSensitiveDataInterface sensitiveData, boolean encryptData, ECCSensitiveDataInterface calculatedMacValue, CardReaderStateMachine.ValidateMacValueStateListener validateMacValueStateListener) {
        // The type, data and encryptData arguments are ignored. Calling equals on the literal
        // means a null getData() yields false rather than an exception.
        dispatcher.postRunnableDelayed(() -> {
            // "valid" only if the given value matches the simulated mac value
            boolean valid = "ASDF1234".equals(calculatedMacValue.getData());
            validateMacValueStateListener.validatedMacValue(valid);
            validateMacValueStateListener.completed();
        }, 100);
    }

    @Override
    public void loadSessionKeys(List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        dispatcher.postRunnableDelayed(() -> {
            // The keys themselves are not stored; success is reported after 100 ms.
            listener.loadedSessionKeys();
            listener.completed();
        }, 100);
    }

    @Override
    public void clearSessionKeys() {
    }

    @Override
    public void deviceWillBeReleased() {
    }

    @Override
    public void setDailyRebootTime(ECLTime time,
                                   StateMachineStateListener stateMachineStateListener) {
        // The time is not stored, so getDailyRebootTime keeps returning its fixed value whatever
        // is set here.
        dispatcher.postRunnableDelayed(stateMachineStateListener::completed, 100);
    }

    @Override
    public ECLTime getDailyRebootTime() {
        // A new ECLTime(4, 0) is returned on every call, independent of any setDailyRebootTime
        // call.
        return new ECLTime(4, 0);
    }

    @Override
    public boolean indicatesCannotConnect(ECCError error) {
        // No error is treated as meaning the reader cannot connect.
        return false;
    }

    @Override
    public void refreshStatus(CardReaderStateMachine.DeviceStatusStateListener deviceStatusStateListener) {
        dispatcher.postRunnableDelayed(deviceStatusStateListener::completed, 500);
    }

    @Override
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation languageInformation) {
        // The given object is stored and handed back unchanged.
        this.languageInformation = languageInformation;

        return languageInformation;
    }

    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        // Each reset creates a fresh UNSET object and returns it.
        this.languageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);

        return languageInformation;
    }

    @Override
    public ECLCardReaderAttributes getCurrentAttributesForInitializedCardReader() {
        return cardReaderAttributes;
    }

    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader(boolean readerIsInitialized, boolean cachedAttributesOK) {
        // Both arguments are ignored; this returns the same field as
        // getCurrentAttributesForInitializedCardReader, which is null before initialize and after
        // disconnect.
        return cardReaderAttributes;
    }

    @Override
    public boolean isConnectionSecured() {
        return true;
    }

    @Override
    public boolean isCapableOfPairing() {
        // Consistent with pair, which always reports ECLDevicePairingNotSupported.
        return false;
    }

    @Override
    public boolean isUpToDate() {
        return true;
    }

    /**
     * Store the location to use for loading the {@link ECLCardReaderOption}s,
     * either a local file path or an http(s):// URL.
     *
     * Adjust simulated behavior to support particular {@link ECLCardReaderOption}.
     *
     * @param optionsFile CardReaderOptions file path
     */
    public static void setOptionsFile(String optionsFile) {
        // Static and shared by all instances; only the next initialize reads it, so a reader that
        // is already initialized keeps its options until it is initialized again.
        SimulatedCardReader.sOptionsFile = optionsFile;
    }

    public static String getOptionsFile() {
        return sOptionsFile;
    }

    /**
     * Store the location to use for loading a {@link ECLMagStripeCardData},
     * either a local file path or an http(s):// URL.
     *
     * May be used indefinitely to change simulated swipe data.
     *
     * @param magCardFile ECLMagStripeCardData file path
     */
    public static void setMagCardFile(String magCardFile) {
        // Static and shared by all instances; read again in each transaction's final step.
        SimulatedCardReader.sMagCardFile = magCardFile;
    }

    public static String getMagCardFile() {
        return sMagCardFile;
    }

    /**
     * Collect the supported {@link ECLCardReaderOption}s. If the
     * Simulator attributes were preset with {@link #setOptionsFile(String)},
     * then we use this as the initial settings. If not, then we
     * expose a default list of Signature and Gratuity support.
     *
     * @return EnumSet card reader options
     */
    private EnumSet<ECLCardReaderOption> loadCardReaderOptions() {

        // HTTP first; null means the location is not an http(s) URL or the request failed. Then
        // the file path is tried. For example, with sOptionsFile null both loaders see nothing,
        // the parser is null, and the default {SIGNATURE, GRATUITY} is returned. A URL whose
        // request failed is also tried as a file name, fails to open, and so yields the default
        // too.
        EnumSet<ECLCardReaderOption> cardReaderOptions = loadOptionsFromHttp();
        if (cardReaderOptions == null)
            cardReaderOptions = loadOptionsFromFile();

        return cardReaderOptions;
    }

    /**
     * Collect the supported {@link ECLCardReaderOption}s, via HTTP.
     * Based on an HTTP URL of form: http[s]://host:port/path/file
     *
     * @return EnumSet card reader options
     */
    private EnumSet<ECLCardReaderOption> loadOptionsFromHttp() {

        // A null or non-URL location returns null so the caller falls back to the file loader.
        if (!isHttpUrl(sOptionsFile))
            return null;

        try {
            // A new client is created on each call, and execute() is synchronous, so the calling
            // dispatcher thread waits for the whole response.
            OkHttpClient debugClient = new OkHttpClient();

            Request request = new Request.Builder().url(sOptionsFile).build();

            Response response = debugClient.newCall(request).execute();
            // A missing body gives an empty set rather than null. That disables both options and
            // skips the file fallback.
            if (response.body() != null) {

                // The whole body is read into memory before parsing.
                byte[] jsonBytes = response.body().bytes();

                ObjectMapper objectMapper = new ObjectMapper();
                JsonParser parser = objectMapper.getFactory().createParser(jsonBytes);

                // Parse problems are handled inside parseCardReaderOptions and give the default
                // set, so malformed JSON from the URL does not lead to the file fallback.
                return parseCardReaderOptions(parser);
            }
            else
                return EnumSet.noneOf(ECLCardReaderOption.class);

        } catch (Exception e) {
            // Any exception from the request or the parser setup returns null, so the caller then
            // tries the file path.
            commerceLogger.error("ViaHTTP " + e.toString());
            return null;
        }
    }

    /**
     * Collect the supported {@link ECLCardReaderOption}s, via JSON file.
     *
     * @return EnumSet card reader options
     */
    private EnumSet<ECLCardReaderOption> loadOptionsFromFile() {

        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jsonFactory = objectMapper.getFactory();
        // The parser is null when the path is null or cannot be opened, and parseCardReaderOptions
        // then returns the default set.
        JsonParser parser = createParserForFile(jsonFactory, sOptionsFile);

        return parseCardReaderOptions(parser);
    }

    /**
     * Parse the supported {@link ECLCardReaderOption}s. Without a parser,
     * or when the JSON holds no option list, we expose a default
     * list of Signature and Gratuity support.
     *
     * @param parser JsonParser
     * @return EnumSet card reader options
     */
    private EnumSet<ECLCardReaderOption> parseCardReaderOptions(JsonParser parser) {

        // The default is returned unchanged when the parser is null, the input is empty, the top
        // level is not an object, or the first field is not cardReaderOptions. For example,
        // {"other":1,"cardReaderOptions":["GRATUITY"]} gives the default, because only the first
        // field is examined.
        EnumSet<ECLCardReaderOption> cardReaderOptions = EnumSet.of(ECLCardReaderOption.SIGNATURE, ECLCardReaderOption.GRATUITY);
        if (parser != null) {
            try {
                /*
                {
                  "cardReaderOptions": [
                    "SIGNATURE",
                    "GRATUITY"
                  ]
                }
                */

                JsonToken token = parser.nextToken();
                if (token != null) {

                    if (JsonToken.START_OBJECT == token) {
                        token = parser.nextToken();
                        // The field name is matched case-insensitively, and only the first field
                        // of the top-level object is considered.
                        if (token != null && JsonToken.FIELD_NAME == token && "cardReaderOptions".equalsIgnoreCase(parser.getCurrentName())) {
                            // The parsed list replaces the default entirely, so an empty array
                            // gives an empty set with neither signature nor gratuity.
                            cardReaderOptions = parseOptionArray(parser);
                        }
                        else
                            commerceLogger.info("Expected cardReaderOptions");
                    }
                }

            } catch (Exception e) {
                // An exception here keeps the default set, or the set already parsed;
                // parseOptionArray catches its own exceptions.
                commerceLogger.error("parseCardReaderOptions", e);

            } finally {
                // Runs for every outcome, so the file handle or byte parser is released even after
                // a parse error.
                try {
                    parser.close();
                } catch (IOException e) {
                    commerceLogger.error("parser close", e);
                }
            }
        }

        return cardReaderOptions;
    }

    /**
     * Starts empty and reads array entries until END_ARRAY or the end of input. Entries are
     * compared case-insensitively, unknown strings are skipped, and duplicates collapse in the
     * EnumSet. For example, ["signature","TIP","Gratuity","GRATUITY"] gives {SIGNATURE, GRATUITY}.
     * If the value after the field is not an array, the set stays empty.
     */
    private EnumSet<ECLCardReaderOption> parseOptionArray(JsonParser parser) {

        EnumSet<ECLCardReaderOption> cardReaderOptions = EnumSet.noneOf(ECLCardReaderOption.class);
        try {
            JsonToken token = parser.nextToken();
            if (token != null) {

                if (JsonToken.START_ARRAY == token) {
                    do {
                        token = parser.nextToken();
                        if (token != null && JsonToken.END_ARRAY != token) {

                            if ("SIGNATURE".equalsIgnoreCase(parser.getText()))
                                cardReaderOptions.add(ECLCardReaderOption.SIGNATURE);

                            else if ("GRATUITY".equalsIgnoreCase(parser.getText()))
                                cardReaderOptions.add(ECLCardReaderOption.GRATUITY);
                        }
                        else
                            break;

                    } while (true);
                }
            }

        } catch (Exception e) {
            // On an exception the entries collected so far are returned.
            commerceLogger.error("parseCardReaderOptions " + e.toString(), e);
        }

        return cardReaderOptions;
    }

    /**
     * Same flow as loadOptionsFromHttp, except that a missing body returns null, so the file and
     * hard-coded fallbacks still apply.
     */
    private ECLMagStripeCardData loadMagStripeDataFromHttp() {

        if (!isHttpUrl(sMagCardFile))
            return null;

        try {
            OkHttpClient debugClient = new OkHttpClient();

            Request request = new Request.Builder().url(sMagCardFile).build();

            Response response = debugClient.newCall(request).execute();
            if (response.body() != null) {

                byte[] jsonBytes = response.body().bytes();

                ObjectMapper objectMapper = new ObjectMapper();
                JsonParser parser = objectMapper.getFactory().createParser(jsonBytes);

                // Returns null when the body's first token is not an object, which sends
                // loadMagStripeData on to the file loader.
                return readMagStripeData(parser);
            }
            else
                return null;

        } catch (Exception e) {
            commerceLogger.error("ViaHTTP " + e.toString());
            return null;
        }
    }

    private boolean isHttpUrl(String url) {
        return (url != null && (url.startsWith("http://") || url.startsWith("https://")));
    }

    /**
     * Read magStripeData fields from the configured file.
     *
     * @return new instance from the file, or null
     */
    private ECLMagStripeCardData loadMagStripeDataFromFile() {

        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jsonFactory = objectMapper.getFactory();
        JsonParser parser = createParserForFile(jsonFactory, sMagCardFile);

        // A null or unopenable path gives a null parser; readMagStripeData then returns null, but
        // it has already reset amountConfirmed to true.
        return readMagStripeData(parser);
    }

    private ECLMagStripeCardData readMagStripeData(JsonParser parser) {
        // Reset on every load, so a false from an earlier file does not carry over to card data
        // that omits the field.
        this.amountConfirmed = true;
        ECLMagStripeCardData magStripeCardData = null;

        // Returns null when the parser is null, the input has no tokens, or the top-level value is
        // not an object.
        if (parser != null) {
            try {

                JsonToken token = parser.nextToken();
                if (token != null) {

                    if (JsonToken.START_OBJECT == token) {
                        // parseMagStripeFields returns its object even when parsing stops early,
                        // so fields read before an error are kept.
                        magStripeCardData = parseMagStripeFields(parser);
                        if (magStripeCardData != null) {
                            commerceLogger.info("Successfully parse JSON");
                            logObjectAsJSON(magStripeCardData);
                        }

                    } else
                        commerceLogger.info("JSON missing START_OBJECT");

                } else
                    commerceLogger.info("JSON missing tokens");


            } catch (Exception e) {
                commerceLogger.error("getMagStripeFromFile", e);

            } finally {
                try {
                    // Closed on every outcome once a parser exists.
                    parser.close();
                } catch (IOException e) {
                    commerceLogger.error("parser close", e);
                }
            }

        } else
            commerceLogger.error("getMagStripeFromParser null parser");

        return magStripeCardData;
    }

    /**
     * Parse all relevant values into {@link ECLMagStripeCardData} object.
     * Include sub-objects (i.e. {@link ECLCardReaderPin}) as required.
     *
     * @param parser Jackson parser
     * @return ECLMagStripeCardData
     */
    private ECLMagStripeCardData parseMagStripeFields(JsonParser parser) {

        // Fields that are absent from the JSON keep the values given here or the object's own
        // defaults.
        ECLMagStripeCardData magStripeCardData = new ECLMagStripeCardData(ECLCardEntryType.UNKNOWN,
                ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
        try {
            JsonToken token = parser.nextToken();
            // Walks tokens until an END_OBJECT. For each value token the current field name
            // selects a setter: strings go to setStringField, booleans to setBooleanField, and
            // integers and nulls are ignored.
            while (token != null) {

                if (JsonToken.END_OBJECT == token) {
                    break;
                } else {
                    String fieldName = parser.getCurrentName();
                    if (JsonToken.VALUE_STRING == token) {
                        setStringField(fieldName, parser.getText(), magStripeCardData);

                    } else if (JsonToken.VALUE_NUMBER_INT == token) {
                        // integer fields are ignored

                    } else if (JsonToken.VALUE_FALSE == token) {
                        setBooleanField(fieldName, false, magStripeCardData);

                    } else if (JsonToken.VALUE_TRUE == token) {
                        setBooleanField(fieldName, true, magStripeCardData);

                    } else if (JsonToken.START_OBJECT == token) {

                        // readCardReaderPin consumes the nested object up to its END_OBJECT, so
                        // this loop resumes at the field after cardReaderPin. Other nested objects
                        // are not skipped here.
                        if ("cardReaderPin".equalsIgnoreCase(fieldName))
                            readCardReaderPin(parser, magStripeCardData);
                    }
                }

                token = parser.nextToken();
            }

        } catch (Exception e) {
            // On an exception the fields set so far are kept, and the object is still returned.
            commerceLogger.error("parseMagStripeData " + e.toString(), e);
        }

        return magStripeCardData;
    }

    /**
     * The PIN is attached only when ksn, pin and encryptionMethod are all present as strings. For
     * example, {"ksn":"a","pin":"b"} without encryptionMethod logs "missing parameters" and sets
     * nothing. An encryptionMethod that matches no constant still counts as present, because it
     * parses to UNKNOWN rather than null.
     */
    private void readCardReaderPin(JsonParser parser, ECLMagStripeCardData magData) {

        String ksn = null;
        String encodedPin = null;
        ECLEncryptionMethod method = null;

        try {
            JsonToken token = parser.nextToken();
            while (token != null) {

                if (JsonToken.END_OBJECT == token)
                    break;
                else {
                    String fieldName = parser.getCurrentName();
                    if (JsonToken.VALUE_STRING == token) {

                        if ("ksn".equalsIgnoreCase(fieldName))
                            ksn = parser.getText();
                        else if ("pin".equalsIgnoreCase(fieldName))
                            encodedPin = parser.getText();
                        else if ("encryptionMethod".equalsIgnoreCase(fieldName))
                            method = parseEncryptionMethod(parser.getText());
                    }
                }

                token = parser.nextToken();
            }

            if (method != null && encodedPin != null && ksn != null) {

                magData.setCardReaderPin(new ECLCardReaderPin(method, ksn, encodedPin));

            } else
                commerceLogger.info("addCardReaderPin: missing parameters");

        } catch (Exception e) {
            commerceLogger.error("addCardReaderPin", e);
        }
    }

    /**
     * Parse the {@link ECLMagStripeCardData} basic BOOL field values.
     *
     * @param fieldName field name
     * @param value bool value
     * @param magData ECLMagStripeCardData
     * @return true if a valid field
     */
    private boolean setBooleanField(String fieldName, boolean value, ECLMagStripeCardData magData) {

        // Names are matched case-insensitively. "amountConfirmed" updates this reader's field
        // rather than the card data, and any other boolean name is ignored.
        if (fieldName.equalsIgnoreCase("fallback")) {
            magData.setFallback(value);
            return true;

        } else if (fieldName.equalsIgnoreCase("amountConfirmed")) {
            this.amountConfirmed = value;
            return true;
        }

        return false;
    }

    /**
     * Parse the {@link ECLMagStripeCardData} basic LONG field values.
     * There are currently no long values.
     *
     * @param fieldName field name
     * @param value long
     * @param magData ECLMagStripeCardData
     * @return true if a valid field
     */
    private boolean setLongField(String fieldName, long value, ECLMagStripeCardData magData) {

        return false;
    }

    /**
     * Parse the {@link ECLMagStripeCardData} basic STRING field values.
     *
     * @param fieldName field name
     * @param value string value
     * @param magData ECLMagStripeCardData
     * @return true if a valid field
     */
    private boolean setStringField(String fieldName, String value, ECLMagStripeCardData magData) {

        // Names are matched case-insensitively, and both combined-track spellings set the same
        // value. Enum-valued fields go through the parse helpers, so an unmatched value becomes
        // their fallback constant; unknown field names are ignored.
        if (fieldName.equalsIgnoreCase("lastName"))
            magData.setLastName(value);
        else if (fieldName.equalsIgnoreCase("expirationDate"))
            magData.setExpirationDate(value);
        else if (fieldName.equalsIgnoreCase("firstName"))
            magData.setFirstName(value);
        else if (fieldName.equalsIgnoreCase("ksn"))
            magData.setKsn(value);

        else if (fieldName.equalsIgnoreCase("encryptedCombineTrackData") || fieldName.equalsIgnoreCase("encryptedCombineTrack1Data"))
            magData.setEncryptedCombineTrackData(value);
        else if (fieldName.equalsIgnoreCase("encryptedTrack1Data"))
            magData.setEncryptedTrack1Data(value);
        else if (fieldName.equalsIgnoreCase("encryptedTrack2Data"))
            magData.setEncryptedTrack2Data(value);

        else if (fieldName.equalsIgnoreCase("maskedPan"))
            magData.setMaskedPan(value);

        else if (fieldName.equalsIgnoreCase("source"))
            magData.setSource(parseCardEntryType(value));
        else if (fieldName.equalsIgnoreCase("cardType"))
            magData.setCardType(parseCardType(value));
        else if (fieldName.equalsIgnoreCase("accountType"))
            magData.setAccountType(parseAccountType(value));

        else if (fieldName.equalsIgnoreCase("serviceCode"))
            magData.setServiceCode(value);

        else if (fieldName.equalsIgnoreCase("trackDataFormat"))
            magData.setTrackDataFormat(parseTrackDataFormat(value));
        else if (fieldName.equalsIgnoreCase("cardEncryptionFormat"))
            magData.setCardEncryptionFormat(parseCardEncryptionFormat(value));

        return true;
    }

    /**
     * Unlike the helpers that follow, this returns null when no constant matches instead of a
     * fallback constant.
     */
    private ECLPosEntryMode parsePosEntryMode(final String posEntryModeString) {
        for (ECLPosEntryMode entryMode : ECLPosEntryMode.values()) {

            if (posEntryModeString.equalsIgnoreCase(entryMode.toString())) {

                return entryMode;
            }
        }
        return null;
    }

    private ECLPosEntryCapability parsePosEntryCapability(final String posEntryCapabilityString) {
        for (ECLPosEntryCapability posEntryCapability : ECLPosEntryCapability.values()) {

            if (posEntryCapabilityString.equalsIgnoreCase(posEntryCapability.toString())) {
                return posEntryCapability;
            }
        }
        return null;
    }

    /**
     * Each parse helper compares against the constants' toString() case-insensitively and returns
     * the first match. For example, "none" or "NONE" both match a constant whose toString() is
     * NONE.
     */
    private ECLCardEncryptionFormat parseCardEncryptionFormat(final String cardEncryptionFormatString) {
        for (ECLCardEncryptionFormat encryptionFormat : ECLCardEncryptionFormat.values()) {

            if (cardEncryptionFormatString.equalsIgnoreCase(encryptionFormat.toString())) {

                return encryptionFormat;
            }
        }

        return ECLCardEncryptionFormat.NONE;
    }

    private ECLTrackDataFormat parseTrackDataFormat(final String trackDataFormatString) {
        for (ECLTrackDataFormat trackDataFormat : ECLTrackDataFormat.values()) {

            if (trackDataFormatString.equalsIgnoreCase(trackDataFormat.toString())) {

                return trackDataFormat;
            }
        }

        // An unmatched track data format string gives UNSPECIFIED.
        return ECLTrackDataFormat.UNSPECIFIED;
    }

    private ECLAccountType parseAccountType(final String accountTypeString) {
        for (ECLAccountType accountType : ECLAccountType.values()) {

            if (accountTypeString.equalsIgnoreCase(accountType.toString())) {

                return accountType;
            }
        }

        return ECLAccountType.UNKNOWN;
    }

    private ECLEncryptionMethod parseEncryptionMethod(final String encryptionMethodString) {
        for (ECLEncryptionMethod encryptionMethod : ECLEncryptionMethod.values()) {

            if (encryptionMethodString.equalsIgnoreCase(encryptionMethod.toString())) {

                return encryptionMethod;
            }
        }

        // An unmatched method gives UNKNOWN, which readCardReaderPin still accepts as a present
        // value.
        return ECLEncryptionMethod.UNKNOWN;
    }

    private ECLCardType parseCardType(final String cardTypeString) {
        for (ECLCardType cardType : ECLCardType.values()) {

            if (cardTypeString.equalsIgnoreCase(cardType.toString())) {

                return cardType;
            }
        }

        // An unmatched card type gives UNKNOWN, which makes isCreditOrNoData false once that data
        // has been delivered.
        return ECLCardType.UNKNOWN;
    }

    private ECLCardEntryType parseCardEntryType(final String cardEntryTypeString) {
        for (ECLCardEntryType cardEntryType : ECLCardEntryType.values()) {

            if (cardEntryTypeString.equalsIgnoreCase(cardEntryType.toString())) {

                return cardEntryType;
            }
        }

        return ECLCardEntryType.UNKNOWN;
    }

    static void logObjectAsJSON(Object entityToLog) {
        // Serialization errors are caught and logged at info level only, so a card object that
        // Jackson cannot serialize does not fail the load.
        try {
            ObjectWriter ow = new ObjectMapper().writerWithDefaultPrettyPrinter();
            ow.writeValueAsString(entityToLog);

        } catch (IOException e) {
            commerceLogger.info(String.format("logObject IOExcept %s", e.toString()));

        } catch (Exception e) {
            commerceLogger.info(String.format("logObject Except %s", e.toString()));
        }
    }

    /**
     * Returns null for a null path or when the file cannot be opened, with the open error logged;
     * callers treat a null parser as having no configuration.
     */
    private JsonParser createParserForFile(JsonFactory factory, String filePath) {
        if (filePath != null) {
            try {
                return factory.createParser(new File(filePath));

            } catch (Exception e) {
                commerceLogger.error(String.format("createParser %s", e.toString()), e);
                return null;
            }
        }

        return null;
    }
}
