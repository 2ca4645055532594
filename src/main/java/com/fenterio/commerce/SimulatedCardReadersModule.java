/*
 * Builds a simulated card reader provider bound to the given dispatcher.
 */
package com.fenterio.commerce;

public class SimulatedCardReadersModule {
	
	DeviceProvider<ECLCardReaderInterface> createCardReaderProvider(ECLDispatcher dispatcher) {
		return new SimulatedCardReaderProvider(dispatcher);
	}
}
