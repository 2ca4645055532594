/*
 * Models a transaction priced in one currency: a subtotal fixed at construction, an optional
 * discount, taxes keyed by type, gratuity from the app and from the card reader, and a list of
 * line items. getTotal builds on getTotalWithoutGratuity, which starts from the subtotal,
 * subtracts the discount and adds taxes unless they are inclusive. The discountSet and gratuitySet
 * flags record whether a value was supplied, and they drive isDiscountRequired and
 * isGratuityRequired for types that are not pre-auth based. Line items are guarded by itemsLock
 * and can change only while itemsEditable holds, which noOp turns off.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLHealthcareAmount;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTaxType;
import com.fenterio.commerce.datatype.ECLTransactionLevel3Info;
import com.fenterio.commerce.datatype.ECLTransactionLineItem;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class CurrencyTransaction extends Transaction implements ECLCurrencyTransactionInterface, ECLItemizableInterface {

    @JsonProperty("discount")
    private ECLMoney discount;

    @JsonProperty("note")
    private String note;

    @JsonProperty("isTaxInclusive")
    private boolean isTaxInclusive;

    @JsonProperty("isPartialApprovalAllowed")
    private ECLTriState isPartialApprovalAllowed;

    @JsonProperty("appGratuity")
    private ECLMoney appGratuity;

    @JsonProperty("gratuitySet")
    private boolean gratuitySet;

    @JsonProperty("cardReaderGratuity")
    private ECLMoney cardReaderGratuity;

    @JsonProperty("healthcareAmount")
    private ECLHealthcareAmount healthcareAmount;

    /**
     * LinkedHashMap keeps taxes in the order their types were first set; setting the same type
     * again replaces its entry without moving it.
     */
    @JsonProperty("taxes")
    private final HashMap<ECLTaxType,ECLTax> taxes = new LinkedHashMap<ECLTaxType,ECLTax>();

    /**
     * Lock for every read and change of items, since the list itself is not synchronized.
     */
    protected final Object itemsLock = new Object();
    @JsonProperty("items")
    protected final List<ECLTransactionLineItem> items = new ArrayList<>();

    @JsonProperty("isGratuityRequested")
    private boolean isGratuityRequested = false;

    @JsonProperty("isGratuityCustomAmountEntryAllowed")
    private boolean isGratuityCustomAmountEntryAllowed = false;

    @JsonProperty("gratuityQuickValues")
    private final List<ECLGratuityQuickValue> gratuityQuickValues = new ArrayList<>();

    @JsonProperty("skipAmountOnCardEntryPrompt")
    private boolean skipAmountOnCardEntryPrompt = false;

    @JsonProperty("level3TransactionInfo")
    protected final ECLTransactionLevel3Info level3TransactionInfo;

    @JsonProperty("lodgingData")
    protected ECLLodgingData lodgingData;

    @JsonProperty("lodgingAdjustmentData")
    protected ECLLodgingAdjustmentData lodgingAdjustmentData;

    @JsonProperty("isIvuEnabled")
    private final boolean isIvuEnabled;

    @JsonProperty("subtotal")
    private final ECLMoney subtotal;

    @JsonProperty("discountSet")
    private boolean discountSet;

    // Whether line items may still be added, removed or cleared
    private volatile boolean itemsEditable;

    /**
     * Used by Jackson. Subtotal, level 3 info and IVU are fixed at null or false, while
     * itemsEditable and discountSet keep their default false. As a result, items cannot be
     * changed, and for non-pre-auth types a discount counts as required.
     */
    @JsonCreator
    protected CurrencyTransaction(
            @JsonProperty("type") ECLTransactionType type) {
        super(type);
        level3TransactionInfo = null;
        isIvuEnabled = false;
        subtotal = null;
    }

    /**
     * Main constructor. discountSet starts true, so a new transaction does not ask for a discount.
     * IVU taxes are possible only when a configuration is given and it enables them.
     */
    public CurrencyTransaction(
            ECLMoney subtotal,
            ECLTransactionType type,
            ECLTerminalConfiguration terminalConfiguration,
            ECLTransactionLevel3Info level3TransactionInfo) {
        super(type);
        this.subtotal = subtotal;
        discountSet = true;
        isIvuEnabled = (terminalConfiguration != null) && terminalConfiguration.isIvuEnabled();
        itemsEditable = true;
        this.level3TransactionInfo = level3TransactionInfo;
    }

    public CurrencyTransaction(
            ECLMoney subtotal,
            ECLTransactionType type,
            ECLTerminalConfiguration terminalConfiguration) {
        this(subtotal, type, terminalConfiguration, null);
    }

    public CurrencyTransaction(
            ECLMoney subtotal,
            ECLTransactionType type) {
        this(subtotal, type, null);
    }

    @Override
    public ECLMoney getSubtotal() {
        return subtotal;
    }

    @Override
    public ECLMoney getDiscount() {
        return discount;
    }

    /**
     * Ignored for pre-auth based types, so their discount and discountSet stay as they were. A
     * null discount still counts as set, and it is skipped when totals are computed.
     */
    @Override
    public void setDiscount(ECLMoney discount) {
        if (!ECLTransactionType.isPreAuthBased(getType())) {
            discountSet = true;
            this.discount = discount;
        }
    }

    /**
     * Returns a read-only view of the values, so callers see later tax changes but cannot edit the
     * map through it.
     */
    @Override
    @JsonIgnore
    public Collection<ECLTax> getTaxes() {
        return Collections.unmodifiableMap(taxes).values();
    }

    @Override
    public ECLMoney getTax() {
        return ECLMoneyUtil.getTaxesTotal(taxes.values());
    }

    @Override
    @Deprecated
    public void setTax(ECLMoney tax) {
        setTax(tax, ECLTaxType.SALE_GENERAL);
    }

    /**
     * Applies each tax through setTax, so the IVU checks still apply. A null collection is
     * ignored, and an exception partway through leaves the earlier taxes already stored.
     */
    @JsonIgnore
    public void setTaxes(Collection<ECLTax> taxes) {
        if (taxes != null) {
            for (ECLTax tax : taxes) {
                setTax(tax.getMoney(), tax.getType());
            }
        }
    }

    /**
     * A null type is ignored. IVU types need a non-null amount, IVU enabled on this transaction
     * and factory support, otherwise IllegalArgumentException is thrown. Once the checks pass, the
     * switch falls through to the put. Any other type is stored as given, null amounts included,
     * replacing an earlier tax of the same type.
     */
    @Override
    public void setTax(ECLMoney tax, ECLTaxType type) {
        if (type != null) {
            switch (type) {
                case IVU_STATE:
                case IVU_MUNICIPALITY:
                    if (tax == null) {
                        throw new IllegalArgumentException (type.toString() + " tax must be not null");
                    }
                    if (!isIvuEnabled || !ECLCommerceExtension.Instance.getCommerceFactory().isTaxTypeSupported(type)) {
                        throw new IllegalArgumentException (type.toString() + " is not supported");
                    }
            }

            taxes.put(type, new ECLTax(type, tax));
        }
    }

    /**
     * Adds the combined gratuity only when one is present. Example: subtotal 10.00, discount 1.00
     * and non-inclusive tax 0.80 give 9.80 without gratuity, and 11.80 with 2.00 of gratuity.
     */
    @Override
    @JsonIgnore
    public ECLMoney getTotal() {
        if (isGratuityAmountSpecified()) {
            ECLMoney gratuity = getTotalGratuity();
            return ECLMoneyUtil.add(getTotalWithoutGratuity(), gratuity.getAmount());
        } else {
            return getTotalWithoutGratuity();
        }
    }

    /**
     * Returns null when there is no subtotal. The discount counts only when it is both set and
     * non-null, and tax is added only when prices are not already tax-inclusive.
     */
    @Override
    @JsonIgnore
    public ECLMoney getTotalWithoutGratuity() {
        if (getSubtotal() == null) {
            return null;
        }

        ECLMoney total = new ECLMoney(getSubtotal().getCurrencyCode(), getSubtotal().getAmount());

        if(discountSet && discount != null) {
            total = ECLMoneyUtil.subtract(total, getDiscount());
        }

        if (!isTaxInclusive) {
            total = ECLMoneyUtil.add(total, getTax());
        }

        return total;
    }

    @Override
    public boolean getIsTaxInclusive() {
        return isTaxInclusive;
    }


    @Override
    public void setIsTaxInclusive(boolean isTaxInclusive) {
        this.isTaxInclusive = isTaxInclusive;
    }

    /**
     * Returns false without changing anything once items are frozen, or when an equal item is
     * already listed, so duplicates by equals are rejected.
     */
    @Override
    public boolean addItem(ECLTransactionLineItem item) {
        synchronized (itemsLock) {
            if (!itemsEditable || items.contains(item)) {
                return false;
            }
            items.add(item);
        }

        return true;
    }

    @Override
    public boolean removeItem(ECLTransactionLineItem item) {
        synchronized (itemsLock) {
            if (!itemsEditable) {
                return false;
            }

            return items.remove(item);
        }
    }

    @Override
    public boolean clearItems() {
        synchronized (itemsLock) {
            if (!itemsEditable) {
                return false;
            }
            items.clear();
        }

        return true;
    }

    /**
     * Returns an unmodifiable view backed by items rather than a copy, so it reflects later
     * additions and removals.
     */
    @Override
    public List<ECLTransactionLineItem> getItems() {
        synchronized (itemsLock) {
            return Collections.unmodifiableList(items);
        }
    }

    @Override
    public ECLMoney getAppGratuity() {
        return appGratuity;
    }

    @Override
    public ECLMoney getCardReaderGratuity() {
        return cardReaderGratuity;
    }

    void setCardReaderGratuity(ECLMoney cardReaderGratuity) {
        this.cardReaderGratuity = cardReaderGratuity;
    }

    /**
     * With no app gratuity, returns the card reader gratuity alone, which may be null; otherwise
     * the two are added. isGratuityAmountSpecified and getTotal rely on this being null when
     * neither part exists.
     */
    @Override
    @JsonIgnore
    public ECLMoney getTotalGratuity() {
        if (appGratuity == null) {
            return cardReaderGratuity;
        } else {
            return ECLMoneyUtil.add(appGratuity, cardReaderGratuity);
        }
    }

    /**
     * Marks gratuity as supplied even when the value is null, which is enough to clear
     * isGratuityRequired.
     */
    @Override
    public void setAppGratuity(ECLMoney gratuity) {
        this.gratuitySet = true;
        this.appGratuity = gratuity;
    }

    @Override
    @JsonProperty("isGratuityRequested")
    public boolean isGratuityRequested() {
        return isGratuityRequested;
    }

    @Override
    @JsonProperty("isGratuityRequested")
    public void setGratuityRequested(boolean gratuityRequested){
        isGratuityRequested = gratuityRequested;
    }

    @Override
    @JsonIgnore
    public boolean isGratuityAmountSpecified() {
        return getTotalGratuity() != null;
    }

    /**
     * Tax is never required for this type.
     */
    @Override
    public boolean isTaxRequired() {
        return false;
    }

    @Override
    @JsonIgnore
    public boolean isDiscountRequired() {
        return !ECLTransactionType.isPreAuthBased(getType()) && !discountSet;
    }

    @Override
    public void setGratuityCustomAmountEntryAllowed(boolean gratuityCustomAmountEntryAllowed) {
        isGratuityCustomAmountEntryAllowed = gratuityCustomAmountEntryAllowed;
    }

    @Override
    public boolean isGratuityCustomAmountEntryAllowed() {
        return isGratuityCustomAmountEntryAllowed;
    }

    @Override
    @JsonIgnore
    public boolean isGratuityRequired() {
        return !ECLTransactionType.isPreAuthBased(getType()) && !gratuitySet;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Replaces the contents of the owned list with the given elements, so later changes to the
     * argument list do not show here. getGratuityQuickValues returns that owned list itself.
     */
    @Override
    public void setGratuityQuickValues(List<ECLGratuityQuickValue> gratuityQuickValues){
        this.gratuityQuickValues.clear();
        this.gratuityQuickValues.addAll(gratuityQuickValues);
    }

    @Override
    public List<ECLGratuityQuickValue> getGratuityQuickValues() {
        return gratuityQuickValues;
    }

    @Override
    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    @Override
    public void setOriginalTransactionIdentifier(String originalTransactionIdentifier) {
        this.originalTransactionIdentifier = originalTransactionIdentifier;
    }

    @Override
    public ECLHealthcareAmount getHealthcareAmount() {
        return healthcareAmount;
    }

    @Override
    public void setHealthcareAmount(ECLHealthcareAmount healthcareAmount) {
        this.healthcareAmount = healthcareAmount;
    }

    @Override
    public boolean getSkipAmountOnCardEntryPrompt() {
        return skipAmountOnCardEntryPrompt;
    }

    @Override
    public void setSkipAmountOnCardEntryPrompt(boolean skipAmountOnCardEntryPrompt) {
        this.skipAmountOnCardEntryPrompt = skipAmountOnCardEntryPrompt;
    }

    /**
     * The currency comes from the subtotal, so it is null without one, as in the Jackson-created
     * instance.
     */
    @Override
    public ECLCurrencyCode getCurrencyCode() {
        if (subtotal != null) {
            return subtotal.getCurrencyCode();
        } else {
            return null;
        }
    }

    @Override
    public boolean getTransactionBypassCreditSurcharge() {
        return getBypassCreditSurcharge();
    }

    @Override
    public void setTransactionBypassCreditSurcharge(boolean bypassCreditSurcharge) {
        setBypassCreditSurcharge(bypassCreditSurcharge);
    }

    @Override
    @JsonProperty("isPartialApprovalAllowed")
    public ECLTriState isPartialApprovalAllowed() {
        return isPartialApprovalAllowed;
    }

    @JsonProperty("setIsPartialApprovalAllowed")
    @Override
    public void setIsPartialApprovalAllowed(ECLTriState isPartialApprovalAllowed) {
        this.isPartialApprovalAllowed = isPartialApprovalAllowed;
    }

    @JsonIgnore
    @Override
    public ECLLodgingData getLodgingData() {
        return lodgingData;
    }

    @Override
    public void setLodgingData(ECLLodgingData lodgingData) {
        this.lodgingData = lodgingData;
    }

    @JsonIgnore
    @Override
    public ECLLodgingAdjustmentData getLodgingAdjustmentData() {
        return lodgingAdjustmentData;
    }

    /**
     * Stored only for PRE_AUTH_INCREMENT transactions; for any other type the call is ignored.
     */
    @Override
    public void setLodgingAdjustmentData(ECLLodgingAdjustmentData lodgingAdjustmentData) {
        if (getType() == ECLTransactionType.PRE_AUTH_INCREMENT) {
            this.lodgingAdjustmentData = lodgingAdjustmentData;
        }
    }

    /**
     * True while partial approval is still unanswered, that is, null or UNKNOWN.
     */
    @Override
    public boolean requiresSpecifyingIsPartialApprovalAllowed() {
        return this.isPartialApprovalAllowed == null
                    || isPartialApprovalAllowed == ECLTriState.UNKNOWN;
    }

    /**
     * Freezes line items: after this, addItem, removeItem and clearItems return false without
     * changing the list.
     */
    @Override
    void noOp() {
        itemsEditable = false;
    }

    /**
     * Acts only when an account and its terminal configuration exist; otherwise nothing changes.
     * It copies skipAmountOnCardEntryPrompt only when a service fee is allowed. When the details
     * already ask for AVS on manual entry, it replaces that flag with the configuration's
     * postal-code rule: the card-present rule for YES, and the card-not-present rule for NO,
     * UNKNOWN or null.
     */
    @Override
    public void updateCardReaderTransactionDetails(CardTender cardTender, ECLCardReaderTransactionDetails transactionDetails, ECLAccountInterface account) {
        if (account != null) {
            ECLTerminalConfiguration terminalConfiguration = account.getTerminalConfiguration();
            if (terminalConfiguration != null) {
                ECLServiceFeePreference serviceFeePreference = terminalConfiguration.getServiceFeePreference();
                if (serviceFeePreference != null && serviceFeePreference.isServiceFeeAllowed()) {
                    transactionDetails.setSkipAmountOnCardEntryPrompt(skipAmountOnCardEntryPrompt);
                }

                if (transactionDetails.getRequireAvsForManualKeyTransaction()) {
                    ECLTriState cardPresented = cardTender.getCardPresent();
                    boolean requireAvs = (cardPresented == ECLTriState.YES)
                            ? terminalConfiguration.isRequirePostalCodeForManualKeyCardPresentTransaction()
                            : terminalConfiguration.isRequirePostalCodeForManualKeyCardNotPresentTransaction();

                    transactionDetails.setRequireAvsForManualKeyTransaction(requireAvs);
                }
            }
        }
    }
}
