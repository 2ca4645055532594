/*
 * Builds the simulated printer provider on the given dispatcher.
 */
package com.fenterio.commerce;

public class SimulatedPrintersModule {
   DeviceProvider<ECLPrinterInterface> createProvider(ECLDispatcher dispatcher) {
      return new SimulatedPrinterProvider(dispatcher);
   }
}
