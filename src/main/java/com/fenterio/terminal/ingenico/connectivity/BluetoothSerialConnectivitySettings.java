package com.fenterio.terminal.ingenico.connectivity;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;

import nornelin.hardware.Connections;

/**
 * Manages connection parameters for Bluetooth Serial devices.  Serial connections are looked up by the bluetooth device groups.
 * @see {@link BluetoothConnectivitySettings} 
 *  
 */
public class BluetoothSerialConnectivitySettings extends SerialConnectivitySettings {

    /**
     * Create a new instance for storing Bluetooth connection parameters.
     * @param useAutoDetect true to auto detect the bluetooth com port, false otherwise.
     * @param comPort the name or number of the bluetooth comport to use
     */
    public BluetoothSerialConnectivitySettings(boolean useAutoDetect, String comPort) {
        super(useAutoDetect, comPort, RbaConnectionMethod.BLUETOOTH_SERIAL);
    }

    @Override
    public void retrieveConnectionInformation(Connections connections) {
        if(!useAutoDetect() && connections != null){
            this.connections = connections.getSerialConnectionsForDeviceGroups(bluetoothDeviceGroups);
        }
    }
    
    @Override
    public ECLConnectionType getECLConnectionType() {
        return ECLConnectionType.BT;
    }
    
    
    @Override
    protected int getReconnectDelay() {
        return 70;
    }

    /**
     * {@inheritDoc}
     * 
     * Time in seconds to wait before reconnecting bluetooth serial readers following a firmware download.
     * 
     */    
    @Override
    public int getReconnectDelayForShortUpdate() {
        return 30;
    }
}
