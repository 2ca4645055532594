package com.fenterio.terminal.ingenico;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceConnectionChangeReason;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

/**
 * Receives connection lifecycle events for a device the wrapper is a client of.
 */
public interface IngenicoRbaWrapperConnectionListener {
   /**
    * A device has been discovered and connected, and we are the client.
    *
    * @param deviceInformation    what the connected device reports about itself
    */
   public void onDeviceConnect(IngenicoDeviceInformation deviceInformation, ConnectivitySettings connectivitySettings, ECLDeviceConnectionChangeReason reason);

   public void uponReconnectingDevice(ECLConnectionType connectionType);
   
   /**
    * Covers a failed reconnect; a failed first connection goes to onDeviceConnectFailure instead.
    */
   public void onDeviceReconnectFailure();
   
   /**
    * We have a device connected and we are the client.  But we lost connection with the device.  Send notice about 
    * whether this is the end of the line for this device connection, or if we should be reconnecting soon.
    * 
    * @param reconnectImminent if <code>true</code>, then a reconnect attempt is expected to follow
    */
   public void onDeviceDisconnect(boolean reconnectImminent, ECLDeviceConnectionChangeReason reason);
   
   /**
    * A device has been discovered and we have requested a connection.  That connection has not been obtained.
    * 
    * @param error            an object describing the problem
    */
   public void onDeviceConnectFailure(IngenicoRbaWrapperError error);
}
