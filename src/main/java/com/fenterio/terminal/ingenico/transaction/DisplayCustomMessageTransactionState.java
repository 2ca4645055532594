/*
 * Shows a predefined message on the device, then waits up to timeoutSeconds on a separate thread
 * before moving the transaction flow to its next state.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.operation.IngenicoOperation;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DisplayCustomMessageTransactionState extends BaseTransactionFlowState {

	private IngenicoRbaWrapper wrapper;
	private DefaultTransactionFlow transactionFlow;
	private IngenicoPredefinedMessageType predefinedMessageType;
	private Integer timeoutSeconds;

	private final TransactionFlowState state;
	
	public DisplayCustomMessageTransactionState(TransactionFlowState state) {
		this.state = state;
	}

	@Override
	public TransactionFlowState getState() {
		return TransactionFlowState.DISPLAY_CUSTOM_MESSAGE;
	}

	/**
	 * Must be called before execute, which uses all four values without null checks.
	 */
	public void configure(IngenicoRbaWrapper wrapper,
			DefaultTransactionFlow transactionFlow,
			IngenicoPredefinedMessageType predefinedMessageType,
			Integer timeoutSeconds) {
		this.wrapper = wrapper;
		this.transactionFlow = transactionFlow;
		this.predefinedMessageType = predefinedMessageType;
		this.timeoutSeconds = timeoutSeconds;
	}
	
	@Override
	public void execute() {
		// The message request is sent with no listener, so its outcome is not observed; the wait
		// below starts right after sending.
		new IngenicoOperation(wrapper).showPredefinedMessage(new IngenicoShowPredefinedMessageRequest(predefinedMessageType), null);
		final CountDownLatch latch = new CountDownLatch(1);
		Thread waitingThread = new Thread(() -> {
			try {
				// await returns true only if the latch reaches zero before the timeout; nothing in
				// this method counts it down, and the result is only logged, so gotoNextState runs
				// after the wait either way.
				boolean result = latch.await(timeoutSeconds, TimeUnit.SECONDS);
				commerceLogger.info("complete waiting in DisplayCustomMessageTransactionState: {}", result);
				transactionFlow.gotoNextState();
			} catch (InterruptedException e) {
			}
		});
		waitingThread.start();
	}
}
