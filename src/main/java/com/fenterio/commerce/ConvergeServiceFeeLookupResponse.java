package com.fenterio.commerce;

/**
 * Converge reply to a service fee lookup; the fee comes in ssl_service_fee_amount.
 */
class ConvergeServiceFeeLookupResponse extends ConvergeResponse
{
}
