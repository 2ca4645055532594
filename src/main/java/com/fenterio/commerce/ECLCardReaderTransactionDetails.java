package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLTerminalCardholderInputMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Per-transaction settings for the card reader. Type, total, origin and reverseAllowed are fixed
 * at construction. Everything else is mutable, and most setters store the given reference as it
 * is.
 */
@CsdkApiChange(type = ECLApiChangeType.Update, version = "7.1.0")
public class ECLCardReaderTransactionDetails
{
    /**
     * The last generated trace number, kept so that two consecutive calls do not return the same number.
     */
    private static long lastTraceNumber = 0;

    private final ECLTransactionType transactionType;

    /**
     * Derived once from transactionType in the constructor. There is no setter.
     */
    private final boolean reverseAllowed;

    /**
     * The System Trace Audit Number for the transaction.
     */
    private String systemTraceAuditNumber = null;

    /**
     * The merchant assigned transaction reference.
     */
    private String merchantTransactionReference;

    /**
     * The amount for the transaction that should be printed as the total amount for the transaction.
     */
    private final ECLMoney total;

    /**
     * Where did the transaction originate from
     */
    private final ECLCardReaderTransactionOrigin origin;

    /**
     * Stays null until setBypassCreditSurcharge is called.
     */
    private String bypassCreditSurcharge;

    /**
     * Datatype object to encapsulate the in memory keyed manual card entry data
     */
    public static class ManualCardData
    {
        /**
         * These are copies taken in the constructor, so later changes to the caller's arrays do
         * not reach them.
         */
        private byte[] pan;
        private byte[] expirationDate;
        private byte[] cvv;

        /**
         * @param pan the PAN data
         * @param expirationDate the Expiration Date data
         * @param cvv the CVV data
         */
        private ManualCardData(byte[] pan, byte[] expirationDate, byte[] cvv)
        {
            // All three fields stay null unless both pan and expirationDate are given. cvv is
            // optional and is dropped when either of the others is null.
            if ((pan != null) &&
                (expirationDate != null))
            {
                this.pan = Arrays.copyOf(pan, pan.length);
                this.expirationDate = Arrays.copyOf(expirationDate, expirationDate.length);

                if (cvv != null)
                {
                    this.cvv = Arrays.copyOf(cvv, cvv.length);
                }
            }
        }

        /**
         * The getters hand out the held arrays themselves, so a caller sees zeroes once
         * clearSensitiveData has run.
         */
        public byte[] getPan()
        {
            return pan;
        }

        public byte[] getExpirationDate()
        {
            return expirationDate;
        }

        public byte[] getCvv()
        {
            return cvv;
        }

        /**
         * Overwrites in place instead of dropping the references, so every holder of these arrays
         * sees zeroes. Array lengths are kept.
         */
        void clearSensitiveData()
        {
            if (pan != null)
            {
                Arrays.fill(pan, (byte)0x00);
            }

            if (expirationDate != null)
            {
                Arrays.fill(expirationDate, (byte)0x00);
            }

            if (cvv != null)
            {
                Arrays.fill(cvv, (byte)0x00);
            }
        }
    }

    /**
     * Datatype object holding the manual card data
     */
    private ManualCardData manualCardData;

    /**
     * The id of the original authorization corresponding to the refund request
     */
    private String originalTransactionId;

    /**
     * Original transaction masked PAN
     */
    private String originalTransactionMaskedPan;

