package com.fenterio.commerce.datatype;

public enum ECLTransactionProcessingResponseFlag {

    //Flag is not set/filled in
    UNSET,
    AUTH_REQUEST_MAC_VALIDATION_FAILED

}
