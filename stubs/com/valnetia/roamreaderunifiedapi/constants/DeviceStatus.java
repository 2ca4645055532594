// Stand-in for the ROAM reader SDK's DeviceStatus (why a link failed to open); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceStatus {
    ;
}
