// Stand-in for the ROAM reader SDK's DeviceType (reader models); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceType {
    MOBY5500, MOBYTAP, RP350x, RP450c, RP750x
}
