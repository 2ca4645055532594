/*
 * Holds the EMV result of a card transaction on top of the card outcome fields of its superclass.
 * Instances are built through the self-typed GenericBuilder. build() takes every field from the
 * builder, while buildBasedOn takes the base fields from an earlier outcome and only the EMV
 * fields from the builder. After construction an outcome can be reversed or updated.
 * reverseFinished, updateFinished or clearServiceFee then set the finished flag that completion
 * checks read through isFinished.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

import java.util.Date;

/**
 * Subclass of ECLCardTransactionOutcome that provides detail about the EMV response results of a transaction requested with an EMV card.
 *
 */
@SupportedSince(Version = "3.0.0")
public class ECLEmvCardTransactionOutcome extends ECLCardTransactionOutcome
{
    /**
     * Raw card type text; parseCardType turns it into cardType only when the superclass has not
     * already set one.
     */
    private String iccCardType;
    private String iccAid;
    private String iccTvr;
    private String iccTsi;
    private String iccFinalTsi;
    private String iccAc;
    private String iccArc;
    private String iccAtc;
    private String iccCsn;
    /**
     * Reset to UNKNOWN by reverse, whatever the builder supplied.
     */
    private ECLCardholderVerificationMethod iccCvmr;
    private String iccIssuerScriptResults;
    private String iccIssuerAuthorization;
    private String iccAppName;
    private ECCSensitiveDataInterface macValue;
    private String macAmount;
    private String systemTraceAuditNumber;
    private String retrievalReferenceNumber;
    private String debitProcessingCode;
    private String debitResponseCode;
    private ECCError reversalError;
    private ECCError updateTransactionError;
    /**
     * Set by reverse(result) or carried in from the builder; nothing in this class clears it.
     */
    private boolean reversed;
    /**
     * Becomes true through reverseFinished, updateFinished or clearServiceFee, or is copied in by
     * GenericBuilder.copy; isFinished also counts a completed store and forward.
     */
    private boolean finished;
    private String issuerApplicationData;
    private boolean emvContactFallback;
    protected String issuerScriptTemplateOne;
    protected String issuerScriptTemplateTwo;
    protected String emvKeyHostLastUpdatedTime;

    /**
     * self() returns this, so the inherited setters return Builder and chains keep the concrete
     * type.
     */
    public static final class Builder extends GenericBuilder<Builder> {
        @Override
        public ECLEmvCardTransactionOutcome build() {
            return new ECLEmvCardTransactionOutcome(this);
        }

        /**
         * The superclass constructor receives lastOutcome instead of this builder, so only the EMV
         * fields come from the builder; any EMV value left unset on the builder ends up null or
         * false.
         */
        public ECLEmvCardTransactionOutcome buildBasedOn(ECLCardTransactionOutcome lastOutcome) {
            return new ECLEmvCardTransactionOutcome(lastOutcome, this);
        }

        @Override
        public Builder self() {
            return this;
        }
    }

    /**
     * T is the concrete builder type; each setter returns self() so a subclass builder chains with
     * its own type. The builder holds one field for each EMV field of the outcome.
     */
    public abstract static class GenericBuilder<T extends GenericBuilder<T>> extends ECLCardTransactionOutcome.GenericBuilder<T> {
        protected String iccCardType;
        protected String iccAid;
        protected String iccTvr;
        protected String iccTsi;
        protected String iccFinalTsi;
        protected String iccAc;
        protected String iccArc;
        protected String iccAtc;
        protected String iccCsn;
        protected ECLCardholderVerificationMethod iccCvmr;
        protected String iccIssuerScriptResults;
        protected String iccIssuerAuthorization;
        protected String iccAppName;
        protected ECCSensitiveDataInterface macValue;
        protected String macAmount;
        protected String systemTraceAuditNumber;
        protected String retrievalReferenceNumber;
        protected String debitProcessingCode;
        protected String debitResponseCode;
        protected ECCError reversalError;
        protected ECCError updateTransactionError;
        protected boolean reversed;
        protected String issuerApplicationData;
        protected String issuerScriptTemplateOne;
        protected String issuerScriptTemplateTwo;
        protected String emvKeyHostLastUpdatedTime;
        protected boolean emvContactFallback;
        /**
         * Has no setter of its own; only copy fills it, so a fresh builder yields false.
         */
        protected boolean finished;

