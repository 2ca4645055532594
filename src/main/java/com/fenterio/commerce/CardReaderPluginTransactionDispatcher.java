/*
 * Wraps a card reader transaction implementation so each request is first posted to a dispatcher
 * and only then forwarded. Most requests call the delegate directly inside the posted task.
 * startTransaction and endTransactionWithError instead start a new thread from that task and call
 * the delegate there, so the task returns without waiting for them. The delegate and dispatcher
 * are fixed at construction and are the only state.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.cardreader.CardReaderPluginTransactionInterface;
import com.fenterio.commerce.cardreader.CardReaderTransactionAuthResponse;
import com.fenterio.commerce.cardreader.CardReaderTransactionEmvAuthResponse;
import com.fenterio.commerce.cardreader.listener.CardReaderPluginTransactionFlowListener;
import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLPaymentType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.commerce.ui.ECLUiFrameworkListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CardReaderPluginTransactionDispatcher implements CardReaderPluginTransactionInterface {
	private static final Logger logger = LoggerFactory.getLogger(CardReaderPluginTransactionDispatcher.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger,
			CardReaderPluginTransactionDispatcher.class.getName());

	private final CardReaderPluginTransactionInterface delegate;

	private final ECLDispatcher dispatcher;

	CardReaderPluginTransactionDispatcher(CardReaderPluginTransactionInterface delegate, ECLDispatcher dispatcher) {
		this.delegate = delegate;
		this.dispatcher = dispatcher;
	}

	@Override
	public void setTransactionFlowListener(CardReaderPluginTransactionFlowListener transactionFlowListener) {
		// The listener is attached only when the posted task runs, not when this method returns.
		dispatcher.postRunnable(() -> delegate.setTransactionFlowListener(transactionFlowListener));
	}

	@Override
	public void setUiFrameworkListener(ECLUiFrameworkListener listener) {
		dispatcher.postRunnable(() -> delegate.setUiFrameworkListener(listener));
	}

	@Override
	public void startTransaction(ECLCardReaderTransactionDetails cardReaderConfiguration) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.startTransaction");
			// A separate thread runs the delegate's start, so the dispatcher can go on with later
			// tasks meanwhile. A send call posted after this one can therefore reach the delegate
			// before startTransaction has begun, and nothing here waits for it.
			new Thread(() -> {
				delegate.startTransaction(cardReaderConfiguration);
			}).start();
		});
	}

	@Override
	public void sendEmvApplicationSelection(ECLEmvApplication emvApplication) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.sendEmvApplicationSelection");
			// Runs on the dispatcher itself, so selections and responses reach the delegate one
			// after another, in posting order if the dispatcher runs tasks in that order.
			delegate.sendEmvApplicationSelection(emvApplication);
		});
	}

	@Override
	public void sendPaymentTypeSelection(ECLPaymentType paymentType) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.sendPaymentTypeSelection");
			delegate.sendPaymentTypeSelection(paymentType);
		});
	}

	@Override
	public void sendAccountTypeSelection(ECLAccountType accountType) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.sendAccountTypeSelection");
			delegate.sendAccountTypeSelection(accountType);
		});
	}

	@Override
	public void sendCardEligibilityInfo(ECLCardEligibilityInfo echeckEligibilityInfo) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.sendCardEligibilityInfo");
			delegate.sendCardEligibilityInfo(echeckEligibilityInfo);
		});
	}

	@Override
	public void sendAuthResponse(CardReaderTransactionAuthResponse authResponse) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.sendAuthResponse");
			// The response is forwarded whatever the transaction state, and any checks are left to
			// the delegate.
			delegate.sendAuthResponse(authResponse);
		});
	}

	@Override
	public void sendEmvAuthResponse(CardReaderTransactionEmvAuthResponse emvAuthResponse) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.sendEmvAuthResponse");
			delegate.sendEmvAuthResponse(emvAuthResponse);
		});
	}

	@Override
	public void restartCardRead(ECLCardReaderInterface.RestartCardReadReason reason) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.restartCardRead");
			delegate.restartCardRead(reason);
		});
	}

	@Override
	public void endTransactionWithError(ECLCommerceError commerceError) {
		dispatcher.postRunnable(() -> {
			commerceLogger.debug("CardReaderPluginTransactionDispatcher.endTransactionWithError");
			// Like startTransaction, this ends the transaction on a new thread, so it may run at
			// the same time as the next task the dispatcher runs.
			new Thread(() -> {
				delegate.endTransactionWithError(commerceError);
			}).start();
		});
	}
}
