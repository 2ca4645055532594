/*
 * Adapts the reader library's LED pairing callback to its owning RuaDeviceManager. Each outcome
 * goes to the manager's current LED pairing listener, which is looked up on every call. Cancel and
 * failure also report an error string through the manager's status handler. An LED sequence to
 * confirm is passed on with the library's confirmation callback wrapped in
 * RuaLedPairingConfirmation. The listener field is null until setLedPairingListener runs, so it
 * must be set before pairing starts.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.connectivity.RuaLedPairingConfirmation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingConfirmationCallback;
import com.valnetia.roamreaderunifiedapi.data.LedSequence;

import java.util.List;

public class DeviceLedPairingCallback implements LedPairingCallback
{
	public final RuaDeviceManager	manager;

	public DeviceLedPairingCallback(final RuaDeviceManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void canceled()
	{
		RuaDeviceManager.getLedPairingListener(manager)
			.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotPaired);
		// Cancel and fail also reach the status handler; notSupported and success notify only the
		// listener.
		manager.statusHandler
			.onError("PairCancelled");
	}

	@Override
	public void confirmLedSequence(final List<LedSequence> ledSequences, final LedPairingConfirmationCallback confirmationCallback)
	{
		final RuaLedPairingConfirmation confirmation = new RuaLedPairingConfirmation(confirmationCallback);

		RuaDeviceManager.getLedPairingListener(manager)
			.deviceLedPairingSequence(ledSequences, confirmation);
	}

	@Override
	public void fail()
	{
		RuaDeviceManager.getLedPairingListener(manager)
			.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceFailedToPair);
		manager.statusHandler
			.onError("PairFailed");
	}

	@Override
	public void notSupported()
	{
		RuaDeviceManager.getLedPairingListener(manager).devicePairingFailed(RuaWrapperError.CommunicationError.DevicePairingNotSupported);
	}

	@Override
	public void success()
	{
		RuaDeviceManager.getLedPairingListener(manager).devicePairingSucceeded();
	}
}
