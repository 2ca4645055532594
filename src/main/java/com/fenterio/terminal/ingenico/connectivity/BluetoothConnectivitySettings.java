/*
 * Tracks which Bluetooth reader to connect to, as a queue of candidate names consumed one at a
 * time. The intended order is retrieveConnectionInformation, which fills deviceAddresses from the
 * Connections lookup filtered by vendorIds, then refreshConnectionInformation, which moves the
 * head of that list into bluetoothName, then convertToCommSettings, which puts that name into the
 * SDK settings. connectionExhausted reports when no candidate remains. commerceLogger and
 * vendorIds used here come from ConnectivitySettings.
 */
package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.alnolix.rba_sdk.Comm_Settings;

import nornelin.content.Context;
import nornelin.hardware.Connections;
import nornelin.hardware.DeviceConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages connection parameters for Bluetooth devices.  Connected devices are found through a Nornelin connection searching by vendor id.
 * @see {@link BluetoothSerialConnectivitySettings}     
 *  
 */
public class BluetoothConnectivitySettings extends ConnectivitySettings {

    private String bluetoothName;
    private Context context;
    /**
     * Null until the first retrieve. Each refresh removes one entry from the front, so the list
     * shrinks by one per connection attempt.
     */
    private List<String> deviceAddresses;

    /**
     * Create a new instance for storing BT connection parameters.
     * @param context used to discover connected bluetooth devices.
     */
    public BluetoothConnectivitySettings(Context context) {
        super(false, RbaConnectionMethod.BLUETOOTH);
        this.context = context;
    }
    
    @Override
    public boolean connectionExhausted() {
        // True before any retrieve, and also as soon as the last name has been taken. For example,
        // with [A, B], the first refresh selects A and this returns false; the second refresh
        // selects B and this already returns true.
        return deviceAddresses == null || deviceAddresses.isEmpty();
    }

    @Override
    public ECLConnectionType getECLConnectionType() {
        return ECLConnectionType.BT;
    }

    @Override
    public Comm_Settings convertToCommSettings(IngenicoConfigurationHelper rbaWrapper, CommerceLogger commerceLogger) {
        commerceLogger.debug("[INGENICO] Wrapper :: trying bluetooth");
        Comm_Settings settings = new Comm_Settings();
        settings.Interface_id = 3;// Bluetooth
        settings.AutoDetect = 0;
        settings.BT_Name = bluetoothName;
        return settings;
    }

    @Override
    public void refreshConnectionInformation() {
        if(deviceAddresses != null && !deviceAddresses.isEmpty()){
            // On a null or empty list bluetoothName keeps its previous value, so the next
            // convertToCommSettings reuses the last name.
            bluetoothName = deviceAddresses.remove(0);
        }
    }

    @Override
    public void retrieveConnectionInformation(Connections connections) {
        if(connections != null && context != null){            
            // Replaces the whole list. When connections or context is null the previous list is
            // left as it was.
            deviceAddresses = findConnectedDevices(connections);
        }
    }

    private List<String> findConnectedDevices(Connections connections){
        List<String> foundDevices = new ArrayList<String>();
        if(connections != null && context != null){
            // Passes the currently selected name, which is still null until the first refresh has
            // run.
            DeviceConnection conn = connections.getBluetoothConnection(context, this.bluetoothName);
            // Without a connection or vendor ids the empty list is returned rather than null, so
            // connectionExhausted becomes true after the retrieve.
            if(conn != null && vendorIds != null && !vendorIds.isEmpty()){
                commerceLogger.debug("[INGENICO] Wrapper :: getBluetoothConnectedCardReaders: BLUETOOTH_VENDOR_MAC_ADDRESS_IDS: " + vendorIds);
                foundDevices = conn.getConnectedDevicesForVendor(vendorIds);
            }
        }
        return foundDevices;
    }

    /**
     * {@inheritDoc}
     * 
     * Time in seconds to wait before reconnecting bluetooth readers following a firmware download.
     * 
     */                 
    
    @Override
    public int getReconnectDelayForShortUpdate() {
        return 55;
    }

}
