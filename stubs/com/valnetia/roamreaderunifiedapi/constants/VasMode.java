// Stand-in for the ROAM reader SDK's VasMode (value-added-services mode); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum VasMode {
    ;
}