        public T iccCardType(String iccCardType) {
            this.iccCardType = iccCardType;
            return self();
        }

        public T iccAid(String iccAid) {
            this.iccAid = iccAid;
            return self();
        }

        public T iccTvr(String iccTvr) {
            this.iccTvr = iccTvr;
            return self();
        }

        public T iccTsi(String iccTsi) {
            this.iccTsi = iccTsi;
            return self();
        }

        public T iccFinalTsi(String iccFinalTsi) {
            this.iccFinalTsi = iccFinalTsi;
            return self();
        }

        public T iccAc(String iccAc) {
            this.iccAc = iccAc;
            return self();
        }

        public T iccArc(String iccArc) {
            this.iccArc = iccArc;
            return self();
        }

        public T iccAtc(String iccAtc) {
            this.iccAtc = iccAtc;
            return self();
        }

        public T iccCsn(String iccCsn) {
            this.iccCsn = iccCsn;
            return self();
        }

        public T iccCvmr(ECLCardholderVerificationMethod iccCvmr) {
            this.iccCvmr = iccCvmr;
            return self();
        }

        public T iccIssuerScriptResults(String iccIssuerScriptResults) {
            this.iccIssuerScriptResults = iccIssuerScriptResults;
            return self();
        }

        public T iccIssuerAuthorization(String iccIssuerAuthorization) {
            this.iccIssuerAuthorization = iccIssuerAuthorization;
            return self();
        }

        public T iccAppName(String iccAppName) {
            this.iccAppName = iccAppName;
            return self();
        }

        public T macValue(ECCSensitiveDataInterface macValue) {
            this.macValue = macValue;
            return self();
        }

        public T macAmount(String macAmount) {
            this.macAmount = macAmount;
            return self();
        }

        public T systemTraceAuditNumber(String systemTraceAuditNumber) {
            this.systemTraceAuditNumber = systemTraceAuditNumber;
            return self();
        }

        public T retrievalReferenceNumber(String retrievalReferenceNumber) {
            this.retrievalReferenceNumber = retrievalReferenceNumber;
            return self();
        }

        public T debitProcessingCode(String debitProcessingCode) {
            this.debitProcessingCode = debitProcessingCode;
            return self();
        }

        public T debitResponseCode(String debitResponseCode) {
            this.debitResponseCode = debitResponseCode;
            return self();
        }

        public T reversalError(ECCError reversalError) {
            this.reversalError = reversalError;
            return self();
        }

        public T updateTransactionError(ECCError updateTransactionError) {
            this.updateTransactionError = updateTransactionError;
            return self();
        }

        public T isReversed(boolean isReversed) {
            this.reversed = isReversed;
            return self();
        }

        public T issuerApplicationData(String issuerApplicationData) {
            this.issuerApplicationData = issuerApplicationData;
            return self();
        }

        public T issuerScriptTemplateOne(String issuerScriptTemplateOne) {
            this.issuerScriptTemplateOne = issuerScriptTemplateOne;
            return self();
        }

        public T issuerScriptTemplateTwo(String issuerScriptTemplateTwo) {
            this.issuerScriptTemplateTwo = issuerScriptTemplateTwo;
            return self();
        }

        public T emvKeyHostLastUpdatedTime(String emvKeyHostLastUpdatedTime) {
            this.emvKeyHostLastUpdatedTime = emvKeyHostLastUpdatedTime;
            return self();
        }

        public T isEmvContactFallback(boolean isEmvContactFallback) {
            this.emvContactFallback = isEmvContactFallback;
            return self();
        }

