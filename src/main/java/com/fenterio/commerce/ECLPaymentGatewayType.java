package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

/**
 * ECLPaymentGatewayType defines the various types of payment gateways.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.7.0")
public enum ECLPaymentGatewayType {
    /**
     * Undefined payment gateway
     */
    Undefined,

    /**
     * Converge payment gateway.
     */
    Converge,

    /**
     * Opayo payment gateway.
     */
    Opayo,

    /**
     * Unified payment gateway.
     */
    UnifiedGateway,

    /**
     * No payment gateway.
     */
    None
}
