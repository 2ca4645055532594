/*
 * Supplies one simulated USB printer to the device framework. Searches are posted to the shared
 * dispatcher, so results reach the listener through a queued runnable rather than inside the call.
 * findDevice reports the device named "SimulatedPrinter" over USB when wired devices are asked for
 * and USB is enabled, then always signals done; findPairableDevice only signals done.
 * createPrinter accepts that same name, so passing it back through provide yields a
 * SimulatedPrinter on the same dispatcher.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.commerce.datatype.ECLDeviceType;

import nornelin.content.Context;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

class SimulatedPrinterProvider extends DeviceProviderDefaultImpl implements DeviceProvider {
   /**
    * Handed to every SimulatedPrinter this provider creates, and runs the search callbacks.
    */
   private final ECLDispatcher dispatcher;

   @Override
   public ECLDeviceInterface getDefaultDevice() {
      return this.findDefaultPrinter();
   }

   @Override
   public ECLDeviceInterface provide(String serialNumber, EnumSet connectionTypes) {
      return this.createPrinter(serialNumber, connectionTypes);
   }

   /**
    * Constructor the device plugin loader calls for a definition without a factory class.
    */
   public SimulatedPrinterProvider(final ECLDispatcher dispatcher, final Context context, final boolean isAndroid) {
      // The context and Android flag are not kept, so both constructors build the same provider.
      this(dispatcher);
   }

   public SimulatedPrinterProvider(ECLDispatcher dispatcher) {
      this.dispatcher = dispatcher;
   }

   @Override
   public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
   }

   /**
    * Always null, so getDefaultDevice reports no default printer.
    */
   public ECLPrinterInterface findDefaultPrinter() {
      return null;
   }

   @Override
   public void applicationMovingToBackground() {
   }

   @Override
   public void applicationMovingToForeground() {
   }

   @Override
   public void stopFindingDevice() {
   }

   @Override
   public EnumSet<ECLDeviceProviderType> getDeviceProviderTypes() {
      return null;
   }

   @Override
   public void findDevice(final DeviceProviderSearchingListener deviceProviderSearchingListener, final EnumSet deviceConnectionType, final ECLConnectionCriteria criteria, boolean ignoreCache, int timeoutMs) {
      this.dispatcher.postRunnable(new Runnable() {
         public void run() {
            // Both checks must pass, e.g. a wired search whose criteria enable no USB finds
            // nothing but still reports done.
            if(deviceConnectionType.contains(ECLDeviceConnectionType.WIRED)) {
               if(criteria.getEnabledConnectionTypes().contains(ECLConnectionType.USB)) {
                  deviceProviderSearchingListener.deviceProviderSearchFound(SimulatedPrinterProvider.this, "SimulatedPrinter", ECLConnectionType.USB, ECLDeviceType.PRINTER);
               }
            }

            // Done is signalled after every search, with or without a result.
            deviceProviderSearchingListener.deviceProviderSearchDone(SimulatedPrinterProvider.this);
         }
      });
   }

   @Override
   public void findPairableDevice(final DeviceProviderSearchingListener deviceProviderSearchingListener, int timeoutMs) {
      this.dispatcher.postRunnable(new Runnable() {
         public void run() {
            deviceProviderSearchingListener.deviceProviderSearchDone(SimulatedPrinterProvider.this);
         }
      });
   }

   public ECLPrinterInterface createPrinter(String deviceNameOrIp, EnumSet<ECLConnectionType> connectionType) {
      // E.g. "simulatedprinter" with a set containing USB yields a new printer, because the name
      // check ignores case; any set without USB, or any other name, yields null.
      return connectionType.contains(ECLConnectionType.USB) && deviceNameOrIp.equalsIgnoreCase("SimulatedPrinter")?new SimulatedPrinter(this.dispatcher):null;
   }

   @Override
   public List<ECLVersionInfo> getVersionInfos() {
      return Collections.singletonList(new ECLVersionInfo("Simulated Printer", "1.0"));
   }

   @Override
   public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {
   }

   @Override
   public void setCardReaderDailyRebootNotificationListener(ECLCardReaderDailyRebootNotificationListener cardReaderDailyRebootNotificationListener) {
   }
}
