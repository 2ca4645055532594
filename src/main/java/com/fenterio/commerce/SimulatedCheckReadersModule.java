/*
 * Supplies the check reader provider that simulates readers, bound to the given dispatcher.
 */
package com.fenterio.commerce;

public class SimulatedCheckReadersModule {

	DeviceProvider<ECLCheckReaderInterface> createCheckReaderProvider(ECLDispatcher dispatcher) {
		return new SimulatedCheckReaderProvider(dispatcher);
	}
}
