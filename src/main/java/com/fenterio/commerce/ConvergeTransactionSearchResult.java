/*
 * Describes a transaction search result for this gateway by fixing an ECLPropertyAvailability
 * value for each result property, held in protected fields of the base ECLTransactionSearchResult.
 * The builder constructor sets a fixed table of values, and the copy constructor instead carries
 * over the values of another instance after the base copy. Builder derives refundable and
 * amountRefundable in updateAttribute, and build runs that step before passing itself to the
 * constructor, so a built result sees the adjusted values. GenericBuilder keeps the self-typed
 * builder pattern, so builder subclasses can chain setters and still produce a result of this
 * type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class ConvergeTransactionSearchResult extends ECLTransactionSearchResult {

    /**
     * Runs after super(builder), so the values assigned here are the ones that remain. Properties
     * fall into three groups: localized text, note, machine reference, terminal ID, parent and
     * child transactions, language and modification time are NEVER; most card, amount and state
     * fields are SEARCH; signature, DCC, ship-to, cardholder address, departure and completion
     * dates are TRANSACTION_IDENTIFIER_SEARCH.
     */
    protected ConvergeTransactionSearchResult(GenericBuilder builder) {
        super(builder);
        localizedTenderTypeAvailability = ECLPropertyAvailability.NEVER;
        cardFirstSixAvailability = ECLPropertyAvailability.SEARCH;
        settledAvailability = ECLPropertyAvailability.NEVER;
        amountRefundedAvailability = ECLPropertyAvailability.SEARCH;
        identifierAvailability = ECLPropertyAvailability.SEARCH;
        signatureAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        invoiceNumberAvailability = ECLPropertyAvailability.SEARCH;
        localizedTypeAvailability = ECLPropertyAvailability.NEVER;
        amountAuthorizedAvailability = ECLPropertyAvailability.SEARCH;
        amountRequestedAvailability = ECLPropertyAvailability.SEARCH;
        balanceDueAvailability = ECLPropertyAvailability.SEARCH;
        cardHoldersLastNameAvailability = ECLPropertyAvailability.SEARCH;
        cardSchemeAvailability = ECLPropertyAvailability.SEARCH;
        cardHoldersFirstNameAvailability = ECLPropertyAvailability.SEARCH;
        utcDateTimeAvailability = ECLPropertyAvailability.SEARCH;
        localizedSettledAvailability = ECLPropertyAvailability.NEVER;
        amountRefundableAvailability = ECLPropertyAvailability.SEARCH;
        localizedResultAvailability = ECLPropertyAvailability.NEVER;
        maskedCardNumberAvailability = ECLPropertyAvailability.SEARCH;
        noteAvailability = ECLPropertyAvailability.NEVER;
        cardLastFourAvailability = ECLPropertyAvailability.SEARCH;
        amountAvailability = ECLPropertyAvailability.SEARCH;
        voidableAvailability = ECLPropertyAvailability.SEARCH;
        stateAvailability = ECLPropertyAvailability.SEARCH;
        machineReferenceAvailability = ECLPropertyAvailability.NEVER;
        expirationDateAvailability = ECLPropertyAvailability.SEARCH;
        parentTransactionsAvailability = ECLPropertyAvailability.NEVER;
        userIDAvailability = ECLPropertyAvailability.SEARCH;
        localizedCardEntryTypeAvailability = ECLPropertyAvailability.NEVER;
        refundableAvailability = ECLPropertyAvailability.SEARCH;
        tenderTypeAvailability = ECLPropertyAvailability.SEARCH;
        cardEntryTypeAvailability = ECLPropertyAvailability.SEARCH;
        childTransactionsAvailability = ECLPropertyAvailability.NEVER;
        localizedStateAvailability = ECLPropertyAvailability.NEVER;
        localizedCardSchemeAvailability = ECLPropertyAvailability.NEVER;
        terminalIDAvailability = ECLPropertyAvailability.NEVER;
        typeAvailability = ECLPropertyAvailability.SEARCH;
        resultAvailability = ECLPropertyAvailability.SEARCH;
        authCodeAvailability = ECLPropertyAvailability.SEARCH;
        // The four DCC fields (amount, conversion rate, markup percent, rate provider) share
        // TRANSACTION_IDENTIFIER_SEARCH, like signature above.
        dccAmountAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        dccConversionRateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        dccMarkupPercentAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        dccRateProviderAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        // The ship-to block, the departure and completion dates and the cardholder address block
        // after them all use TRANSACTION_IDENTIFIER_SEARCH.
        shipToCompanyAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        departureDateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        completionDateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToAddressLine1Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToAddressLine2Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToAddressLine3Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToFirstNameAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToLastNameAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToCityAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToCountryAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToStateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        shipToZipAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderAddressAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderAddressLine2Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderAddressLine3Availability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderCompanyAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderCityAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderCountryAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderStateAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        cardholderZipAvailability = ECLPropertyAvailability.TRANSACTION_IDENTIFIER_SEARCH;
        // From here on most fields are SEARCH again, and transaction language and modification
        // time are the only NEVER entries.
        transactionDescriptionAvailability = ECLPropertyAvailability.SEARCH;
        gratuityAvailability = ECLPropertyAvailability.SEARCH;
        taxAvailability = ECLPropertyAvailability.SEARCH;
        cardShortDescriptionAvailability = ECLPropertyAvailability.SEARCH;
        avsResponseAvailability = ECLPropertyAvailability.SEARCH;
        transactionLanguageAvailability = ECLPropertyAvailability.NEVER;
        // All five ICC chip fields are SEARCH.
        iccApplicationIdAvailability = ECLPropertyAvailability.SEARCH;
        iccAppNameAvailability = ECLPropertyAvailability.SEARCH;
        iccTerminalVerificationResultAvailability = ECLPropertyAvailability.SEARCH;
        iccTransactionStatusInfoAvailability = ECLPropertyAvailability.SEARCH;
        iccCardholderVerificationMethodResultAvailability = ECLPropertyAvailability.SEARCH;
        modificationDateTimeAvailability = ECLPropertyAvailability.NEVER;
    }

    /**
     * The base copies its own state first, and then each availability field is taken from that. A
     * copy therefore keeps any availability changed on the source after construction instead of
     * resetting to the table above. A field added to the builder constructor needs a matching line
     * here; otherwise its value in copies is left to the base copy constructor.
     */
    protected ConvergeTransactionSearchResult(ConvergeTransactionSearchResult that) {
        super(that);
        localizedTenderTypeAvailability = that.localizedTenderTypeAvailability;
        cardFirstSixAvailability = that.cardFirstSixAvailability;
        settledAvailability = that.settledAvailability;
        amountRefundedAvailability = that.amountRefundedAvailability;
        identifierAvailability = that.identifierAvailability;
        signatureAvailability = that.signatureAvailability;
        invoiceNumberAvailability = that.invoiceNumberAvailability;
        localizedTypeAvailability = that.localizedTypeAvailability;
        amountAuthorizedAvailability = that.amountAuthorizedAvailability;
        amountRequestedAvailability = that.amountRequestedAvailability;
        balanceDueAvailability = that.balanceDueAvailability;
        cardHoldersLastNameAvailability = that.cardHoldersLastNameAvailability;
        cardSchemeAvailability = that.cardSchemeAvailability;
        cardHoldersFirstNameAvailability = that.cardHoldersFirstNameAvailability;
        utcDateTimeAvailability = that.utcDateTimeAvailability;
        localizedSettledAvailability = that.localizedSettledAvailability;
        amountRefundableAvailability = that.amountRefundableAvailability;
        localizedResultAvailability = that.localizedResultAvailability;
        maskedCardNumberAvailability = that.maskedCardNumberAvailability;
        noteAvailability = that.noteAvailability;
        cardLastFourAvailability = that.cardLastFourAvailability;
        amountAvailability = that.amountAvailability;
        voidableAvailability = that.voidableAvailability;
        stateAvailability = that.stateAvailability;
        machineReferenceAvailability = that.machineReferenceAvailability;
        expirationDateAvailability = that.expirationDateAvailability;
        parentTransactionsAvailability = that.parentTransactionsAvailability;
        userIDAvailability = that.userIDAvailability;
        localizedCardEntryTypeAvailability = that.localizedCardEntryTypeAvailability;
        refundableAvailability = that.refundableAvailability;
        tenderTypeAvailability = that.tenderTypeAvailability;
        cardEntryTypeAvailability = that.cardEntryTypeAvailability;
        childTransactionsAvailability = that.childTransactionsAvailability;
        localizedStateAvailability = that.localizedStateAvailability;
        localizedCardSchemeAvailability = that.localizedCardSchemeAvailability;
        terminalIDAvailability = that.terminalIDAvailability;
        typeAvailability = that.typeAvailability;
        resultAvailability = that.resultAvailability;
        authCodeAvailability = that.authCodeAvailability;
        dccAmountAvailability = that.dccAmountAvailability;
        dccConversionRateAvailability = that.dccConversionRateAvailability;
        dccMarkupPercentAvailability = that.dccMarkupPercentAvailability;
        dccRateProviderAvailability = that.dccRateProviderAvailability;
        shipToCompanyAvailability = that.shipToCompanyAvailability;
        departureDateAvailability = that.departureDateAvailability;
        completionDateAvailability = that.completionDateAvailability;
        shipToAddressLine1Availability = that.shipToAddressLine1Availability;
        shipToAddressLine2Availability = that.shipToAddressLine2Availability;
        shipToAddressLine3Availability = that.shipToAddressLine3Availability;
        shipToFirstNameAvailability = that.shipToFirstNameAvailability;
        shipToLastNameAvailability = that.shipToLastNameAvailability;
        shipToCityAvailability = that.shipToCityAvailability;
        shipToCountryAvailability = that.shipToCountryAvailability;
        shipToStateAvailability = that.shipToStateAvailability;
        shipToZipAvailability = that.shipToZipAvailability;
        cardholderAddressAvailability = that.cardholderAddressAvailability;
        cardholderAddressLine2Availability = that.cardholderAddressLine2Availability;
        cardholderAddressLine3Availability = that.cardholderAddressLine3Availability;
        cardholderCompanyAvailability = that.cardholderCompanyAvailability;
        cardholderCityAvailability = that.cardholderCityAvailability;
        cardholderCountryAvailability = that.cardholderCountryAvailability;
        cardholderStateAvailability = that.cardholderStateAvailability;
        cardholderZipAvailability = that.cardholderZipAvailability;
        transactionDescriptionAvailability = that.transactionDescriptionAvailability;
        gratuityAvailability = that.gratuityAvailability;
        taxAvailability = that.taxAvailability;
        cardShortDescriptionAvailability = that.cardShortDescriptionAvailability;
        avsResponseAvailability = that.avsResponseAvailability;
        transactionLanguageAvailability = that.transactionLanguageAvailability;
        iccApplicationIdAvailability = that.iccApplicationIdAvailability;
        iccAppNameAvailability = that.iccAppNameAvailability;
        iccTerminalVerificationResultAvailability = that.iccTerminalVerificationResultAvailability;
        iccTransactionStatusInfoAvailability = that.iccTransactionStatusInfoAvailability;
        iccCardholderVerificationMethodResultAvailability = that.iccCardholderVerificationMethodResultAvailability;
        modificationDateTimeAvailability = that.modificationDateTimeAvailability;
    }

    /**
     * Concrete builder for this result type; its only logic of its own is the refund adjustment
     * made just before building.
     */
    public static final class Builder extends GenericBuilder<Builder> {

        /**
         * Runs the base adjustments first, then narrows refundability using the amounts. A result
         * marked refundable stays refundable only while the amount exceeds what was refunded. The
         * check never turns a non-refundable result into a refundable one, and it is skipped when
         * either amount is null. For example, amount 10.00 with 4.00 refunded stays refundable,
         * while 10.00 with 10.00 refunded becomes non-refundable.
         */
        @Override
        protected void updateAttribute() {
            super.updateAttribute();
            if (amount != null && amountRefunded != null) {
                if (refundable) {
                    refundable = amount.getAmount() > amountRefunded.getAmount();
                }
            }
            // Any non-refundable result loses its amountRefundable, whether it arrived that way or
            // was just downgraded, so no refundable amount is reported next to refundable ==
            // false.
            if (!refundable) {
                amountRefundable = null;
            }
        }

        @Override
        public ConvergeTransactionSearchResult build() {
            updateAttribute();
            return new ConvergeTransactionSearchResult(this);
        }

        /**
         * Returns this builder as its concrete type, so inherited setters chain without casts.
         */
        @Override
        public Builder self() {
            return this;
        }
    }

    /**
     * Self-typed builder base: T is the concrete builder that self returns, and build is narrowed
     * so any builder extending this produces a ConvergeTransactionSearchResult.
     */
    public static abstract class GenericBuilder<T extends ECLTransactionSearchResult.GenericBuilder<T>> extends ECLTransactionSearchResult.GenericBuilder<T> {
        @Override
        public abstract ConvergeTransactionSearchResult build();

        @Override
        public abstract T self();
    }
}
