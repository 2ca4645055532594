package com.fenterio.commerce;

import com.fenterio.commerce.datatype.logging.CommerceLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the details of a unified gateway merchant/device info request.
 * 
 */
class MerchantInfoRequest extends TransactionOutcomeProcessor<MerchantInfoResponse> {
    private static final Logger logger = LoggerFactory.getLogger(MerchantInfoRequest.class);
    private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(logger, MerchantInfoRequest.class.getName());

    /**
     * Constructor
     */
    MerchantInfoRequest() {
        // No credentials or terminal data are passed to the base processor.
        super(null, null, MerchantInfoResponse.class, commerceLogger);
    }

    @Override
    void uponRequestDone() {
        // override default notion of an error by nullifying it out,
        // leaving this up to the caller to determine if one of those
        // errors is a failure or not.
        this.error = null;
    }

    /**
     * Opts in to processing an empty or null transaction response rather than skipping it.
     */
    @Override
    boolean shouldHandleEmptyOrNullTransactionResponse() {
        return true;
    }
}
