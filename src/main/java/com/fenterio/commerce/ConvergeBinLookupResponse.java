package com.fenterio.commerce;

/**
 * Converge reply to a BIN lookup; hsa tells whether the card is a health savings account card.
 */
class ConvergeBinLookupResponse extends ConvergeResponse
{
   public String hsa;
}