        /**
         * Copies the superclass fields through super.copy and then every EMV field of other,
         * including finished, so building from the result reproduces the state of other.
         */
        public T copy(ECLEmvCardTransactionOutcome other) {
            super.copy(other);
            this.iccCardType = other.iccCardType;
            this.iccAid = other.iccAid;
            this.iccTvr = other.iccTvr;
            this.iccTsi = other.iccTsi;
            this.iccFinalTsi = other.iccFinalTsi;
            this.iccAc = other.iccAc;
            this.iccAtc = other.iccAtc;
            this.iccCsn = other.iccCsn;
            this.iccCvmr = other.iccCvmr;
            this.iccIssuerScriptResults = other.iccIssuerScriptResults;
            this.iccIssuerAuthorization = other.iccIssuerAuthorization;
            this.iccAppName = other.iccAppName;
            this.macValue = other.macValue;
            this.macAmount = other.macAmount;
            this.systemTraceAuditNumber = other.systemTraceAuditNumber;
            this.retrievalReferenceNumber = other.retrievalReferenceNumber;
            this.debitProcessingCode = other.debitProcessingCode;
            this.debitResponseCode = other.debitResponseCode;
            this.reversalError = other.reversalError;
            this.updateTransactionError = other.updateTransactionError;
            this.reversed = other.reversed;
            this.issuerApplicationData = other.issuerApplicationData;
            this.iccArc = other.iccArc;
            this.issuerScriptTemplateOne = other.issuerScriptTemplateOne;
            this.issuerScriptTemplateTwo = other.issuerScriptTemplateTwo;
            this.emvKeyHostLastUpdatedTime = other.emvKeyHostLastUpdatedTime;
            this.emvContactFallback = other.emvContactFallback;
            this.finished = other.finished;
            return self();
        }

        @Override
        public abstract ECLEmvCardTransactionOutcome build();
    }

    /**
     * The superclass constructor runs first, so any cardType or keyUpdateNeeded it sets is already
     * visible to the checks in copyFromBuilder.
     */
    protected ECLEmvCardTransactionOutcome(final Builder builder) {
        super(builder);
        copyFromBuilder(builder);
    }

    protected ECLEmvCardTransactionOutcome(final ECLCardTransactionOutcome last, final Builder builder) {
        super(last);
        copyFromBuilder(builder);
    }

    /**
     * A fresh Builder is filled from other by copy and then built through the builder constructor.
     */
    protected ECLEmvCardTransactionOutcome(ECLEmvCardTransactionOutcome other)
    {
        this(new Builder().copy(other));
        // init card type from the ICC card type
        initCardType(other.iccCardType);
    }

    /**
     * Runs after the superclass constructor. initCardType comes before the assignments and fills
     * cardType only while it is still null.
     */
    private void copyFromBuilder(final Builder builder) {
        initCardType(builder.iccCardType);
        iccCardType = builder.iccCardType;
        iccAid = builder.iccAid;
        iccTvr = builder.iccTvr;
        iccTsi = builder.iccTsi;
        iccFinalTsi = builder.iccFinalTsi;
        iccAc = builder.iccAc;
        iccAtc = builder.iccAtc;
        iccCsn = builder.iccCsn;
        iccCvmr = builder.iccCvmr;
        iccIssuerScriptResults = builder.iccIssuerScriptResults;
        iccIssuerAuthorization = builder.iccIssuerAuthorization;
        iccAppName = builder.iccAppName;
        macValue = builder.macValue;
        macAmount = builder.macAmount;
        systemTraceAuditNumber = builder.systemTraceAuditNumber;
        retrievalReferenceNumber = builder.retrievalReferenceNumber;
        debitProcessingCode = builder.debitProcessingCode;
        debitResponseCode = builder.debitResponseCode;
        reversalError = builder.reversalError;
        updateTransactionError = builder.updateTransactionError;
        reversed = builder.reversed;
        issuerApplicationData = builder.issuerApplicationData;
        iccArc = builder.iccArc;
        // The flag can go from false to true here but never from true to false: if it is already
        // true and the builder says false, it stays true.
        if (!keyUpdateNeeded) {
            // keep the previous setting if already set
            keyUpdateNeeded = builder.keyUpdateNeeded;
        }
        issuerScriptTemplateOne = builder.issuerScriptTemplateOne;
        issuerScriptTemplateTwo = builder.issuerScriptTemplateTwo;
        emvKeyHostLastUpdatedTime = builder.emvKeyHostLastUpdatedTime;
        emvContactFallback = builder.emvContactFallback;
        finished = builder.finished;
    }

