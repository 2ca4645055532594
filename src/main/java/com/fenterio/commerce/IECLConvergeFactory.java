/*
 * Turns SDK transactions into Converge requests, and answered requests into outcomes. Card, cash,
 * EMV card, OCT funding and settle outcomes each have their own method. Every outcome method and
 * both search methods also take a currency code.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.util.List;

/**
 * Interface for the Converge factory: builds Converge requests and responses, turns answered
 * requests into outcomes and search results, and knows the Converge server URLs.
 */
public interface IECLConvergeFactory {
    /**
     * Derives a request from the given base request plus the transaction, the tender and the card
     * reader attributes.
     */
    ConvergeTransactionRequest createConvergeTransactionRequest(ConvergeTransactionRequest base, ECLTransactionInterface eclTransaction,
                                                                ECLTenderInterface eclTender, ECLCardReaderAttributes cardReaderAttributes);

    ConvergeEmvResponse createConvergeEmvResponse();

    ConvergeResponse createConvergeResponse();

    ECLTransactionOutcome createECLTransactionOutcomeWithCard(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode);

    ECLTransactionOutcome createECLTransactionOutcomeWithCash(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode);

    /**
     * This is the only outcome method that takes entry type, card type, account type and the
     * fallback flag as separate arguments.
     */
    ECLCardTransactionOutcome createECLCardTransactionOutcome(ConvergeTransactionRequest request, ECLCardEntryType cardEntryType, ECLCardType cardType,
                                                              ECLAccountType accountType, boolean isFallback, ECLCurrencyCode currencyCode);

    ECLEmvCardTransactionOutcome createECLEmvCardTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode);

    ECLOctFundingTransactionOutcome createECLOctFundingTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode);

    ECLSettleTransactionOutcome createECLSettleTransactionOutcome(ConvergeTransactionRequest request, ECLCurrencyCode currencyCode);

    /**
     * Search answers arrive as EMV responses and go through the updater; passing
     * ECLTransactionResultUpdaterDefaultImpl leaves every result unchanged.
     */
    List<ECLTransactionSearchResult> createSearchResults(List<ConvergeEmvResponse> responses, ECLCurrencyCode currencyCode, ECLTransactionResultUpdater updater);

    ECLTransactionSearchResult createSearchResult(ConvergeEmvResponse response, ECLCurrencyCode currencyCode, ECLTransactionResultUpdater updater);

    /**
     * getServerTypeBasedOnUrl and getServerUrl map between URLs and server types in opposite
     * directions.
     */
    ECLServerType getServerTypeBasedOnUrl(String urlString);

    String getServerUrl(ECLServerType serverType);

    boolean isServerExternal(ECLServerType serverType);
}
