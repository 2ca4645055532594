/*
 * Prints each host-module response to standard output as a block of text framed by star lines, as
 * an implementation of HostModuleManager.IResponseCallback. Each completion callback prints the
 * operation result code, and reads and prints fields of resultHolder.builtObject only when that
 * code equals ECLCommerceError.Codes.ECLNone. The requestFailed callback prints the error in two
 * summary formats and then walks the whole nested-error tree depth-first through two private
 * helpers. The class has no fields, so the callbacks share no state and may be called in any order
 * or more than once.
 */
package com.fenterio.spp.hostmodule.manager;

import com.fenterio.commerce.ECCError;
import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLBatchInformation;
import com.fenterio.commerce.ECLBatchItem;
import com.fenterio.commerce.ECLCardEligibilityInfo;
import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLDccEligibilityInfo;
import com.fenterio.commerce.ECLEmvCardTransactionOutcome;
import com.fenterio.commerce.ECLExtraChargeLookupOutcome;
import com.fenterio.commerce.ECLManualSettlementOutcome;
import com.fenterio.commerce.ECLTerminalConfiguration;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLDccAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.spp.hostmodule.api.OperationResultHolder;
import com.fenterio.spp.hostmodule.api.ResponseAccountInformation;
import com.fenterio.spp.hostmodule.api.ResponseAutoSettlementTime;
import com.fenterio.spp.hostmodule.api.ResponseBatchList;
import com.fenterio.spp.hostmodule.api.ResponseCardEligibilityLookup;
import com.fenterio.spp.hostmodule.api.ResponseCardVerification;
import com.fenterio.spp.hostmodule.api.ResponseEmailReceipt;
import com.fenterio.spp.hostmodule.api.ResponseEmvKeys;
import com.fenterio.spp.hostmodule.api.ResponseExtraChargeLookup;
import com.fenterio.spp.hostmodule.api.ResponseManualSettlement;
import com.fenterio.spp.hostmodule.api.ResponseSubAccounts;
import com.fenterio.spp.hostmodule.api.ResponseTerminalProvisioning;
import com.fenterio.spp.hostmodule.api.ResponseTransaction;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSearch;
import com.fenterio.spp.hostmodule.api.ResponseTransactionSignature;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callback for all the request responses
 */
public class ResponseCallbackDefault implements HostModuleManager.IResponseCallback {