    /**
     * Leaves a card type that is already set alone. Otherwise it parses the text, and parsing
     * never yields null, so cardType is non-null after this call.
     */
    private void initCardType(String iccCardType) {
        if (cardType == null) {
            cardType = parseCardType(iccCardType);
        }
    }

    /**
     * Matching ignores case: "credit" or "CreditCard" give CREDIT, and "DEBIT" or "debitcard" give
     * DEBIT. null and any other text, such as "Prepaid", give UNKNOWN.
     */
    private static ECLCardType parseCardType(String iccCardType) {
        if (iccCardType != null) {
            if (iccCardType.equalsIgnoreCase("CREDITCARD") || iccCardType.equalsIgnoreCase("CREDIT")) {
                return ECLCardType.CREDIT;
            } else if (iccCardType.equalsIgnoreCase("DEBITCARD") || iccCardType.equalsIgnoreCase("DEBIT")) {
                return ECLCardType.DEBIT;
            }
        }

        return ECLCardType.UNKNOWN;
    }

    /**
     * Starts an uncommitted outcome with UNKNOWN response code, entry type, card type and debit
     * account type, no key update and no fallback; the caller supplies the authorization result,
     * date and initial TSI.
     */
    public ECLEmvCardTransactionOutcome(ECLTransactionAuthorizationResult result, Date date, String tsi)
    {
        this(new Builder().authorizationResult(result)
                .state(ECLTransactionState.UNCOMMITTED)
                .iccTsi(tsi)
                .responseCode(ECLResponseCode.UNKNOWN)
                .date(date)
                .keyUpdateNeeded(false)
                .isFallback(false)
                .cardEntryType(ECLCardEntryType.UNKNOWN)
                .cardType(ECLCardType.UNKNOWN)
                .debitAccountType(ECLAccountType.UNKNOWN));
    }

    /**
     * The transaction counts as complete only once this outcome is finished, not merely once a
     * result exists.
     */
    @Override
    public boolean isCompleteDuringCheckOfTransactionCompletion() {
        return isFinished();
    }

