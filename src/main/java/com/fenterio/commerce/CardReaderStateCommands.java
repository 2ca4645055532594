/*
 * Declares the commands the card-reader state machine issues to a reader. Almost every command
 * takes the CardReader it acts on, and most also take a listener that receives the outcome.
 * Commands that act on one transaction also take the ECLCardReaderTransactionInterface they apply
 * to. Listener types vary by command: generic state listeners for plain reader operations,
 * transaction state listeners for transaction steps, and dedicated CardReaderStateMachine
 * listeners where a result has its own shape. isBusy and isConnected take no arguments, so an
 * implementation must answer them from state it keeps itself.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.ECLTime;
import com.fenterio.commerce.datatype.ECLVolumeLevel;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import java.util.EnumSet;
import java.util.List;

/**
 * 
 * General purpose commands used within the {@link CardReaderStateMachine}.
 *
 */
interface CardReaderStateCommands {
	/**
	 * Apart from canCancelTransaction, isBusy and isConnected, every command returns void, so a
	 * caller sees its outcome only through the listener it passes in or through state the command
	 * changes.
	 */
	void applyConfiguration(CardReader cardReader, StateMachineStateListener listener, ECLCardReaderConfiguration configuration);
	/**
	 * Reports through the dedicated UpdateListener rather than StateMachineStateListener, and puts
	 * the listener before the flag, unlike the commands that place it last.
	 */
	void applyUpdate(CardReader cardReader, CardReaderStateMachine.UpdateListener listener, boolean afterExecutingRunnable);
	/**
	 * Puts the listener second, before the transaction and its outcome. The transaction commands
	 * below put their listener last, so check the order when adding or calling commands.
	 */
	void authorizeTransaction(CardReader cardReader, CardReaderStateMachine.TransactionAuthorizationListener listener, ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome outcome);
	/**
	 * Callers must pass useDukpt in this position, between data and the listener.
	 */
	void calculateMacValue(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveDataInterface data, boolean useDukpt, CardReaderStateMachine.CalculateMacValueStateListener listener);
	/**
	 * Answers synchronously, so a caller can ask before calling cancelTransaction. The result may
	 * differ for the same transaction depending on the managedRevocationAvailable flag the caller
	 * supplies.
	 */
	boolean canCancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, boolean managedRevocationAvailable);
	void checkCardEligibility(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLCardEligibilityInfo eligibilityInfo, StateMachineTransactionStateListener listener);
	void completeCardTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLCardTransactionOutcome outcome, StateMachineTransactionStateListener listener);
	void completeEmvTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvCardTransactionOutcome outcome, StateMachineTransactionStateListener listener);
	/**
	 * The listener comes second, followed by the amount, the transaction type and an unnamed
	 * boolean. Keep this order, since the boolean cannot be told apart by type.
	 */
	void confirmAmount(CardReader cardReader, CardReaderStateMachine.ConfirmAmountStateListener listener, ECLMoney money, ECLTransactionType transactionType, boolean b);
	void initialize(CardReader cardReader, StateMachineStateListener listener);
	void disconnect(CardReader cardReader, StateMachineStateListener listener);
	void failTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECCError error, StateMachineTransactionStateListener listener);
	/**
	 * Reports completion through TransactionCompletedListener rather than the transaction state
	 * listener used by the steps before it.
	 */
	void finishTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLTransactionOutcome outcome, CardReaderStateMachine.TransactionCompletedListener listener);
	boolean isBusy();
	boolean isConnected();
	void loadFenterioConfiguration(CardReader cardReader, List<ECLFenterioConfigurationType> configurationTypes, StateMachineStateListener listener);
	/**
	 * Loads keys for the reader as a whole. loadTransactionSessionKeys below takes the same list
	 * but binds it to one transaction and reports through the transaction listener.
	 */
	void loadSessionKeys(CardReader cardReader, List<ECLSessionKey> sessionKeys, CardReaderStateMachine.LoadSessionKeysStateListener listener);
	void loadTransactionSessionKeys(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, List<ECLSessionKey> sessionKeys, StateMachineTransactionStateListener listener);
	void setShutdownTimeout(CardReader cardReader, int shutdownTimeout, StateMachineStateListener listener);
	/**
	 * Unlike every other void command here, it takes no CardReader, so it can report an error
	 * without a reader instance.
	 */
	void notifyFailure(ECCError error, CardReaderStateMachine.TransactionFailedListener listener);
	/**
	 * Carries a separate UI framework listener next to the state listener, so prompt events and
	 * state results travel on different channels.
	 */
	void promptTransaction(CardReader cardReader, StateMachineTransactionStateListener listener, ECLUiFrameworkListener uiFrameworkListener, ECLCardReaderTransactionDetails transactionDetails);
	void refreshDeviceStatus(CardReader cardReader, CardReaderStateMachine.DeviceStatusStateListener listener);
	void registerListener(CardReader cardReader, ECLCardReaderListener listener);
	void reportListenerError(CardReader cardReader, ECLCardReaderListener listener, ECCError errorInfo);
	void reset(CardReader cardReader, StateMachineStateListener listener);
	void retrieveCardData(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener);
	/**
	 * Narrows retrieveCardData to the entry types in the given set.
	 */
	void retrieveCardDataByEntry(CardReader cardReader, CardReaderStateMachine.RetrieveCardDataStateListener listener, EnumSet<ECLCardEntryType> cardEntryTypeAsSet);
	/**
	 * Takes the magnetic-stripe card data already read, so card data must be retrieved before
	 * asking for a PIN.
	 */
	void retrievePin(CardReader cardReader, CardReaderStateMachine.RetrievePinStateListener listener, ECLMagStripeCardData cardData);
	void retrieveSignature(CardReader cardReader, CardReaderStateMachine.RetrieveSignatureStateListener listener);
	void retrieveUserInput(CardReader cardReader, CardReaderStateMachine.RetrieveUserInputStateListener listener, ECLCardReaderUserInputType inputType);
	void runStateStep(CardReader cardReader, StateMachineStateListener listener);
	void selectAccountType(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLAccountType accountType, StateMachineTransactionStateListener listener);
	void selectEmvApplication(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLEmvApplication emvApplication, StateMachineTransactionStateListener listener);
	void selectPaymentType(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, ECLPaymentType paymentType, StateMachineTransactionStateListener listener);
	void reboot(CardReader cardReader, StateMachineStateListener listener);
	void setTime(CardReader cardReader, ECLTime time, StateMachineStateListener listener);
	/**
	 * Like setTime but with an extra delay in seconds. Both int-free overloads share the same
	 * listener type, so results look alike to the caller.
	 */
	void setTimeWithOffset(CardReader cardReader, ECLTime time, int delaySeconds, StateMachineStateListener listener);
	void setTimeZone(CardReader cardReader, ECLTimeZone timezone, StateMachineStateListener listener);
	void showForm(CardReader cardReader, StateMachineStateListener listener, ECLCardReaderInterface.Form form);
	void startTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, StateMachineTransactionStateListener listener);
	/**
	 * cancelOnReader and disconnect are both plain booleans, so the compiler will not catch a swapped pair;
	 * callers must keep the declared order.
	 */
	void cancelTransaction(CardReader cardReader, ECLCardReaderTransactionInterface transactionInterface, StateMachineTransactionStateListener listener, boolean cancelOnReader, boolean disconnect);
	/**
	 * keySetName travels with the key list, so the same keys can be loaded under different set
	 * names.
	 */
	void updateKeys(CardReader cardReader, CardReaderStateMachine.UpdateKeysStateListener listener, List<ECLPublicKeyData> keys, String keySetName);
	/**
	 * sourceData and mac share one type, so the compiler will not catch a swap; pass the data
	 * first and the MAC second, with useDukpt between them as in calculateMacValue.
	 */
	void validateMacValue(CardReader cardReader, ECLMacValueData.MacType macType, ECCSensitiveDataInterface sourceData, boolean useDukpt, ECCSensitiveDataInterface mac, CardReaderStateMachine.ValidateMacValueStateListener listener);
	/**
	 * Reports through DisconnectedStateListener, not the generic state listener, so reconnect
	 * handling has its own callback type.
	 */
	void waitForReconnect(CardReader cardReader, CardReaderStateMachine.DisconnectedStateListener listener);
	void pair(CardReader cardReader, StateMachineStateListener listener);
	void setVolume(CardReader cardReader, ECLVolumeLevel volume, StateMachineStateListener listener);
}
