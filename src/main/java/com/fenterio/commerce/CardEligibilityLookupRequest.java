package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;

import java.util.EnumSet;

/**
 * Card eligibility lookup (currency conversion, surcharge, service fee) for the card of a
 * transaction. With no lookup type there is nothing to ask and the type stays UNKNOWN.
 */
class CardEligibilityLookupRequest extends EncryptedTrackRequest {

    /** The extra charge type the lookup asks for (the account's), which types the service fee of the reply; not sent. */
    final ECLExtraChargeType extraChargeType;

    CardEligibilityLookupRequest(ECLTerminalConfiguration terminalConfiguration,
                                 MerchantCredentials credentials,
                                 EnumSet<ECLCardEligibilityLookupType> lookupTypes,
                                 ECLCardEligibilityLookupData cardLookupData,
                                 CurrencyTransaction transaction,
                                 boolean forcedVoiceApproval) {
        super(terminalConfiguration, credentials,
                lookupTypes == null || lookupTypes.isEmpty() ? ConvergeTransactionType.UNKNOWN : ConvergeTransactionType.CARD_ELIGIBILITY_LOOKUP,
                cardLookupData, transaction);
        this.extraChargeType = cardLookupData.getExtraChargeLookupType();
    }

    @Override
    protected ConvergeResponse createResponse() {
        return new ConvergeCardEligibilityResponse();
    }
}
