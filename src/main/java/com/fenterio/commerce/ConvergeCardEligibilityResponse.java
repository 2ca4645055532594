package com.fenterio.commerce;

/**
 * Converge reply to a card eligibility lookup; the HSA flag comes as hsa or as ssl_hsa.
 */
class ConvergeCardEligibilityResponse extends ConvergeResponse
{
   public String hsa;
   public String ssl_hsa;
}
