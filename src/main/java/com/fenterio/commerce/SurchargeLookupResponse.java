/*
 * Parsed reply of a surcharge lookup, with unknown JSON properties ignored.
 * generateExtraChargeLookupOutcome turns it into an ECLExtraChargeLookupOutcome. When all five
 * surcharge fields are present it offers a credit surcharge; otherwise it reports no extra charge.
 * Both outcomes carry the card id when one is present, though each reads it from a different
 * field.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
class SurchargeLookupResponse extends PaymentTransaction<UnifiedGatewayRequestData> {

    @JsonProperty("adjustedTotal")
    private MoneyAmount adjustedTotal;

    @JsonProperty("createdResources")
    private HsmCardContainer createdResourcesObject;

    @JsonProperty("hsmCard")
    private ResourceMetadata hsmCard;

    /**
     * The rate is a fraction held as a string; the outcome multiplies it by 100, so "0.03" gives
     * 3.0 percent.
     */
    @JsonProperty("surchargeRate")
    private String surchargeRate;

    @JsonProperty("surchargeTotal")
    private MoneyAmount surchargeTotal;

    @JsonProperty("total")
    private MoneyAmount total;

    public ResourceMetadata getHsmCard() {
        return hsmCard;
    }

    /**
     * @return Transaction amount.
     */
    @Override
    public MoneyAmount getTotal() {
        return total;
    }

    @Override
    public MoneyAmount getSurchargeTotal() {
        return surchargeTotal;
    }

    public MoneyAmount getAdjustedTotal() {
        return adjustedTotal;
    }

    /**
     * @return A percentage to be added to the transaction amount as a surcharge.
     */
    @Override
    public String getSurchargeRate() {
        return surchargeRate;
    }

    public ECLExtraChargeLookupOutcome generateExtraChargeLookupOutcome() {

        // construct our builder
        ECLExtraChargeLookupOutcome.Builder builder = new ECLExtraChargeLookupOutcome.Builder();

        // A surcharge is offered only when all three amounts are present and both the rate and the
        // response id pass the non-empty check.
        if (total != null &&
                surchargeTotal != null &&
                adjustedTotal != null &&
                !ECLStringUtil.isNullOrEmpty(surchargeRate, true) &&
                !ECLStringUtil.isNullOrEmpty(this.getId(), true)) {
            // Any exception here, such as a NumberFormatException from a non-numeric rate,
            // discards the builder and falls through to the no-charge outcome.
            try {
                final SurchargeLookupResponse response = this;

                // The response id, trimmed, becomes the surcharge advice id attribute.
                Map<ECLCommerceAttributeName, String> map = new HashMap<ECLCommerceAttributeName, String>() {
                    {
                        put(ECLCommerceAttributeName.UG_SURCHARGE_ADVICE_ID, response.getId().trim());
                    }
                };

                final ResourceMetadata finHsmCard = hsmCard;
                // In this branch the card id comes from the top-level hsmCard and is added only
                // when it is non-empty.
                if (finHsmCard != null && !ECLStringUtil.isNullOrEmpty(finHsmCard.getId(), true)) {
                    map.put(ECLCommerceAttributeName.UG_HSM_CARD_ID, finHsmCard.getId().trim());
                }

                return builder
                        .allowExtraCharge(true)
                        .extraChargeType(ECLExtraChargeType.CREDIT_SURCHARGE)
                        .extraChargeAmountRequired(true)
                        .extraChargePercent(100.0 * Double.valueOf(surchargeRate))
                        .baseAmount(total.getCommerceMoney())
                        .extraChargeAmount(surchargeTotal.getCommerceMoney())
                        .totalAmount(adjustedTotal.getCommerceMoney())
                        .customAttributes(map)
                        .build();
            } catch (Exception e) {
                // ignored; fall back to the outcome without an extra charge
                builder = new ECLExtraChargeLookupOutcome.Builder();
            }
        }

        // construct our return map
        HashMap<ECLCommerceAttributeName, String> extraChargeAttributes = null;

        // The no-charge outcome takes its card id from createdResources instead of from the
        // top-level hsmCard.
        final HsmCardContainer finalCardObj = createdResourcesObject;
        if (finalCardObj != null) {
            final ResourceMetadata finResourceMetadata = finalCardObj.getHsmCard();

            if (finResourceMetadata != null && !ECLStringUtil.isNullOrEmpty(finResourceMetadata.getId(), true)) {
                extraChargeAttributes = new HashMap<ECLCommerceAttributeName, String>() {
                    {
                        put(ECLCommerceAttributeName.UG_HSM_CARD_ID, finResourceMetadata.getId().trim());
                    }
                };
            }
        }

        // extraChargeAttributes stays null when no created card id was found.
        return builder
                .allowExtraCharge(false)
                .extraChargeType(ECLExtraChargeType.CREDIT_SURCHARGE)
                .customAttributes(extraChargeAttributes)
                .build();
    }
}