    /**
     * The card types allowed by this tender.
     */
    private EnumSet<ECLCardType> allowedCards = EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);

    /**
     * The card entry types allowed by this tender.
     */
    private EnumSet<ECLCardEntryType> cardEntryTypes = EnumSet.of(ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY, ECLCardEntryType.MOBILE);

    /**
     * The single entry type set for this transaction, separate from the allowed set
     * cardEntryTypes. Starts as UNSET.
     */
    private ECLCardEntryType cardEntryType = ECLCardEntryType.UNSET;

    /**
     * Starts as UNSET until setApplicationProviderRid is called.
     */
    private ECLEmvApplicationProviderRid applicationProviderRid = ECLEmvApplicationProviderRid.UNSET;

    /**
     * The mode of signature capture for the transaction.
     */
    private ECLSignatureOption signatureOption = ECLSignatureOption.DISABLED;

    /**
     * The expected input mode for anyone interacts with the keypad on the Card Reader
     */
    private ECLTerminalCardholderInputMode terminalCardholderInputMode = ECLTerminalCardholderInputMode.UNSET;

    /**
     * Bypass DCC for the transaction
     */
    private boolean bypassDcc;

    /**
     * DCC Decision selected by the user
     */
    private ECLDccDecision dccDecision;

    /**
     * The AVS zip code of the transaction
     */
    private String avsZipCode;

    /**
     * If cash back is supported by this tender, this value holds the cut-off limit for allowable cash back.
     */
    private ECLMoney cashbackLimit;

    /**
     * If cash back is supported by this tender.
     */
