/*
 * Builds the JSON body of a card surcharge lookup and parses the reply as a
 * SurchargeLookupResponse. The constructor assembles the encrypted track data, an optional
 * encrypted PIN, a billing address from the lookup data and the tender's AVS fields, and the
 * transaction total. The overrides clear the request error when it is done, generate no outcome,
 * and parse 400 replies like normal ones. SurchargeLookupOperation then judges the result from the
 * response contents alone.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * With NON_NULL, hsmCard and total are left out of the body when they are null, as happens after
 * the constructor's early return.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
class CardLookupTransaction extends UnifiedGatewayBaseTransactionRequest<
        UnifiedGatewayRequestData,
        SurchargeLookupResponse,
        ECLTransactionOutcome> {
    private static final Logger slf4jlogger = LoggerFactory.getLogger(CardLookupTransaction.class);
    private static final CommerceLogger defaultLogger =
            CommerceLogger.getLogger(slf4jlogger, CardLookupTransaction.class.getName());

    @JsonProperty("hsmCard")
    private CardEntryRequestData hsmCard;

    @JsonProperty("total")
    private MoneyAmount total;

    public CardLookupTransaction(
            final ECCSensitiveDataInterface sensitiveData,
            final CurrencyTransaction transaction,
            final Tender tender,
            final ECLCardLookupData lookupData) {
        // The response class given here is what the reply is parsed into; the other base arguments
        // are null.
        super(null, null, null, null, SurchargeLookupResponse.class, defaultLogger);

        // If any of these three is null, the object is built with hsmCard and total null. tender
        // may be null and only removes the street and city.
        if (sensitiveData == null || transaction == null || lookupData == null) {
            return;
        }

        PaymentCardInfo paymentCardInfo = new PaymentCardInfo()
                .setEncryptedCard(new EncryptedTrackData()
                        .setEncryptedData(lookupData.getEncryptedTrackData())
                        .setKeySerialNumber(lookupData.getKsn())
                        .setDeviceFormat(
                                UnifiedGatewayEnumDeviceFormat.getDeviceFormatFromCommerceTrackDataFormat(
                                        lookupData.getTrackDataFormat())));

        String onlinePinBlock = lookupData.getOnlinePinBlock();
        String onlinePinBlockKsn = lookupData.getOnlinePinBlockKsn();
        // A PIN is attached only when both the PIN block and its KSN pass the non-empty check; one
        // without the other sends no PIN. The PIN's device format is fixed and does not follow the
        // track data format.
        if (!ECLStringUtil.isNullOrEmpty(onlinePinBlock, true) && !ECLStringUtil.isNullOrEmpty(onlinePinBlockKsn, true)) {
            paymentCardInfo.setEncryptedPin(new EncryptedTrackData()
                    .setDeviceFormat(UnifiedGatewayEnumDeviceFormat.INGENICO_DUKPT_TDES)
                    .setEncryptedData(onlinePinBlock)
                    .setKeySerialNumber(onlinePinBlockKsn));
        }

        BillingAddress billTo = null;
        String zipCode = lookupData.getZipCode();
        if (!ECLStringUtil.isNullOrEmpty(zipCode, true)) {
            // The postal code is trimmed, so " 12345 " is sent as "12345".
            billTo = new BillingAddress().setPostalCode(zipCode.trim());
            paymentCardInfo.setBillTo(new BillingAddress().setPostalCode(zipCode.trim()));
        }

        String streetAddress = null;
        if (tender != null) {
            streetAddress = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ADDRESS);
        }

        if (!ECLStringUtil.isNullOrEmpty(streetAddress, true)) {
            if (billTo == null) {
                billTo = new BillingAddress();
            }

            billTo.setStreet1(
                    streetAddress.trim());
        }

        String cardholderCity = null;
        if (tender != null) {
            cardholderCity = tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_CITY);
        }

        if (!ECLStringUtil.isNullOrEmpty(cardholderCity, true)) {
            if (billTo == null) {
                billTo = new BillingAddress();
            }
            billTo.setCity(cardholderCity.trim());
        }

        // This replaces the address set when the zip code was read, so the card carries billTo
        // with zip, street and city. It is null when none of the three was given.
        paymentCardInfo.setBillTo(billTo);

        hsmCard = new CardEntryRequestData(
                paymentCardInfo,
                UnifiedGatewayEnumCardEntryMode.getCardEntryModeFromCommercePosEntryMode(
                        lookupData.getPosEntryMode()),
                sensitiveData);
        // The total comes from the transaction and is serialized under "total" next to hsmCard.
        this.total = new MoneyAmount(transaction.getTotal());
    }

    public CardEntryRequestData getHsmCard() {
        return hsmCard;
    }

    /**
     * @return Transaction amount.
     */
    public MoneyAmount getTotal() {
        return total;
    }

    @Override
    ECLCurrencyCode getCurrencyCode() {
        // No currency code is supplied for this request.
        return null;
    }

    @Override
    protected boolean shouldHandleEmptyOrNullTransactionResponse() {
        return true;
    }

    @Override
    protected void uponRequestDone() {
        // Clearing the error means a failed lookup is judged only from the failures in the parsed
        // response.
        this.error = null;
    }

    @Override
    protected void generateOutcome() {
        // No outcome is built here; the eligibility result comes from
        // SurchargeLookupResponse.generateExtraChargeLookupOutcome.
        return;
    }

    @Override
    public void handleResponseWithStatusOf400(final Response rawResponse, final CommerceLogger logger) {
        // A 400 body is parsed like a normal response, so its failure entries, such as
        // SURCHARGE_NOT_ALLOWED, reach the response's failures.
        parseResponse(rawResponse, logger);
    }
}
