// Stand-in for the ROAM reader SDK's ResponseCode (outcome of a command); only the constants the project uses.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ResponseCode {
    Success, Error
}
