package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTaxType;

import java.util.List;

/**
 * Interface for the Commerce factory.
 */
public interface IECLCommerceFactory {
    /**
     * Builds the receipt for a completed transaction from the transaction, its tender and its
     * outcome.
     */
    TransactionReceipt createTransactionReceipt(ECLTransactionInterface transaction,
                                                ECLTenderInterface tender,
                                                ECLTransactionOutcome outcome);
    /**
     * Builds a receipt from a stored search result instead of a live transaction.
     */
    HistoricalReceipt createHistoricalReceipt(ECLTransactionSearchResult searchResult);

    ReceiptGenerator createFormatterForReceipt(ReceiptInfoProvider info,
                                               FormatProvider formatProvider);

    /**
     * The terminal configuration is passed with the amount and type when the transaction is
     * created.
     */
    ECLCurrencyTransactionInterface createCurrencyTransaction(ECLMoney amount,
                                                          ECLTransactionType type,
                                                          ECLTerminalConfiguration terminalConfiguration);

    ECLStandaloneRefundTransactionInterface createStandaloneRefundTransaction(ECLMoney amount);

    /**
     * feeChargeOption selects which extra charge the eligibility lookup is for.
     */
    ECLCardEligibilityLookupData createCardEligibilityLookupData(ECLTransactionInterface transaction,
                                                                 ECLExtraChargeType feeChargeOption);

    /**
     * Returns whether the transaction requires a connected card reader.
     */
    Boolean doesTransactionNeedCardReader(ECLTransactionInterface transaction);

    /**
     * @return Return true if this tax type is supported by the Commerce factory.
     */
    boolean isTaxTypeSupported(ECLTaxType type);

    /**
     * Saves a copy of a gateway request so that it can be submitted when submitting
     * a transaction.
     * @param requestPayload a complete gateway request
     */
    void saveGatewayRequest(String requestPayload);

    /**
     * Retrieves any saved gateway transaction requests and clears out the list.
     * @return A list of complete Gateway Requests, or null.
     */
    List<String> flushGatewayRequests();
}
