/*
 * Receives device update events from the Ingenico RBA wrapper and passes each one on to every
 * registered RBAUpdateListener, converting wrapper types into commerce types along the way. The
 * update type is mapped here to an ECLCommerceCardReaderUpdateType. Errors go through
 * RBAWrapperErrorToCommerceError, and device information goes through
 * RBADeviceInformationToCardReaderAttributes. The listener list is the only shared state and is
 * guarded by one private lock. Each callback copies the list while holding the lock, then calls
 * the listeners after releasing it, so listener code never runs while the lock is held.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoRbaWrapperUpdateListener;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.models.UpdateType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RBAProxyUpdateListener implements IngenicoRbaWrapperUpdateListener {

	private static final Logger logger = LoggerFactory.getLogger(RBAProxyUpdateListener.class);
	/**
	 * Each synchronized block is bracketed by two debug messages through this logger, one before
	 * waiting for the lock and one after acquiring it, which lets a stalled thread be located in
	 * the log.
	 */
	private static final com.fenterio.commerce.datatype.logging.CommerceLogger commerceLogger = com.fenterio.commerce.datatype.logging.CommerceLogger.getLogger(logger, RBAProxyUpdateListener.class.getName());

	/**
	 * Dedicated monitor for listeners; after construction every read or write of the list happens
	 * inside synchronized(lock).
	 */
	private final Object lock = new Object();
	/**
	 * Plain ArrayList kept in registration order; it is not thread-safe by itself, which is why
	 * every access goes through the lock.
	 */
	private List<RBAUpdateListener> listeners;

	RBAProxyUpdateListener() {
		this.listeners = new ArrayList<>();
	}

	/**
	 * No duplicate check is made, so a listener added twice receives every event twice.
	 */
	void addUpdateListener(RBAUpdateListener listener) {
		commerceLogger.debug("RBAProxyUpdateListener::addUpdateListener - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::addUpdateListener - lock acquired");
			listeners.add(listener);
		}
	}

	/**
	 * ArrayList.remove(Object) drops only the first equal entry, so a listener added twice must be
	 * removed twice; removing one that was never added changes nothing.
	 */
	void removeUpdateListener(RBAUpdateListener listener) {
		commerceLogger.debug("RBAProxyUpdateListener::removeUpdateListener - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::removeUpdateListener - lock acquired");
			listeners.remove(listener);
		}
	}

	@Override
	public void onDeviceUpdateStarting(UpdateType updateType) {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceUpdateStarting");

		final ECLCommerceCardReaderUpdateType ingenicoUpdateType;
		// CUSTOM is reported to listeners the same as FENTERIO.
		if(updateType == UpdateType.FENTERIO || updateType == UpdateType.CUSTOM) {
			ingenicoUpdateType = ECLCommerceCardReaderUpdateType.FENTERIO;
		} else if(updateType == UpdateType.FIRMWARE) {
			ingenicoUpdateType = ECLCommerceCardReaderUpdateType.FIRMWARE;
		} else if(updateType == UpdateType.FIRMWARE_PATCH) {
			ingenicoUpdateType = ECLCommerceCardReaderUpdateType.FIRMWARE_PATCH;
		} else {
			// Any other wrapper update type, null included, reaches listeners as a null type.
			ingenicoUpdateType = null;
		}
		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateStarting - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateStarting - lock acquired");
			// Snapshot taken under the lock so the loop below iterates a private copy; a listener
			// that adds or removes listeners during the callback changes only the live list and
			// takes effect from the next event.
			listenersCopy = new ArrayList<>(listeners);
		}

		// Listeners are called on the caller's thread in registration order; an exception thrown
		// by one propagates out of this method and the later listeners in the copy are not called.
		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceUpdateStarting(ingenicoUpdateType);
		}
	}

	@Override
	public void onDeviceUpdateFailure(IngenicoRbaWrapperError error) {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceUpdateFailure - error = {}", error.getCode());

		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateFailure - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateFailure - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			// convert runs once per listener and returns a new ECLCommerceError each time, so
			// listeners do not share an error instance.
			listener.onDeviceUpdateFailure(RBAWrapperErrorToCommerceError.convert(error));
		}
	}

	@Override
	public void onDeviceUpdateSuccess() {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceUpdateSuccess");

		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateSuccess - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateSuccess - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceUpdateSuccess();
		}
	}

	/**
	 * The five reboot callbacks below follow the same pattern: log at info, snapshot the list
	 * under the lock, then forward the call with no arguments.
	 */
	@Override
	public void onDeviceRebootAfterFenterioUpdate() {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterFenterioUpdate");

		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFenterioUpdate - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFenterioUpdate - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceRebootAfterFenterioUpdate();
		}
	}

	@Override
	public void onDeviceRebootAfterCertificateUpdate() {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterCertificateUpdate");

		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterCertificateUpdate - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterCertificateUpdate - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceRebootAfterCertificateUpdate();
		}
	}

	@Override
	public void onDeviceRebootAfterEMVKeyUpdate() {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterEMVKeyUpdate");

		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterEMVKeyUpdate - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterEMVKeyUpdate - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceRebootAfterEMVKeyUpdate();
		}
	}

	@Override
	public void onDeviceRebootAfterFirmwareUpdate() {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterFirmwareUpdate");

		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwareUpdate - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwareUpdate - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceRebootAfterFirmwareUpdate();
		}
	}

	@Override
	public void onDeviceRebootAfterFirmwarePatch() {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceRebootAfterFirmwarePatch");

		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwarePatch - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceRebootAfterFirmwarePatch - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceRebootAfterFirmwarePatch();
		}
	}

	@Override
	public void onDeviceUpdateProgress(int percent, ECLCardReaderUpdateOperation operation) {
		// Progress events are not logged at info level, only the debug lock messages, and percent
		// and operation are passed through unchecked.
		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateProgress - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateProgress - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceUpdateProgress(percent, operation);
		}
	}

	@Override
	public void onDeviceUpdateProgress(ECLTransactionProgress progress) {
		// Overload for transaction-style progress; the progress object is forwarded as received
		// without conversion.
		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateProgress (TransactionProgress) - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceUpdateProgress (TransactionProgress) - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceUpdateProgress(progress);
		}
	}

	public void onDeviceRequiresCertificateInfo(IngenicoDeviceInformation deviceInfo) {
		commerceLogger.info("RBAProxyUpdateListener: onDeviceRequiresCertificateInfo");

		// Converted once, before the lock is taken, so every listener receives the same
		// ECLCardReaderAttributes instance.
		ECLCardReaderAttributes commerceDeviceInfo = RBADeviceInformationToCardReaderAttributes.convert(deviceInfo);

		final List<RBAUpdateListener> listenersCopy;
		commerceLogger.debug("RBAProxyUpdateListener::onDeviceRequiresCertificateInfo - require lock");
		synchronized(lock) {
			commerceLogger.debug("RBAProxyUpdateListener::onDeviceRequiresCertificateInfo - lock acquired");
			listenersCopy = new ArrayList<>(listeners);
		}

		for(RBAUpdateListener listener : listenersCopy) {
			listener.onDeviceRequiresCertificateInfo(commerceDeviceInfo);
		}
	}
}
