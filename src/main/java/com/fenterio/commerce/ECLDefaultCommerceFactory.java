/*
 * Supplies the baseline IECLCommerceFactory. It builds receipt formatters, historical receipts and
 * transaction receipts when the required inputs are non-null, and it accepts only the general
 * sales tax type. The remaining factory operations return null or do nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTaxType;

import java.util.List;

public class ECLDefaultCommerceFactory implements IECLCommerceFactory {

    public ECLDefaultCommerceFactory() {
    }


    @Override
    public ReceiptGenerator createFormatterForReceipt(ReceiptInfoProvider infoProvider, FormatProvider formatProvider) {
        // SingleReceiptFormatter needs both providers, so a null for either yields null instead of
        // a formatter.
        if (infoProvider == null || formatProvider == null) {
            return null;
        }
        return new SingleReceiptFormatter(infoProvider, formatProvider);
    }

    @Override
    public boolean isTaxTypeSupported(ECLTaxType taxType) {
        // Any other tax type, including null, is reported as unsupported.
        return taxType == ECLTaxType.SALE_GENERAL;
    }

    @Override
    public HistoricalReceipt createHistoricalReceipt(ECLTransactionSearchResult transactionSearchResult) {
        return transactionSearchResult == null ? null : new HistoricalReceipt(transactionSearchResult);
    }

    @Override
    public ECLCardEligibilityLookupData createCardEligibilityLookupData(ECLTransactionInterface trans,
                                                                        ECLExtraChargeType chargeType) {
        return null;
    }


    @Override
    public Boolean doesTransactionNeedCardReader(ECLTransactionInterface transaction) {
        // This is a boxed Boolean, so null means no answer here, which is distinct from false.
        return null;
    }

    @Override
    public void saveGatewayRequest(String gatewayRequest) {
    }

    @Override
    public List<String> flushGatewayRequests() {
        return null;
    }

    @Override
    public ECLCurrencyTransactionInterface createCurrencyTransaction(ECLMoney amount, ECLTransactionType transactionType, ECLTerminalConfiguration terminalConfiguration) {
        return null;
    }

    @Override
    public ECLStandaloneRefundTransactionInterface createStandaloneRefundTransaction(ECLMoney amount) {
        return null;
    }

    @Override
    public TransactionReceipt createTransactionReceipt(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        // Only the transaction is checked; tender and outcome are passed on even when they are
        // null.
        return transaction == null ? null : new TransactionReceipt(transaction, tender, outcome);
    }
}
