/*
 * Chooses the device-operation strategy for the connected reader: the singleton builds both
 * strategies once, and each selection asks the configuration helper whether the reader is an Axium
 * device. It also holds a digit-grouping helper used when CVM limits are written into EMV XML.
 */
package com.fenterio.terminal.ingenico;

public class DeviceOperationSelector {

   public static final DeviceOperationSelector INSTANCE = new DeviceOperationSelector();

   private IngenicoConfigurationHelper configHelper;
   private final DeviceOperation axiumOperation;
   private final DeviceOperation defaultOperation;

   private DeviceOperationSelector() {
      this.configHelper = IngenicoConfigurationHelper.getInstance();
      this.axiumOperation = new AxiumDeviceOperation();
      this.defaultOperation = new IngenicoDeviceOperation();
   }

   public DeviceOperation selectDeviceOperation() {
      if (configHelper.isAxiumDevice()) {
         return axiumOperation;
      } else {
         return defaultOperation;
      }
   }

   /**
    * Left-pads the decimal value with zeros up to totalLength, then writes it as two-digit groups
    * with a space before and after each group; e.g. 2500 with length 12 gives " 00 00 00 00 25 00
    * ".
    */
   static String formatPaddedDigits(long value, int totalLength) {
      String amountHexStr = String.valueOf(value);
      int padLength = totalLength - amountHexStr.length();
      if (padLength > 0) {
         amountHexStr = String.format("%0" + padLength + "d", 0) + amountHexStr;
      }

      StringBuilder formattedAmount = new StringBuilder();
      formattedAmount.append(" ");
      for (int i = 0; i < amountHexStr.length(); i += 2) {
         formattedAmount.append(amountHexStr.substring(i, i + 2)).append(" ");
      }
      return formattedAmount.toString();
   }

   /** The device operations for the reader in use, where the transaction flow hands on auth responses. */
   public static final class FlowManagerHolder {
      private FlowManagerHolder() {
      }

      public static DeviceOperation getInstance() {
         // The choice is made again on every call, so it follows the current configuration.
         return INSTANCE.selectDeviceOperation();
      }
   }
}