    /**
     * Double dispatch: the outcome picks the reader's EMV callback and passes itself to it.
     */
    @Override
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface cardReaderTransaction, ECLCardReaderInterface cardReader) {
        cardReader.receivedEmvOutcomeForTransaction(cardReaderTransaction, this);
    }

    /**
     * Reverses with DECLINED as the resulting authorization result.
     */
    public void reverse() {
        reverse(ECLTransactionAuthorizationResult.DECLINED);
    }

    /**
     * voidOutcome in the superclass applies the result first; then the CVM result is reset to
     * UNKNOWN and reversed is set. finished stays unchanged until reverseFinished is called.
     */
    public void reverse(ECLTransactionAuthorizationResult result) {
        voidOutcome(result);
        iccCvmr = ECLCardholderVerificationMethod.UNKNOWN;
        reversed = true;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * iccIssuerScriptResults - The final issuer script results
     */
    public String getIccIssuerScriptResults() {
        return iccIssuerScriptResults;
    }

    /**
     * Can be replaced after building; updateFinished clears this value to null.
     */
    public void setIccIssuerScriptResults(String iccIssuerScriptResults) {
        this.iccIssuerScriptResults = iccIssuerScriptResults;
    }

    public String getIccFinalTsi() {
        return iccFinalTsi;
    }

    /**
     * The value set here is what updateFinished copies into iccTsi when it is non-empty.
     */
    public void setIccFinalTsi(String iccFinalTsi) {
        this.iccFinalTsi = iccFinalTsi;
    }

    public String getIccCardType() {
        return iccCardType;
    }

    public String getIccAid() {
        return iccAid;
    }

    public String getIccTvr() {
        return iccTvr;
    }

    public String getIccTsi() {
        return iccTsi;
    }

    public String getIccIssuerAuthorization() {
        return iccIssuerAuthorization;
    }

    public String getIccAc() {
        return iccAc;
    }

    public String getIccArc() {
        return iccArc;
    }

    public String getIccAtc() {
        return iccAtc;
    }

    public String getIccCsn() {
        return iccCsn;
    }

    public ECCSensitiveDataInterface getMacValue()
    {
        return macValue;
    }

    public String getMacAmount()
    {
        return macAmount;
    }

    public String getSystemTraceAuditNumber()
    {
        return systemTraceAuditNumber;
    }

    public String getRetrievalReferenceNumber()
    {
        return retrievalReferenceNumber;
    }

    public String getDebitProcessingCode()
    {
        return debitProcessingCode;
    }

    public String getDebitResponseCode()
    {
        return debitResponseCode;
    }

    /**
     * Kept apart from the reversed flag: setting an error marks the outcome neither reversed nor
     * finished.
     */
    public ECCError getReversalError()
    {
        return reversalError;
    }

    public void setReversalError(ECCError reversalError)
    {
        this.reversalError = reversalError;
    }

    public String getIccAppName()
    {
        return iccAppName;
    }

    public ECCError getUpdateTransactionError() {
        return updateTransactionError;
    }

    /**
     * Can be set after building and does not change finished.
     */
    public void setUpdateTransactionError(ECCError updateTransactionError) {
        this.updateTransactionError = updateTransactionError;
    }

    /**
     * Only approved outcomes need a follow-up update; updateFinished marks that step done.
     */
    @Override
    public boolean isUpdateRequired() {
        return isApproved();
    }

    public void reverseFinished() {
        finished = true;
    }

    /**
     * The final TSI replaces the initial one only when it is non-empty. With iccTsi "A" and
     * iccFinalTsi "B", the TSI becomes "B"; a null or empty final TSI keeps "A". Issuer script
     * results are then cleared and the outcome is marked finished.
     */
    public void updateFinished() {
        if (iccFinalTsi != null && !iccFinalTsi.isEmpty()) {
            iccTsi = iccFinalTsi;
        }
        iccIssuerScriptResults = null;
        finished = true;
    }

    /**
     * True once any finishing step has run or the inherited store and forward flag is set.
     */
    public boolean isFinished() {
        return finished || storeAndForwardComplete;
    }

    /**
     * Package-private; it marks the outcome finished and changes no other field.
     */
    void clearServiceFee() {
        finished = true;
    }

    /**
     * name() is called on the authorization result, so that result must be non-null here; a null
     * issuer response or TSI just prints as "null".
     */
    public String simpleDescription()
    {
        return String.format("result: %s, issuer response: %s, tsi: %s",
                getAuthorizationResult().name(), getIssuerResponse(), iccTsi);
    }

    /**
     * A fallback to EMV contact gives ICC_FALLBACK_TO_EMV_CONTACT; otherwise the result is
     * ICC_MODE.
     */
    @Override
    public ECLTransactionMode getIccMode() {
        return emvContactFallback ? ECLTransactionMode.ICC_FALLBACK_TO_EMV_CONTACT : ECLTransactionMode.ICC_MODE;
    }

    /**
     * UNKNOWN after any reversal.
     */
    public ECLCardholderVerificationMethod getIccCvmr() {
        return iccCvmr;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    /**
     * Writes the inherited field on a built outcome in place and returns this, as the setters
     * below also do, so calls can be chained.
     */
    public ECLEmvCardTransactionOutcome setDebitAccountType(ECLAccountType debitAccountType) {
        this.debitAccountType = debitAccountType;
        return this;
    }

    public ECLEmvCardTransactionOutcome setApplicationName(String iccAppName)
    {
        this.iccAppName = iccAppName;
        return this;
    }

    public ECLEmvCardTransactionOutcome setApplicationAid(String iccAid)
    {
        this.iccAid = iccAid;
        return this;
    }

    /**
     * Stores the given value in the inherited maskPan field.
     */
    public ECLEmvCardTransactionOutcome setApplicationPan(String maskPan)
    {
        this.maskPan = maskPan;
        return this;
    }

    /**
     * Issuer script templates come only from the builder; no setter changes them after building.
     */
    public String getIssuerScriptTemplateOne()
    {
        return issuerScriptTemplateOne;
    }

    public String getIssuerScriptTemplateTwo()
    {
        return issuerScriptTemplateTwo;
    }

    /**
     * Comes only from the builder or a copied outcome; no setter changes it after building.
     */
    public String getEmvKeyHostLastUpdatedTime()
    {
        return emvKeyHostLastUpdatedTime;
    }
}
