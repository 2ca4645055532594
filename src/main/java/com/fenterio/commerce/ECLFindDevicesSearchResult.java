package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionType;
import com.fenterio.commerce.datatype.ECLDeviceType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.EnumSet;

/**
 * ECLFindDevicesSearchResult - an updated for returning bulk results to the FindDevice Listener, it includes connection
 * types and device types.
 *
 */
@SupportedSince(Version = "4.2.0")
public class ECLFindDevicesSearchResult {

    private String name;

    private EnumSet<ECLConnectionType> connectionTypes;

    private EnumSet<ECLDeviceType> deviceTypes;

    /**
     * Both sets start empty and are never null, so equals can compare sizes without null checks.
     */
    public ECLFindDevicesSearchResult(String name) {
        this.name = name;
        connectionTypes = EnumSet.noneOf(ECLConnectionType.class);
        deviceTypes = EnumSet.noneOf(ECLDeviceType.class);
    }

    /**
     * Adds a connection type to the result object
     * @param connectionType
     *      type added
     */
    public void addConnectionType(ECLConnectionType connectionType){
        connectionTypes.add(connectionType);
    }

    /**
     * Gets the connection types of the result object
     * @return set
     *      A set of connections for the named device
     */
    public EnumSet<ECLConnectionType> getConnectionTypes() {
        // Returns the stored set itself, so changes made by the caller alter this result.
        return connectionTypes;
    }

    /**
     * Adds a device type to the result object
     * @param deviceType
     *      type added
     */
    public void addDeviceType(ECLDeviceType deviceType){
        deviceTypes.add(deviceType);
    }

    /**
     * Gets the device types of the result object
     * @return set
     *      A set of device types for the named device
     */
    public EnumSet<ECLDeviceType> getDeviceTypes() {
        return deviceTypes;
    }

    /**
     * The name of the device found
     * @return name
     *      name of device found
     */
    public String getName(){
        return name;
    }

    @Override
    public boolean equals(Object obj) {

        //check for null or if object is of wrong type
        if ( obj == null || !(obj instanceof ECLFindDevicesSearchResult)){
            return false;
        }

        ECLFindDevicesSearchResult searchResult = (ECLFindDevicesSearchResult) obj;

        // A null name and an empty name count as equal to each other.
        if(ECLStringUtil.isNullOrEmpty(name, false) != ECLStringUtil.isNullOrEmpty(searchResult.name, false)){
            // only one of the names is null or empty
            return false;
        }
        else if(!ECLStringUtil.isNullOrEmpty(name, false)){
            // compareTo is case-sensitive, so "Reader" and "reader" differ.
            if(name.compareTo(searchResult.name) != 0){
                // the names are not identical
                return false;
            }
        }

        // Equal sizes plus full containment means the two sets hold the same members.
        if(connectionTypes.size() != searchResult.connectionTypes.size()){
            return false;
        }

        for(ECLConnectionType connectionType : connectionTypes){
            if(!searchResult.connectionTypes.contains(connectionType)){
                return false;
            }
        }

        if(deviceTypes.size() != searchResult.deviceTypes.size()){
            return false;
        }

        for(ECLDeviceType deviceType : deviceTypes){
            if(!searchResult.deviceTypes.contains(deviceType)){
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null name and an empty name hash alike, matching equals.
        int result = ECLStringUtil.isNullOrEmpty(name, false) ? 0 : name.hashCode();
        result = 31 * result + connectionTypes.hashCode();
        result = 31 * result + deviceTypes.hashCode();
        return result;
    }
}