    /**
     * Prints the account-level settings and then the terminal-level settings. Each of the two
     * sections is printed only when its object is non-null. When a section is null, only its
     * heading line appears.
     */
    @Override
    public void accountInformationComplete(OperationResultHolder<ResponseAccountInformation> resultHolder) {
        System.out.println();
        System.out.println("**************************************************************");
        // getClass() is resolved at run time, so a subclass that inherits this method prints its
        // own class name in the header.
        System.out.println("***** Java " + getClass().getName() + ".accountInformationComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        // Enum constants are singletons, so == is enough here. On any other code the block shows
        // only the result code, and builtObject is never touched.
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseAccountInformation response = resultHolder.builtObject;

            System.out.println("***** Response AccountInformation:");
            System.out.println("*****    originalRequestId: " + response.getOriginalRequestId());
            System.out.println("***** " );

            System.out.println("***** ECLAccountInformation");
            ECLAccountInformation accountInformation = response.getEclAccountInformation();
            // Some flags print twice, because the short labels and the is-prefixed labels call the
            // same getters. Expect both foodStamp and isFoodStampEnabled to carry the same value
            // in the output.
            if (accountInformation != null) {
                System.out.println("*****    currencyCode: " + accountInformation.getCurrencyCode());
                System.out.println("*****    marketSegment: " + accountInformation.getMarketSegment());
                System.out.println("*****    foodStamp: " + accountInformation.isFoodStampEnabled());
                System.out.println("*****    cashBenefit: " + accountInformation.isCashBenefitEnabled());

                System.out.println("*****    isCashAdvanceEnabled: " + accountInformation.isCashAdvanceEnabled());
                System.out.println("*****    isCashBenefitEnabled: " + accountInformation.isCashBenefitEnabled());
                System.out.println("*****    isCatalogEnabled: " + accountInformation.isCatalogEnabled());
                System.out.println("*****    isCvvEnabled: " + accountInformation.isCvvEnabled());
                System.out.println("*****    isFoodStampEnabled: " + accountInformation.isFoodStampEnabled());
                System.out.println("*****    isHealthcareEnabled: " + accountInformation.isHealthcareEnabled());
                System.out.println("*****    isOctDisbursementEnabled: " + accountInformation.isOctDisbursementEnabled());
                System.out.println("*****    isOctFundingEnabled: " + accountInformation.isOctFundingEnabled());
                System.out.println("*****    marketSegment: " + accountInformation.getMarketSegment());
                System.out.println("*****    name: " + accountInformation.getName());

                // ECLPinlessDebitPreference
                ECLPinlessDebitPreference pinlessDebitPreference = accountInformation.getPinlessDebitPreference();
                // The pinless-debit preference is optional. Its threshold map is printed only when
                // both the preference and the map are non-null.
                if (pinlessDebitPreference != null) {
                    System.out.println("*****       isPinlessDebitEnabled: " + pinlessDebitPreference.isPinlessDebitEnabled());
                    Map<ECLCardBrand, ECLMoney> amountsMap = pinlessDebitPreference.getPinlessDebitThresholdAmounts();
                    if (amountsMap != null) {
                        Set<Map.Entry<ECLCardBrand, ECLMoney>> entrySet = amountsMap.entrySet();
                        // Prints one line per card brand, as the brand, the amount and the
                        // currency. For example, an entry mapping a brand to 50.00 in USD prints
                        // as "<brand>: 50.00 USD". Every value in the map must be non-null,
                        // because getAmount is called on it without a check. The line order
                        // follows the map's own iteration order.
                        for (Map.Entry<ECLCardBrand, ECLMoney> entry : entrySet){
                            System.out.println("*****          " + entry.getKey() + ": " + entry.getValue().getAmount() + " " + entry.getValue().getCurrencyCode());
                        }					}
                }
            }

            System.out.println("***** ECLTerminalConfiguration");
            ECLTerminalConfiguration terminalConfiguration = response.getEclTerminalConfiguration();
            // Mirrors the account section for the terminal configuration and uses the same
            // pinless-debit map layout. Here the preference comes from the terminal rather than
            // the account.
            if (terminalConfiguration != null) {
                System.out.println("*****    countryCode: " + terminalConfiguration.getCountryCode());
                System.out.println("*****    currencyCode: " + terminalConfiguration.getCurrencyCode());
                System.out.println("*****    isOctDisbursementEnabled: " + terminalConfiguration.isOctDisbursementEnabled());
                System.out.println("*****    isOctFundingEnabled: " + terminalConfiguration.isOctFundingEnabled());
                System.out.println("*****    isLevel3Support: " + terminalConfiguration.isLevel3Support());

                // ECLPinlessDebitPreference
                ECLPinlessDebitPreference pinlessDebitPreference = terminalConfiguration.getPinlessDebitPreference();
                // The same null guards as in the account section apply: the preference and the map
                // are each checked before use.
                if (pinlessDebitPreference != null) {
                    System.out.println("*****       isPinlessDebitEnabled: " + pinlessDebitPreference.isPinlessDebitEnabled());
                    Map<ECLCardBrand, ECLMoney> amountsMap = pinlessDebitPreference.getPinlessDebitThresholdAmounts();
                    if (amountsMap != null) {
                        Set<Map.Entry<ECLCardBrand, ECLMoney>> entrySet = amountsMap.entrySet();
                        for (Map.Entry<ECLCardBrand, ECLMoney> entry : entrySet){
                            System.out.println("*****          " + entry.getKey() + ": " + entry.getValue().getAmount() + " " + entry.getValue().getCurrencyCode());
                        }					}
                }
            }
        }

        System.out.println("**************************************************************");
        System.out.println();
    }

    /**
     * Prints the request id and the settlement time of a successful response. Only the result code
     * is printed for a failed one.
     */
    @Override
    public void autoSettlementTimeComplete(OperationResultHolder<ResponseAutoSettlementTime> resultHolder) {
        System.out.println();
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".autoSettlementTimeComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseAutoSettlementTime response = resultHolder.builtObject;
            System.out.println("***** Response AutoSettlementTime:");
            System.out.println("*****   originalRequestId: " +  response.getOriginalRequestId());
            System.out.println("*****   autoSettlementTime: " + response.getTime());
            System.out.println("***** " );
        }

