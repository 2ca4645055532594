package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;

/**
 * Indicates how ICC data was read during processing of an EMV transaction.
 */
@SupportedSince(Version = "3.0.0")
public enum ECLTransactionMode
{
   /**
    * Processed in EMV mode
    */
   ICC_MODE,

   /**
    * Fell back from ICC to EMV contact.
    */
   ICC_FALLBACK_TO_EMV_CONTACT,

   /**
    * Fell back from ICC to swipe.
    */
   ICC_FALLBACK_TO_SWIPE_MODE
}