private boolean cashbackSupported;

    /**
     * The languages supported by this tender.
     */
    private ECLLanguageInformation transactionLanguage;

    /**
     * A tip or gratuity amount to be added to the transaction
     */
    private ECLMoney gratuity;
    
    /**
     * If set to true, it's mandatory to collect AVS data for manual key transactions.
     */
    private boolean requireAvsForManualKeyTransaction;

    /**
     * Indicates a signature is needed for this transaction.
     */
    private boolean nonEmvCreditSignatureRequired;

    /**
     * Indicates that DCC is supported
     */
    private boolean dccSupported;

    /**
     * Indicates that gratuity is supported
     */
    private boolean gratuitySupported;

    /**
     * Indicates that gratuity can be entered with a custom amount.
     */
    private boolean gratuityCustomAmountAllowed;

    /**
     * Indicates a pre-defined set of gratuity amounts allowed for transaction.
     */
    private final List<ECLGratuityQuickValue> gratuityQuickValues;

    /**
     * AID of the card used
     */
    private String originalTransactionAid;

    /**
     * This indicates the status of card presence, if known.
     */
    private ECLTriState cardPresent;

    /**
     * Invoice number of the transaction
     */
    private String invoiceNumber;

    /**
     * Sale or Pre-Auth
     */
    private ECLTenderType tenderType;

    private boolean skipAmountOnCardEntryPrompt;

    private ECLExtraChargeInfo extraChargeInfo;

    private ECLTimeZone timeZone;

    /**
     * Initializes a new instance of the ECLCardReaderTransactionDetails class.
     *
     * @param amount The amount for the transaction to print as the total.
     */
    public ECLCardReaderTransactionDetails(ECLTransactionType transactionType, ECLMoney amount, ECLCardReaderTransactionOrigin transactionOrigin)
    {
        // gratuityQuickValues is final, so this is its only list. setGratuityQuickValues refills
        // it rather than replacing it.
        gratuityQuickValues = new ArrayList<>();
        this.transactionType = transactionType;
        total = amount;
        bypassCreditSurcharge = null;
        // Derived from the type here and never recomputed.
        reverseAllowed = ECLTransactionType.isReverseAllowed(transactionType);
        origin = transactionOrigin;
    }

    public ManualCardData getManualCardData()
    {
        return manualCardData;
    }

    /**
     * Replaces any held ManualCardData. The previous arrays are not zeroed by this call.
     */
    public void setManualCardData(byte[] pan, byte[] expirationDate, byte[] cvv)
    {
        manualCardData = new ManualCardData(pan, expirationDate, cvv);
    }

    /**
     * Zeroes the arrays but keeps the object, so getManualCardData still returns it afterwards.
     * Does nothing when no card data was set.
     */
    public void clearManualCardData()
    {
        if (manualCardData != null)
        {
            manualCardData.clearSensitiveData();
        }
    }

    /**
     * Copies the arrays like setManualCardData but leaves this class's state untouched. The caller
     * owns the result.
     */
    public static ManualCardData createManualCardData(byte[] pan, byte[] expirationDate, byte[] cvv)
    {
        return new ManualCardData(pan, expirationDate, cvv);
    }

    public ECLCardReaderTransactionOrigin getOrigin()
    {
        return origin;
    }

    private ECLTerminalConfiguration serverTerminalConfiguration;

    /**
     *  Sets the terminal configuration that this transaction expects to run against.
     *
     * @param serverTerminalConfiguration terminal configuration that the server expects the integrated device to have or null.
     */
    public void setServerTerminalConfiguration(ECLTerminalConfiguration serverTerminalConfiguration)
    {
        this.serverTerminalConfiguration = serverTerminalConfiguration;
    }

    public ECLTerminalConfiguration getServerTerminalConfiguration()
    {
        return serverTerminalConfiguration;
    }

    public void setIsNonEmvCreditSignatureRequired(boolean signatureRequired)
    {
        nonEmvCreditSignatureRequired = signatureRequired;
    }

    public boolean isNonEmvCreditSignatureRequired()
    {
        return nonEmvCreditSignatureRequired;
    }

    public ECLSignatureOption getSignatureOption()
    {
        return signatureOption;
    }

    public void setSignatureOption(ECLSignatureOption signatureOption)
    {
        this.signatureOption = signatureOption;
    }

    /**
     * Adds the Card Entry Type for the tender.
     *
     * @param cardEntryType The Card Entry Type for the transaction.
     */
    public void addCardEntryType(ECLCardEntryType cardEntryType)
    {
        // Adds to the current set, which starts with five entry types. Adding a type already
        // present changes nothing.
        cardEntryTypes.add(cardEntryType);
    }

    /**
     * Sets the Card Entry Types for the tender.
     *
     * @param types The Card Entry Types for the transaction.
     */
    public void setCardEntryTypes(EnumSet<ECLCardEntryType> types)
    {
        // Stores a copy, so later changes to types do not reach this object. An empty EnumSet is
        // accepted, and null throws.
        cardEntryTypes = EnumSet.copyOf(types);
    }

    /**
     * Adds the Card Entry Types for the tender.
     *
     * @param types The Card Entry Types for the transaction.
     */
    public void addCardEntryTypes(EnumSet<ECLCardEntryType> types)
    {
        cardEntryTypes.addAll(types);
    }

    /**
     * Removes the Card Entry Type for the tender.
     *
     * @param cardEntryType The Card Entry Type for the transaction.
     */
    public void removeCardEntryType(ECLCardEntryType cardEntryType)
    {
        cardEntryTypes.remove(cardEntryType);
    }

    /**
     * Returns true if the the Card Entry Type is supported as a payment method for this tender.
     *
     * @param cardEntryType The Card Entry Type for the transaction to verify.
     * @return true if the Card Entry TYpe is allowed; otherwise, false.
     */
    public boolean doesSupportEntryMode(ECLCardEntryType cardEntryType)
    {
        return cardEntryTypes.contains(cardEntryType);
    }

    /**
     * Returns true is Card Entry Type is only supported as a payment method for this tender.
     *
     * @param cardEntryType The Card Entry Type for the transaction to verify
     * @return true if the Card Entry Type is the only allowed payment method; otherwise, false.
     */
    public boolean doesSupportEntryModeOnly(ECLCardEntryType cardEntryType)
    {
        // True only when the set holds exactly this one type. Always false after
        // clearCardEntryTypes.
        return doesSupportEntryMode(cardEntryType) && (cardEntryTypes.size() == 1);
    }

    /**
     * Returns the Card Entry Types for the tender.
     *
     * @return The card entry types allowed for the tender.
     */
    public EnumSet<ECLCardEntryType> getCardEntryTypes()
    {
		// Returns a copy, so changing it leaves this object's set unchanged.
		return EnumSet.copyOf(cardEntryTypes);
	}

	/**
	 * Returns the cardPresent value for the tender. Never modify the returned value!
	 * 
	 * @return The cardPresent for the tender.
	 */
	public ECLTriState getCardPresent()
	{
		// Null until setCardPresent is called.
		return cardPresent;
	}

    /**
     * The general transaction type of the tender.
     */
    public ECLTransactionType getType()
    {
        return transactionType;
    }

    /**
     * The total amount of the tender.
     */
    public ECLMoney getTotal()
    {
        return total;
    }

    /**
     * If DCC is supported by this tender.
     */
    public boolean isDccSupported()
    {
        return dccSupported;
    }

    /**
     * If cash back is supported by this tender.
     */
    public boolean isCashbackSupported()
    {
        return cashbackSupported;
    }

    /**
     * If gratuity is supported by this tender.
     */
    public boolean isGratuitySupported()
    {
        return gratuitySupported;
    }

    /**
     * If gratuity custom amount is supported by this tender.
     */
    public boolean isGratuityCustomAmountAllowed()
    {
        return gratuityCustomAmountAllowed;
    }

    /**
     * The pre-defined gratuity amounts offered for this tender.
     */
    public List<ECLGratuityQuickValue> getGratuityQuickValues()
    {
        // Returns the live list, so changes made by the caller change this object.
        return gratuityQuickValues;
    }

    /**
     * If cash back is supported by this tender, this value holds the cut-off limit for allowable cash back; otherwise null.
     */
    public ECLMoney getCashbackLimit()
    {
        return cashbackLimit;
    }

    public void setDccSupported(boolean supported)
    {
        dccSupported = supported;
    }

    /**
     * Sets the CardPresent value
     * 
     * @param cardPresent the value of CardPresent
     */
    public void setCardPresent(ECLTriState cardPresent)
    {
        this.cardPresent = cardPresent;
    }

    /**
     * Enables cash back with the given cut-off limit. A null or zero limit disables cash back.
     *
     * @param limit The cut-off limit for allowable cash back.
     */
    public void setCashbackSupported(ECLMoney limit)
    {
        if ((limit == null) || (limit.getAmount() == 0))
        {
            cashbackNotSupported();
        }
        else
        {
            cashbackSupported = true;
            cashbackLimit = limit;
        }
    }

    /**
     * Also drops the limit, so getCashbackLimit returns null afterwards.
     */
    public void cashbackNotSupported()
    {
        cashbackSupported = false;
        cashbackLimit = null;
    }

    /**
     * Sets whether gratuity is supported or not
     *
     * @param supported The supported value
     */
    public void setGratuitySupported(boolean supported)
    {
        gratuitySupported = supported;
    }

    /**
     * Sets whether gratuity custom amount value is supported or not
     *
     * @param supported The custom amount value supported value
     */
    public void setGratuityCustomAmountAllowed(boolean supported)
    {
        gratuityCustomAmountAllowed = supported;
    }

    /**
     * Sets quick amount list.
     *
     * @param quickValues The gratuity quick values.
     */
    public void setGratuityQuickValues(List<ECLGratuityQuickValue> quickValues)
    {
        // Keeps the same list instance. A null argument throws after the list has already been
        // emptied.
        this.gratuityQuickValues.clear();
        this.gratuityQuickValues.addAll(quickValues);
    }

    /**
     * The card types allowed by this tender.
     */
    public EnumSet<ECLCardType> getAllowedCards()
    {
        // Unlike getCardEntryTypes, this returns the live set. setAllowedPaymentTypes keeps the
        // caller's set as is, so the caller and this object share it.
        return allowedCards;
    }

    /**
     * Sets the card types allowed by this tender.
     */
    public void setAllowedPaymentTypes(EnumSet<ECLCardType> allowedCards)
    {
        this.allowedCards = allowedCards;
    }

    /**
     * AID of the card used
     */
    public String getOriginalTransactionAid()
    {
        return originalTransactionAid;
    }

    /**
     * AID of the card used
     */
    public void setOriginalTransactionAid(String originalTransactionAid)
    {
        this.originalTransactionAid = originalTransactionAid;
    }

    /**
     * Clears the card entry type list
     */
    public void clearCardEntryTypes()
    {
        // Installs a fresh empty set, so copies returned earlier by getCardEntryTypes are
        // unaffected. Afterwards doesSupportEntryMode is false for every type.
        this.cardEntryTypes = EnumSet.noneOf(ECLCardEntryType.class);
    }

    /**
     * Sets the expected input mode for anyone interacts with the keypad on the Card Reader
     */
    public void setTerminalCardholderInputMode(ECLTerminalCardholderInputMode terminalCardholderInputMode)
    {
        this.terminalCardholderInputMode = terminalCardholderInputMode;
    }

    /**
     * Returns the expected input mode for anyone interacts with the keypad on the Card Reader
     */
    public ECLTerminalCardholderInputMode getTerminalCardholderInputMode()
    {
        return this.terminalCardholderInputMode;
    }

    public ECLLanguageInformation getTransactionLanguage()
    {
        return transactionLanguage;
    }

    public void setTransactionLanguage(ECLLanguageInformation transactionLanguage)
    {
        this.transactionLanguage = transactionLanguage;
    }


    /**
     * Returns the current Systems Trace Audit Number for the transaction
     */
    public String getSystemTraceAuditNumber()
    {
        return systemTraceAuditNumber;
    }

    /**
     * Sets the System Trace Audit Number that should be used for this transaction.
     */
    public void setSystemTraceAuditNumber(String systemTraceAuditNumber)
    {
        this.systemTraceAuditNumber = systemTraceAuditNumber;
    }

    public void setCardEntryType(ECLCardEntryType cardEntryType)
    {
        this.cardEntryType = cardEntryType;
    }

    public ECLCardEntryType getCardEntryType()
    {
        return cardEntryType;
    }

    public void setApplicationProviderRid(ECLEmvApplicationProviderRid applicationProviderRid)
    {
        this.applicationProviderRid = applicationProviderRid;
    }

    public ECLEmvApplicationProviderRid getApplicationProviderRid()
    {
        return applicationProviderRid;
    }

    /**
     * If caller wants to supply additional charges to a transaction, they can do so on the extraChargeInfo object.
     *
     * @return the {@link ECLExtraChargeInfo}
     */
    public ECLExtraChargeInfo getExtraChargeInfo()
    {
        return extraChargeInfo;
    }

    /**
     * If caller wants to supply additional surcharge details to a transaction,
     * they can do so on the extraChargeInfo object.
     */
    public void setExtraChargeInfo(ECLExtraChargeInfo extraChargeInfo)
    {
        this.extraChargeInfo = extraChargeInfo;
    }

    /**
     * Will generate a new SystemTraceAuditNumber from the current time, different from the previously generated one. This does not guarantee that the number will be unique to the service that you send it to.
     *
     * @return the auto generated systemTraceAuditNumber
     */
    public String generateSystemTraceAuditNumber()
    {
        // Uses characters 5 to 10 of the millisecond count and drops the last two digits. The
        // value therefore changes only every 100 ms, and the loop can spin that long. Example:
        // 1234567890123 gives 678901.
        long number;
        do
        {
            // Take six digits of the current time; repeat until it differs from the last generated number.
            number = Long.valueOf(Long.toString(System.currentTimeMillis()).substring(5, 11));
        } while (lastTraceNumber == number);
        // lastTraceNumber is static, so the repeat check spans every instance, not just this one.
        lastTraceNumber = number;
        // Restores leading zeros lost by the numeric parse. For example, "004567" parses to 4567
        // and is stored as "004567". The range is 000000 to 999999.
        systemTraceAuditNumber = String.format("%06d", number);
        return systemTraceAuditNumber;
    }

    public String getBypassCreditSurcharge()
    {
        return bypassCreditSurcharge;
    }

    public void setBypassCreditSurcharge(String bypassCreditSurcharge)
    {
        this.bypassCreditSurcharge = bypassCreditSurcharge;
    }

    /**
     * @return value of bypassDcc
     */
    public boolean isBypassDcc()
    {
        return bypassDcc;
    }

    /**
     * Allows setting bypassDcc value
     */
    public void setBypassDcc(boolean bypassDcc)
    {
        this.bypassDcc = bypassDcc;
    }

    private ECCSensitiveDataInterface issuerEncryptedPinKsn;

    /**
     * Keeps the KSN of the PIN block the reader encrypted for the issuer with this transaction.
     */
    public void cacheIssuerEncryptedPinKsnSensitiveData(ECCSensitiveDataInterface issuerEncryptedPinKsn)
    {
        this.issuerEncryptedPinKsn = issuerEncryptedPinKsn;
    }

    /**
     * Returns the DCC decision selected by the user.
     *
     * @return DCC decision selected by the user
     */
    public ECLDccDecision getDccDecision()
    {
        return dccDecision;
    }

    /**
     * Set the DCC Decision selected by the user
     */
    public void setDccDecision(ECLDccDecision dccDecision)
    {
        this.dccDecision = dccDecision;
    }

    /**
     * Returns the zip code of the transaction.
     * @return zip code of the transaction
     */
    public String getAvsZipCode()
    {
        return this.avsZipCode;
    }

    /**
     * Set the zip code of the transaction
     */
    public void setAvsZipCode(String avsZipCode)
    {
        this.avsZipCode = avsZipCode;
    }

    public boolean isReverseAllowed()
    {
        return this.reverseAllowed;
    }

    /**
     * Sets the the merchant assigned transaction reference.
     * 
     * @param merchantTransactionReference  The merchant assigned transaction reference.
     */
    public void setMerchantTransactionReference( String merchantTransactionReference )
    {
        this.merchantTransactionReference = merchantTransactionReference;
    }
    
    /**
     * Returns the merchant assigned transaction reference.
     * 
     * @return The merchant assigned transaction reference.
     */
    public String getMerchantTransactionReference()
    {
        return this.merchantTransactionReference;
    }

    public void setTenderType(ECLTenderType tenderType)
    {
        this.tenderType = tenderType;
    }

    public ECLTenderType getTenderType()
    {
        return tenderType;
    }

    public void setGratuity(ECLMoney gratuity)
    {
        this.gratuity = gratuity;
    }

    public ECLMoney getGratuity()
    {
        return gratuity;
    }

    public void setOriginalTransactionId(String originalTransactionId)
    {
        this.originalTransactionId = originalTransactionId;
    }

    public String getOriginalTransactionId()
    {
        return originalTransactionId;
    }

    public void setOriginalTransactionMaskedPan(String originalTransactionMaskedPan)
    {
        this.originalTransactionMaskedPan = originalTransactionMaskedPan;
    }

    public String getOriginalTransactionMaskedPan()
    {
        return originalTransactionMaskedPan;
    }

    public boolean getSkipAmountOnCardEntryPrompt()
    {
        return skipAmountOnCardEntryPrompt;
    }

    public void setSkipAmountOnCardEntryPrompt(boolean skipAmountOnCardEntryPrompt)
    {
        this.skipAmountOnCardEntryPrompt = skipAmountOnCardEntryPrompt;
    }

    @SupportedSince(Version = "5.3.0")
    public void setTimeZone(ECLTimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    @SupportedSince(Version = "5.3.0")
    public ECLTimeZone getTimeZone()
    {
        return timeZone;
    }
    
    @SupportedSince(Version = "6.1.0")
    public boolean getRequireAvsForManualKeyTransaction()
    {
        return requireAvsForManualKeyTransaction;
    }
    
    @SupportedSince(Version = "6.1.0")
    public void setRequireAvsForManualKeyTransaction(boolean avsManualKeyRequired)
    {
       this.requireAvsForManualKeyTransaction = avsManualKeyRequired;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    public String getInvoiceNumber()
    {
        return invoiceNumber;
    }

    @CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
    public void setInvoiceNumber(String invoiceNumber)
    {
        this.invoiceNumber = invoiceNumber;
    }
}