        System.out.println("**************************************************************");
        System.out.println();
    }

    /**
     * Prints the card eligibility info as two optional sub-blocks, DCC eligibility and extra
     * charge. Each level of the nesting is null-checked on its own, so any missing piece is
     * skipped silently.
     */
    @Override
    public void cardEligibilityLookupComplete(OperationResultHolder<ResponseCardEligibilityLookup> resultHolder) {
        System.out.println();
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".cardEligibilityLookupComplete()");
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseCardEligibilityLookup response = resultHolder.builtObject;

            System.out.println("***** Response CardEligibilityLookup:");
            System.out.println("*****    originalRequestId: " + response.getOriginalRequestId());
            System.out.println("***** " );

            // When the eligibility info is null, the output stops after the request id. Neither
            // the DCC block nor the extra-charge block is printed.
            ECLCardEligibilityInfo cardEligibilityInfo = response.getEclCardEligibilityInfo();
            if (cardEligibilityInfo != null) {
                System.out.println("***** Response ECLCardEligibilityInfo:");

                // Dcc Info
                ECLDccEligibilityInfo dccEligibilityInfo = cardEligibilityInfo.getDccEligibilityInfo();
                // The DCC amount is optional inside the DCC info. The cardholder, rate, token and
                // merchant fields below it print whether or not the amount exists.
                if (dccEligibilityInfo != null) {
                    System.out.println("*****     ECLDccEligibilityInfo:");

                    // Dcc Amount
                    ECLDccAmount dccAmount = dccEligibilityInfo.getDccAmount();
                    // The nested ECLDccAmount block adds its own base amount and cardholder
                    // fields. These are indented one level deeper than the DCC info fields.
                    if (dccAmount != null) {
                        System.out.println("*****          ECLDccAmount:");

                        // Base amount
                        ECLMoney baseAmount = dccAmount.getBaseAmount();
                        // The ternary yields either "amount currency" or a null String.
                        // Concatenating a null prints the text "null". For example, a base amount
                        // of 10.00 EUR prints "baseAmount: 10.00 EUR", and a missing one prints
                        // "baseAmount: null".
                        System.out.println("*****               baseAmount: " + ((baseAmount != null) ? (baseAmount.getAmount() + " " + baseAmount.getCurrencyCode()) : null));

                        System.out.println("*****               cardholderAmount:" + dccAmount.getCardholderAmount());
                        System.out.println("*****               cardholderAmountString:" + dccAmount.getCardholderAmountString());
                        System.out.println("*****               cardholderCurrency:" + dccAmount.getCardholderCurrency());
                    }

                    System.out.println("*****          cardholderAmount:" + dccEligibilityInfo.getCardholderAmount());
                    System.out.println("*****          cardholderCurrency:" + dccEligibilityInfo.getCardholderCurrency());
                    System.out.println("*****          dccConversionRate:" + dccEligibilityInfo.getDccConversionRate());
                    System.out.println("*****          dccMarkupPercent:" + dccEligibilityInfo.getDccMarkupPercent());
                    System.out.println("*****          dccRateProvider:" + dccEligibilityInfo.getDccRateProvider());
                    System.out.println("*****          dccToken:" + dccEligibilityInfo.getDccToken());
                    System.out.println("*****          hsmCardToken:" + dccEligibilityInfo.getHsmCardToken());
                    System.out.println("*****          merchantAmount:" + dccEligibilityInfo.getMerchantAmount());
                    System.out.println("*****          mMerchantCurrency:" + dccEligibilityInfo.getMerchantCurrency());
                }

                // Extra charge info
                ECLExtraChargeLookupOutcome extraChargeInfo = cardEligibilityInfo.getExtraChargeInfo();
                // Each of the three ECLMoney fields gets the same null-to-"null" ternary. A
                // partially filled outcome therefore still prints every label.
                if (extraChargeInfo != null) {
                    System.out.println("*****     ECLExtraChargeLookupOutcome:");

                    // Base amount
                    ECLMoney baseAmount = extraChargeInfo.getBaseAmount();
                    System.out.println("*****          baseAmount: " + ((baseAmount != null) ? (baseAmount.getAmount() + " " + baseAmount.getCurrencyCode()) : null));

                    // Total amount
                    ECLMoney totalAmount = extraChargeInfo.getTotalAmount();
                    System.out.println("*****          totalAmount: " + ((totalAmount != null) ? (totalAmount.getAmount() + " " + totalAmount.getCurrencyCode()) : null));

                    // Extra charge amount
                    ECLMoney extraChargeAmount = extraChargeInfo.getExtraChargeAmount();
                    System.out.println("*****          extraChargeAmount: " + ((extraChargeAmount != null) ? (extraChargeAmount.getAmount() + " " + extraChargeAmount.getCurrencyCode()) : null));

                    System.out.println("*****          extraChargePercent:" + extraChargeInfo.getExtraChargePercent());
                    System.out.println("*****          extraChargeType:" + extraChargeInfo.getExtraChargeType());
                    System.out.println("*****          extraChargeType:" + extraChargeInfo.getExtraChargeType());
                }
            }
        }

        System.out.println("**************************************************************");
        System.out.println("");
    }

    /**
     * Prints every batch in the list as plain multi-line text, without the star prefix used
     * elsewhere.
     */
    @Override
    public void batchListComplete(OperationResultHolder<ResponseBatchList> resultHolder) {
        System.out.println("");
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".batchListComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseBatchList response = resultHolder.builtObject;
            System.out.println("***** Response ResponseBatchList:");
            System.out.println("*****   originalRequestId: " + response.getOriginalRequestId());

            // A null batch list prints nothing between the request id and the closing star line.
            // An empty list prints only the blank line.
            if (response.getBatchInfos() != null) {
                System.out.println("");

                // All batches are collected into one builder and written with a single print call.
                StringBuilder batchInfoBuilder = new StringBuilder();
                for(ECLBatchInformation batchInfo : response.getBatchInfos()) {
                    batchInfoBuilder.append("Id: ");
                    batchInfoBuilder.append(batchInfo.getIdentifier());
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append("CreationDate: ");
                    batchInfoBuilder.append(batchInfo.getCreationDate());
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append("ModificationDate: ");
                    batchInfoBuilder.append(batchInfo.getModificationDate());
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append("Merchant\n: ");
                    batchInfoBuilder.append(batchInfo.getMerchant());
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append("Account\n: ");
                    batchInfoBuilder.append(batchInfo.getAccount());
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append("ProcessorAccount\n: ");
                    batchInfoBuilder.append(batchInfo.getProcessorAccount());
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append("ProcessorReference\n: ");
                    batchInfoBuilder.append(batchInfo.getProcessorReference());
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append("Terminal\n: ");
                    batchInfoBuilder.append(batchInfo.getTerminal());
                    batchInfoBuilder.append("\n");

                    // Credits, debits and net share one formatter, constructBatchItem, which
                    // receives the label together with the item.
                    batchInfoBuilder.append(constructBatchItem("Credits", batchInfo.getCredits()));
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append(constructBatchItem("Debits", batchInfo.getDebits()));
                    batchInfoBuilder.append("\n");

                    batchInfoBuilder.append(constructBatchItem("Net", batchInfo.getNet()));
                    batchInfoBuilder.append("\n");

                    // The extra newline leaves a blank line after each batch, which separates
                    // consecutive batches in the output.
                    batchInfoBuilder.append("\n");
                }
                // print is used instead of println, because every batch already ends with two
                // newlines.
                System.out.print(batchInfoBuilder.toString());
            }
            System.out.println("***** " );
        }
        System.out.println("**************************************************************");
        System.out.println("");
    }

    /**
     * Formats one batch summary line group as the title, then ":", then Count and Total lines. For
     * example, title "Credits" with count 3 and total 12.50 gives "Credits\n:Count: 3\nTotal:
     * 12.50\n".
     */
    private static String constructBatchItem(String title, ECLBatchItem batchItem) {
        StringBuilder batchItemBuilder = new StringBuilder();

        batchItemBuilder.append(title + "\n:");

        // A null item yields only the title and ":", so the caller can pass a missing credits,
        // debits or net value without a check.
        if (batchItem != null) {
            batchItemBuilder.append("Count: ");
            batchItemBuilder.append(batchItem.getCount());
            batchItemBuilder.append("\n");

            batchItemBuilder.append("Total: ");
            // Only the total's amount is appended, without a currency code. The total must be
            // non-null whenever the item is non-null.
            batchItemBuilder.append(batchItem.getTotal().getAmount());
            batchItemBuilder.append("\n");
        }

        return batchItemBuilder.toString();
    }

    /**
     * On success, prints the request id and the shopper email address taken from the response.
     */
    @Override
    public void emailReceiptComplete(OperationResultHolder<ResponseEmailReceipt> resultHolder) {
        System.out.println("");
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".emailReceiptComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseEmailReceipt response = resultHolder.builtObject;
            System.out.println("***** Response ResponseEmailReceipt:");
            System.out.println("*****   originalRequestId: " + response.getOriginalRequestId());
            System.out.println("*****   shopperEmailAddress: " + response.getShopperEmailAddress());
            System.out.println("***** " );
        }
        System.out.println("**************************************************************");
        System.out.println("");
    }

    /**
     * Prints only the request id on success. No key data from the response is written out.
     */
    @Override
    public void emvKeysComplete(OperationResultHolder<ResponseEmvKeys> resultHolder) {
        System.out.println("");
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".emvKeysComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseEmvKeys response = resultHolder.builtObject;
            System.out.println("***** Response ResponseEmvKeys:");
            System.out.println("*****   originalRequestId: " + response.getOriginalRequestId());
            System.out.println("***** " );
        }
        System.out.println("**************************************************************");
        System.out.println("");
    }

    /**
     * Prints the extra-charge lookup outcome. The outcome object itself must be non-null on
     * success, because it is dereferenced without a check.
     */
    @Override
    public void extraChargeLookupComplete(OperationResultHolder<ResponseExtraChargeLookup> resultHolder) {
        System.out.println("");
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".extraChargeLookupComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseExtraChargeLookup response = resultHolder.builtObject;
            System.out.println("***** Response ExtraChargeLookup:");
            System.out.println("*****   originalRequestId: " + response.getOriginalRequestId());

            System.out.println("*****   ECLExtraChargeLookupOutcome:");
            // getEclExtraChargeLookupOutcome() is called again for each field rather than held in
            // a local variable. Every call must therefore return the same object for the fields to
            // belong together.
            System.out.println("*****     isAllowExtraCharge: " + response.getEclExtraChargeLookupOutcome().isAllowExtraCharge());
            System.out.println("*****     extraChargeType: " + response.getEclExtraChargeLookupOutcome().getExtraChargeType());
            System.out.println("*****     extraChargePercent: " + response.getEclExtraChargeLookupOutcome().getExtraChargePercent());
            // The three money fields may be null individually, and each one prints "null" in that
            // case rather than failing.
            ECLMoney baseAmount = response.getEclExtraChargeLookupOutcome().getBaseAmount();
            System.out.println("*****     baseAmount: " + ((baseAmount != null) ? (baseAmount.getAmount() + " " + baseAmount.getCurrencyCode()) : null));
            ECLMoney extraChargeAmount = response.getEclExtraChargeLookupOutcome().getExtraChargeAmount();
            System.out.println("*****     extraChargeAmount: " + ((extraChargeAmount != null) ? (extraChargeAmount.getAmount() + " " + extraChargeAmount.getCurrencyCode()) : null));
            ECLMoney totalAmount = response.getEclExtraChargeLookupOutcome().getTotalAmount();
            System.out.println("*****     totalAmount: " + ((totalAmount != null) ? (totalAmount.getAmount() + " " + totalAmount.getCurrencyCode()) : null));
            System.out.println("***** " );
        }
        System.out.println("**************************************************************");
        System.out.println("");
    }


    /**
     * Prints the identifying fields of a manual settlement outcome after a successful result.
     */
    @Override
    public void manualSettlementComplete(OperationResultHolder<ResponseManualSettlement> resultHolder) {
        System.out.println("");
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".manualSettlementComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseManualSettlement response = resultHolder.builtObject;

            System.out.println("***** Response ManualSettlement:");
            System.out.println("*****   originalRequestId: " + response.getOriginalRequestId());

            System.out.println("*****   ECLManualSettlementResult:");

            // Unlike the optional objects in the other callbacks, this outcome is used without a
            // null check. A successful response is therefore expected to always carry it.
            ECLManualSettlementOutcome manualSettlementOutcome = response.getManualSettlementOutcome();
            System.out.println("*****     Id: " + manualSettlementOutcome.getIdentifier());
            System.out.println("*****     creation date : " + manualSettlementOutcome.getCreationDate());
            System.out.println("*****     modification date : " + manualSettlementOutcome.getModificationDate());
            System.out.println("*****     account : " + manualSettlementOutcome.getAccount());
            System.out.println("*****     merchant : " + manualSettlementOutcome.getMerchant());
            System.out.println("*****     custom reference : " + manualSettlementOutcome.getMerchantTransactionReference());

            System.out.println("***** " );
        }
        System.out.println("**************************************************************");
        System.out.println("");
    }

    /**
     * Reports a failed request. It prints the request id and the result code, then the error in
     * two summary formats, then every nested error one per line. detailedError must be non-null,
     * because every line below dereferences it.
     */
    @Override
    public void requestFailed(String requestId, ECLCommerceError.Codes resultCode, ECCError detailedError) {
        System.out.println("");
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".requestFailed()");
        System.out.println("***** " );
        System.out.println("***** RequestId: " + requestId);
        System.out.println("***** ResultCode: " + resultCode);

        // Format #1 puts the concrete error class name first, then the full display string, then
        // the display code in brackets.
        System.out.println("***** Error (format #1): " + detailedError.getClass().getSimpleName() + " " + detailedError.getFullDisplayString() + " [" + detailedError.getFullDisplayCode() + "]");
        System.out.println("***** Error (format #2): ");
        // Format #2 passes the literal "requestFailed" to getDescription. displaySingleError
        // passes an empty string instead.
        System.out.println("*****      : " + detailedError.getDescription("requestFailed") + ", " + detailedError.getFullDisplayCode());
        // The top-level error is printed again here as the first entry of the tree, followed by
        // its descendants.
        displayErrorAndAllNestedErrors(detailedError);
        System.out.println("***** " );

    }

    /**
     * Prints one error as its description plus its debug description, on a single indented line.
     */
    private void displaySingleError(ECCError detailedError) {
        System.out.println("*****      : " + detailedError.getDescription("") + " [Debug description: " + detailedError.getDebugDescription() + "]");
    }

    /**
     * Walks the error tree depth-first in pre-order, using the nested-error list as a work stack.
     * Each error is taken from the front, and its own children are pushed ahead of the remaining
     * siblings.
     */
    private void displayErrorAndAllNestedErrors(ECCError detailedError) {
        displaySingleError(detailedError);

        List<ECCError> nestedErrors = detailedError.getNestedErrors();
        // The loop ends when no errors remain to visit. Errors that have no nested errors add
        // nothing to the list, so the list shrinks by one on each such step.
        while (!nestedErrors.isEmpty()) {
            // Taking from index 0 makes the front of the list the top of the stack.
            ECCError nestedError = nestedErrors.remove(0);

            // Children are inserted at the front, before the siblings still waiting. For example,
            // take error A with children [B, C], where B has child [D]. The list goes [B,C], then
            // [D,C], then [C], then []. The printed order is A, B, D, C.
            nestedErrors.addAll(0, nestedError.getNestedErrors());

            // Printing after the children are queued does not change the order. The parent is
            // still printed before any of its children, because the children are visited only in
            // later iterations.
            displaySingleError(nestedError);
        }
    }

    /**
     * Prints one fixed line and reads nothing from resultHolder, whatever the result code is.
     */
    @Override
    public void subAccountsComplete(OperationResultHolder<ResponseSubAccounts> resultHolder) {
        System.out.println("TODO: Implement!");
    }

    @Override
    public void terminalProvisioningComplete(OperationResultHolder<ResponseTerminalProvisioning> resultHolder) {
        System.out.println("");
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".terminalProvisioningComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseTerminalProvisioning response = resultHolder.builtObject;
            System.out.println("***** Response ResponseTerminalProvisioning:");
            System.out.println("*****   originalRequestId: " + response.getOriginalRequestId());
            System.out.println("***** " );
        }
        System.out.println("**************************************************************");
        System.out.println("");
    }

    /**
     * Prints the generic transaction outcome first, then adds card-specific and EMV-specific
     * fields as the runtime type of the outcome allows.
     */
    @Override
    public void transactionComplete(OperationResultHolder<ResponseTransaction> resultHolder) {
        System.out.println("");
        System.out.println("**************************************************************");
        System.out.println("***** Java " + getClass().getName() + ".transactionComplete()");
        System.out.println("***** " );
        System.out.println("***** OperationResultCode:" + resultHolder.resultCode);
        System.out.println("***** " );
        if (resultHolder.resultCode == ECLCommerceError.Codes.ECLNone) {
            ResponseTransaction response = resultHolder.builtObject;
            System.out.println("***** Response Transaction:");
            System.out.println("*****   originalRequestId: " + response.getOriginalRequestId());

            System.out.println("*****   ECLTransactionOutcome:");
            // The outcome must be non-null on success. It is fetched anew for each line without a
            // check.
            System.out.println("*****     authorizedResult: " + response.getEclTransactionOutcome().getAuthorizationResult());
            System.out.println("*****     transactionId: " + response.getEclTransactionOutcome().getIdentifier());
            System.out.println("*****     transactionType: " + response.getEclTransactionOutcome().getTransactionType());
            System.out.println("*****     tenderType: " + response.getEclTransactionOutcome().getTenderType());
            // The authorized amount is also dereferenced unchecked, so it must be present on every
            // successful outcome.
            System.out.println("*****     authorizedAmount: " + response.getEclTransactionOutcome().getAmountAuthorized().getAmount() +
                    " " + response.getEclTransactionOutcome().getAmountAuthorized().getCurrencyCode());

            // The type check decides which extra fields print. A non-card outcome stops after the
            // authorized amount, and a card outcome adds the auth code, response code, masked PAN
            // and scheme.
            if (response.getEclTransactionOutcome() instanceof ECLCardTransactionOutcome) {
                ECLCardTransactionOutcome cardTransactionOutcome = (ECLCardTransactionOutcome)response.getEclTransactionOutcome();

                System.out.println("*****   ECLCardTransactionOutcome:");
                System.out.println("*****     authCode: " + cardTransactionOutcome.getAuthCode());
                System.out.println("*****     responseCode: " + cardTransactionOutcome.getResponseCode());
                System.out.println("*****     maskPan: " + cardTransactionOutcome.getMaskPan());
                System.out.println("*****     cardScheme: " + cardTransactionOutcome.getCardScheme());

                // The EMV fields are reached only for outcomes that passed the card check as well,
                // so they always follow the card lines.
                if (cardTransactionOutcome instanceof ECLEmvCardTransactionOutcome) {
                    ECLEmvCardTransactionOutcome emvTransactionOutcome = (ECLEmvCardTransactionOutcome)cardTransactionOutcome;

                    System.out.println("*****   ECLEmvCardTransactionOutcome:");
                    System.out.println("*****     iccAid: " + emvTransactionOutcome.getIccAid());
                    System.out.println("*****     iccAtc: " + emvTransactionOutcome.getIccAtc());
                    System.out.println("*****     iccCardType: " + emvTransactionOutcome.getIccCardType());
                    System.out.println("*****     iccCsn: " + emvTransactionOutcome.getIccCsn());
                    System.out.println("*****     iccTvr: " + emvTransactionOutcome.getIccTvr());
                }
            }
            System.out.println("***** " );
        }
        System.out.println("**************************************************************");
        System.out.println("");
    }

    /**
     * Prints one fixed line. The search result in resultHolder is not read.
     */
    @Override
    public void transactionSearchComplete(OperationResultHolder<ResponseTransactionSearch> resultHolder) {

        System.out.println("TODO: Implement - transactionSearchComplete!");
    }

    /**
     * Prints one fixed line. The signature result in resultHolder is not read.
     */
    @Override
    public void transactionSignatureComplete(OperationResultHolder<ResponseTransactionSignature> resultHolder) {

        System.out.println("TODO: Implement - transactionSignatureComplete!");
    }

    /**
     * Prints one fixed line. It does not print the result code or any field of the verification
     * response.
     */
    @Override
    public void cardVerificationComplete(OperationResultHolder<ResponseCardVerification> resultHolder) {
        System.out.println("TODO: Implement - cardVerificationComplete!");
    }
}
