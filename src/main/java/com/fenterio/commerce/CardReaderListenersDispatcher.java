/*
 * Fans card reader events out to any number of registered listeners, each event delivered from a
 * task posted to the dispatcher rather than inside the incoming call. Listeners are added and
 * removed under a private lock. Every callback posts one task that, when it runs, snapshots the
 * list and calls the same method on each listener in registration order. The list is the only
 * shared state, and the event arguments are captured in the posted task unchanged.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CardReaderListenersDispatcher implements ECLCardReaderListener {
	private static final Logger logger = LoggerFactory.getLogger(CardReaderListenersDispatcher.class);
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger,
			CardReaderListenersDispatcher.class.getName());
	/**
	 * Guards the check-then-add in addListener and the list copy, since the list type alone would
	 * not make contains followed by add atomic.
	 */
	private final Object lock = new Object();
	ECLDispatcher dispatcher;
	/**
	 * Listeners in registration order, free of duplicates as long as every addition goes through
	 * addListener.
	 */
	private List<ECLCardReaderListener> listeners;

	CardReaderListenersDispatcher(ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.listeners = new CopyOnWriteArrayList<>();
	}

	void addListener(ECLCardReaderListener listener) {
		commerceLogger.debug("CardReaderListenersDispatcher::addListener - require lock");
		synchronized (lock) {
			commerceLogger.debug("CardReaderListenersDispatcher::addListener - lock acquired");
			// Registering a listener that is already present does nothing, so it still gets one
			// call per event, not two.
			if (!listeners.contains(listener)) {
				this.listeners.add(listener);
			}
		}
	}

	void removeListener(ECLCardReaderListener listener) {
		commerceLogger.debug("CardReaderListenersDispatcher::removeListener - require lock");
		synchronized (lock) {
			commerceLogger.debug("CardReaderListenersDispatcher::removeListener - lock acquired");
			// Removing an unknown listener is a no-op. A task that has not yet taken its snapshot
			// will skip the removed listener, but one already looping over its copy may still call
			// it.
			this.listeners.remove(listener);
		}
	}

	/**
	 * Returns a fresh ArrayList so the caller's loop is unaffected by adds or removes made while
	 * listeners run, including ones a listener makes from inside its own callback.
	 */
	private List<ECLCardReaderListener> getCopyOfListeners() {
		commerceLogger.debug("CardReaderListenersDispatcher::getCopyOfListeners - require lock");
		synchronized (lock) {
			commerceLogger.debug("CardReaderListenersDispatcher::getCopyOfListeners - lock acquired");
			return new ArrayList<ECLCardReaderListener>(listeners);
		}
	}

	@Override
	public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface cardReader) {
		// The copy is taken inside the task, not when the event arrives. With A and B registered
		// and C added before the task runs, A, B and C all receive this event. A listener that
		// throws ends the loop, so later listeners miss that event.
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderConnectedAndWillInitialize(cardReader);
			}
		});
	}

	@Override
	public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface cardReader, ECCError error) {
		// Each callback from here on repeats the same post-and-loop pattern, and only the method
		// called and the captured arguments differ.
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderConnectionOrInitializationError(cardReader, error);
			}
		});
	}

	@Override
	public void cardReaderReconnect(ECLCardReaderInterface cardReader) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderReconnect(cardReader);
			}
		});
	}

	@Override
	public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface cardReader) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderWillUpdateConfiguration(cardReader);
			}
		});
	}

	@Override
	public void cardReaderUpdateSucceeded(ECLCardReaderInterface cardReader) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderUpdateSucceeded(cardReader);
			}
		});
	}

	@Override
	public void cardReaderUpdateError(ECLCardReaderInterface cardReader, ECCError error) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderUpdateError(cardReader, error);
			}
		});
	}

	@Override
	public void cardReaderInitialized(ECLCardReaderInterface cardReader, ECLDeviceConnectionChangeReason reason) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderInitialized(cardReader, reason);
			}
		});
	}

	@Override
	public void cardReaderWillReboot(ECLCardReaderInterface cardReader) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderWillReboot(cardReader);
			}
		});
	}

	@Override
	public void cardReaderShouldManuallyReboot(ECLCardReaderInterface cardReader, boolean appShouldDisplayCancelButton) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderShouldManuallyReboot(cardReader, appShouldDisplayCancelButton);
			}
		});
	}

	@Override
	public void cardReaderRebootError(ECLCardReaderInterface cardReader, ECCError error) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderRebootError(cardReader, error);
			}
		});
	}

	@Override
	public void cardReaderWillReset(ECLCardReaderInterface cardReader) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderWillReset(cardReader);
			}
		});
	}

	@Override
	public void cardReaderDidReset(ECLCardReaderInterface cardReader) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderDidReset(cardReader);
			}
		});
	}

	@Override
	public void cardReaderResetError(ECLCardReaderInterface cardReader, ECCError error) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderResetError(cardReader, error);
			}
		});
	}

	@Override
	public void cardReaderDisconnected(ECLCardReaderInterface cardReader, boolean fromTransaction,
			ECLDeviceConnectionChangeReason reason) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderDisconnected(cardReader, fromTransaction, reason);
			}
		});
	}

	@Override
	public void cardReaderProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderProgress(cardReader, progress);
			}
		});
	}

	@Override
	public void cardReaderUpdateProgress(ECLCardReaderInterface cardReader, int percentComplete,
			ECLCardReaderUpdateOperation currentOperation) {
		// percentComplete and currentOperation are forwarded as received, with no range check
		// here.
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderUpdateProgress(cardReader, percentComplete, currentOperation);
			}
		});
	}

	@Override
	public void cardReaderRequiresKeystoreInfoUpdate(ECLCardReaderInterface cardReader) {
		dispatcher.postRunnable(() -> {
			for (ECLCardReaderListener listener : getCopyOfListeners()) {
				listener.cardReaderRequiresKeystoreInfoUpdate(cardReader);
			}
		});
	}

}
