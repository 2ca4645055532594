/*
 * Relays device-search callbacks to whichever of two listener styles was supplied. When
 * findDevicesListener is set, every callback is forwarded unchanged. Otherwise results are
 * converted to the older searching-listener types: connection types become a connection method or
 * a wired/wireless flag. Each delivery is posted through the dispatcher, not run on the calling
 * thread. When findDevicesListener is null, searchingListener must be non-null, or the posted
 * runnable fails.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLConnectionType;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

class FindDevicesListenerAdapter implements ECLFindDevicesListener {
   private ECLDevicesSearchingListener searchingListener;
   private ECLFindDevicesListener findDevicesListener;
   private ECLDispatcher dispatcher;

   FindDevicesListenerAdapter(ECLDevicesSearchingListener searchingListener, ECLFindDevicesListener findDevicesListener, ECLDispatcher dispatcher) {
      this.searchingListener = searchingListener;
      this.findDevicesListener = findDevicesListener;
      this.dispatcher = dispatcher;
   }

   @Override
   public Context getApplicationContext() {
      // Not posted to the dispatcher; it runs on the caller's thread and is null when only the
      // searching listener exists.
      return this.findDevicesListener != null ? this.findDevicesListener.getApplicationContext() : null;
   }

   @Override
   public void uponSearchingDevices(EnumSet<ECLConnectionType> connectionTypes) {
      if (this.findDevicesListener != null) {
         this.dispatcher.postRunnable(() -> {
            this.findDevicesListener.uponSearchingDevices(connectionTypes);
         });
      } else {
         this.dispatcher.postRunnable(() -> {
            // The set collapses to one method: {BT, IP} gives INET and {BT} gives UNKNOWN.
            this.searchingListener.uponSearchingDevice(connectionTypes.contains(ECLConnectionType.IP) ? ECLConnectionMethod.INET : ECLConnectionMethod.UNKNOWN);
         });
      }

   }

   @Override
   public void devicesSearchFound(String serialNr, ECLConnectionType type) {
      if (this.findDevicesListener != null) {
         this.dispatcher.postRunnable(() -> {
            this.findDevicesListener.devicesSearchFound(serialNr, type);
         });
      } else {
         // Converted on the calling thread before posting, so the runnable captures only the
         // converted value.
         ECLDeviceConnectionType devicesConnectionType = this.toDeviceConnectionType(type);
         this.dispatcher.postRunnable(() -> {
            this.searchingListener.devicesSearchFound(serialNr, devicesConnectionType);
         });
      }

   }

   @Override
   public void devicesSearchDone(List<ECLFindDevicesSearchResult> findDevicesSearchResults) {
      if (this.findDevicesListener != null) {
         this.dispatcher.postRunnable(() -> {
            this.findDevicesListener.devicesSearchDone(findDevicesSearchResults);
         });
      } else {
         // The whole list is converted eagerly, keeping the original order, before one runnable
         // delivers it.
         List<ECLDeviceSearchResult> deviceList = new ArrayList<>();
         Iterator<ECLFindDevicesSearchResult> iterator = findDevicesSearchResults.iterator();

         while(iterator.hasNext()) {
            ECLFindDevicesSearchResult searchResult = iterator.next();
            deviceList.add(this.toDeviceSearchResult(searchResult));
         }

         this.dispatcher.postRunnable(() -> {
            this.searchingListener.devicesSearchDone(deviceList);
         });
      }

   }

   private ECLDeviceConnectionType toDeviceConnectionType(ECLConnectionType connectionType) {
      // Only BT maps to WIRELESS; IP and every other type map to WIRED.
      switch(connectionType) {
      case BT:
         return ECLDeviceConnectionType.WIRELESS;
      default:
         return ECLDeviceConnectionType.WIRED;
      }
   }

   private ECLDeviceSearchResult toDeviceSearchResult(ECLFindDevicesSearchResult findDevicesSearchResult) {
      ECLDeviceSearchResult result = new ECLDeviceSearchResult(findDevicesSearchResult.getName());
      Iterator<ECLConnectionType> iterator = findDevicesSearchResult.getConnectionTypes().iterator();

      while(iterator.hasNext()) {
         ECLConnectionType connectionType = iterator.next();
         // Two non-BT types both become WIRED, so the same value can be added twice; how that is
         // kept depends on ECLDeviceSearchResult.
         result.addConnectionType(this.toDeviceConnectionType(connectionType));
      }

      return result;
   }
}
