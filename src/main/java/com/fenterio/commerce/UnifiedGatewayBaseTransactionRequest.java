/*
 * Turns a card transaction into a JSON request body for a unified gateway, then reads the
 * gateway's JSON reply back into a typed response and a commerce outcome. The constructor reads
 * the HSM card id, surcharge advice and lane number from the Transaction. Subclasses fill card and
 * deviceInteraction through the createCardObject… and create…DeviceInteractionObject helpers
 * before getContent serializes the non-null fields. parseResponse deserializes the reply into
 * transactionResponseClassType and then calls the subclass's generateOutcome, which can combine
 * the three generateECl…Outcome builders. Each of those builders reads transactionResponse, so
 * they only work after a successful parse. notifyListener reports the resulting
 * transactionOutcome, or a bad-response error when it is null.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPanToken;
import com.fenterio.commerce.datatype.ECLPanTokenProviderType;
import com.fenterio.commerce.datatype.ECLPanTokenType;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Null fields are left out of the JSON. Optional parts such as card, orderReference,
 * pointOfInteraction or hsmCard only appear once something has assigned them.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
abstract class UnifiedGatewayBaseTransactionRequest
        <DeviceInteraction extends UnifiedGatewayRequestData, TransactionResponse extends PaymentTransaction<DeviceInteraction>, TransactionOutcome extends ECLTransactionOutcome>
        extends HostTransactionRequest {
    /**
     * Passed with CONTENT_TYPE to the HostTransactionRequest constructor; its unit is set by that
     * class.
     */
    private static final int VMM_TIMEOUT = 50;
    private static final String CONTENT_TYPE = "application/json";

    @JsonProperty("type")
    protected final UnifiedGatewayEnumTransactionType type;
    /**
     * Taken from the UG_HSM_CARD_ID custom attribute. When it is non-blank and the transaction has
     * extra charge info, the card helpers below do not attach encrypted track data.
     */
    @JsonProperty("hsmCard")
    protected final String hsmCard;
    @JsonProperty("account")
    protected final String account;
    /**
     * Kept as the token object rather than its data string, unlike account, and written and read
     * through the sensitive-data serializer pair.
     */
    @JsonProperty("terminal")
    @JsonSerialize(using = ECCSensitiveDataInterfaceSerializer.class)
    @JsonDeserialize(using = ECCSensitiveDataInterfaceDeserializer.class)
    protected final ECCSensitiveDataInterface terminal;
    @JsonProperty("card")
    protected PaymentCardInfo card;
    @JsonProperty("orderReference")
    protected String orderReference;
    /**
     * Taken from the UG_SURCHARGE_ADVICE_ID custom attribute; null when the transaction, its extra
     * charge info or its custom attributes are missing.
     */
    @JsonProperty("surchargeAdvice")
    protected final String surchargeAdvice;
    @JsonProperty("source")
    protected String source;
    @JsonProperty("processorDirective")
    protected UnifiedGatewayEnumProcessorDirective processorDirective;
    @JsonProperty("deviceInteraction")
    protected DeviceInteraction deviceInteraction;
    @JsonProperty("shopperInteraction")
    protected UnifiedGatewayEnumShopperInteraction shopperInteraction;
    @JsonProperty("pointOfInteraction")
    protected LaneNumberInfo pointOfInteraction;
    /**
     * Not serialized. It is meant to be set by generateOutcome, and notifyListener reads it to
     * choose between failure and completion.
     */
    @JsonIgnore
    protected TransactionOutcome transactionOutcome;

    /**
     * The concrete response class Jackson uses in parseResponse, so each subclass receives its own
     * PaymentTransaction subtype.
     */
    @JsonIgnore
    protected final Class<TransactionResponse> transactionResponseClassType;
    /**
     * Null until parseResponse reads a reply. The outcome builders dereference it without
     * checking.
     */
    @JsonIgnore
    protected TransactionResponse transactionResponse;
    public UnifiedGatewayEnumTransactionType getType() {
        return type;
    }

    /**
     * Not final so setLogger can swap it. Several methods call it without a null check, so it must
     * be non-null before getContent, parseResponse or the outcome builders run.
     */
    @JsonIgnore
    protected CommerceLogger logger;

    /**
     * Each lookup is null-guarded, so any of transaction, accountToken or terminalToken may be
     * null. The matching fields then stay null and are dropped from the JSON.
     */
    public UnifiedGatewayBaseTransactionRequest(ECCSensitiveDataInterface accountToken, ECCSensitiveDataInterface terminalToken,
                                                  UnifiedGatewayEnumTransactionType type, Transaction transaction, Class<TransactionResponse> transactionResponseClassType,
                                                  CommerceLogger logger) {
        super(VMM_TIMEOUT, CONTENT_TYPE);
        this.type = type;
        this.transactionResponseClassType = transactionResponseClassType;
        this.logger = logger;
        ECLExtraChargeInfo extraChargeInfo = null;
        Map<ECLCommerceAttributeName, String> customAttributes = null;
        // The lookups chain: no transaction means no extra charge info, which means no custom
        // attributes, so hsmCard and surchargeAdvice both end up null.
        if (transaction != null) {
            extraChargeInfo = transaction.getExtraChargeInfo();
        }
        if (extraChargeInfo != null) {
            customAttributes = extraChargeInfo.getCustomAttributes();
        }
        this.hsmCard = customAttributes != null ? customAttributes.get(ECLCommerceAttributeName.UG_HSM_CARD_ID) : null;
        // Only the token's data string is stored for account, while terminal below keeps the whole
        // token.
        this.account = accountToken != null ? accountToken.getData() : null;
        this.terminal = terminalToken;
        this.surchargeAdvice = customAttributes != null ? customAttributes.get(ECLCommerceAttributeName.UG_SURCHARGE_ADVICE_ID) : null;

        // The lane number is trimmed, so "  7 " is sent as "7". A null or empty value (as
        // ECLStringUtil judges it with the flag set) leaves pointOfInteraction null, and it is
        // omitted from the body.
        if (transaction != null) {
            String laneNumber = transaction.getTransactionLaneNumber();
            if (!ECLStringUtil.isNullOrEmpty(laneNumber, true)) {
                this.pointOfInteraction = new LaneNumberInfo().withLaneNumber(laneNumber.trim());
            }
        }
    }

    @Override
    @JsonIgnore
    public byte[] getContent() {
        try {
            String jsonContent = ObjectMapperUtil.DEFAULT_OBJECT_MAPPER.writeValueAsString(this);
            if (jsonContent != null) {
                return jsonContent.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            logger.error("failed to persist to Json string");
        }
        return null;
    }

    /**
     * Returns null before parseResponse runs or when deserialization fails.
     */
    TransactionResponse getTransactionResponse() {
        return transactionResponse;
    }

    /**
     * Any Throwable is reported through failed with ECLTransactionResponseBad, whether it comes
     * from reading the stream or from generateOutcome. If generateOutcome throws,
     * transactionResponse is already set while transactionOutcome may not be.
     */
    @Override
    public void parseResponse(InputStream stream) {
        try {
            transactionResponse = ObjectMapperUtil.DEFAULT_OBJECT_MAPPER.readValue(stream, transactionResponseClassType);
            generateOutcome();
        } catch (Throwable t) {
            failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
        }
    }

    /**
     * Runs right after the response is deserialized. If transactionOutcome is still null
     * afterwards, notifyListener reports ECLTransactionResponseBad.
     */
    protected abstract void generateOutcome();

    /**
     * Adds EMV chip details from the response's device interaction to an existing card outcome.
     * Returns null when cardTransactionOutcome is null, so it must run after
     * generateEClCardTransactionOutcome.
     */
    protected ECLEmvCardTransactionOutcome generateEClEmvCardTransactionOutcome(
            ECLCardTransactionOutcome cardTransactionOutcome, EmvRequestData emvDeviceInteraction, ECLEmvCardData emvCardData) {

        // With no EMV data in the reply, every chip field is null except these: card type falls
        // back to "UNKNOWN", CVM result to UNKNOWN, and the key-update flag to false.
        EmvCardData emvCardDataResponse = emvDeviceInteraction != null ? emvDeviceInteraction.getEmvData() : null;
        ConfigUpdateStatus keysUpdateStatus = emvCardDataResponse != null ? emvCardDataResponse.getKeys() : null;
        if (cardTransactionOutcome != null) {
            // The ARC comes from tag 8A when that tag is non-blank. Otherwise it falls back to the
            // transaction-level issuer response code, so an empty 8A never hides the host's code.
            return new ECLEmvCardTransactionOutcome.Builder()
                    .iccCardType(cardTransactionOutcome.getCardType() != null ? cardTransactionOutcome.getCardType().toString() : "UNKNOWN")
                    .iccCvmr(emvCardDataResponse != null ? EmvUtil.convertCvmr(emvCardDataResponse.getCardholderVerificationMethodResultsTag9F34()) : ECLCardholderVerificationMethod.UNKNOWN)
                    .iccAid(emvCardDataResponse != null ? emvCardDataResponse.getDedicatedFileNameTag84() : null)
                    .iccTvr(emvCardDataResponse != null ? emvCardDataResponse.getTerminalVerificationResultsTag95() : null)
                    .iccTsi(emvCardDataResponse != null ? emvCardDataResponse.getTransactionStatusInformationTag9B() : null)
                    .iccAppName(emvCardDataResponse != null ? emvCardDataResponse.getApplicationName() : null)
                    .iccIssuerAuthorization(emvCardDataResponse != null ? emvCardDataResponse.getIssuerAuthenticationDataTag91() : null)
                    .iccArc(emvCardDataResponse != null && !ECLStringUtil.isNullOrEmpty(emvCardDataResponse.getAuthorizationResponseCodeTag8A(), true)
                            ? emvCardDataResponse.getAuthorizationResponseCodeTag8A() : this.transactionResponse.getIssuerResponseCode())
                    .iccAtc(emvCardDataResponse != null ? emvCardDataResponse.getApplicationTransactionCounterTag9F36() : null)
                    .iccCsn(emvCardDataResponse != null ? emvCardDataResponse.getApplicationPanSequenceNumberTag5F34() : null)
                    .issuerApplicationData(emvCardDataResponse != null ? emvCardDataResponse.getIssuerApplicationDataTag9F10() : null)
                    .iccAc(emvCardDataResponse != null ? emvCardDataResponse.getApplicationCryptogramTag9F26() : null)
                    .keyUpdateNeeded(keysUpdateStatus != null && keysUpdateStatus.isUpdateNeeded())
                    .issuerScriptTemplateOne(emvCardDataResponse != null ? emvCardDataResponse.getIssuerScriptTemplateOneTag71() : null)
                    .issuerScriptTemplateTwo(emvCardDataResponse != null ? emvCardDataResponse.getIssuerScriptTemplateTwoTag72() : null)
                    .emvKeyHostLastUpdatedTime(keysUpdateStatus != null ? keysUpdateStatus.getHostLastUpdatedAt() : null)
                    .isEmvContactFallback(emvCardData != null && emvCardData.isEmvContactFallback())
                    .buildBasedOn(cardTransactionOutcome);
        }
        return null;
    }

    /**
     * Builds the generic outcome first and then adds the card-level fields to it. The response
     * code is derived from the already adjusted authorization result: APPROVED gives "AA",
     * PARTIALLY_APPROVED gives "AP", and every other result gives "ND".
     */
    protected ECLCardTransactionOutcome generateEClCardTransactionOutcome(MoneyAmount amount) {
        ECLTransactionOutcome transactionOutcome = generateEClTransactionOutcome();
        CardDetails card = this.transactionResponse.getCard();
        ResponsePanToken responsePanToken = card != null ? card.getPanToken() : null;
        ECLPanToken panToken = null;
        if (responsePanToken != null) {
            // A failure to build the PAN token is only logged. The outcome is still built, with a
            // null panToken.
            try {
                panToken = new ECLPanToken.Builder()
                        .token(responsePanToken.getToken())
                        .provider(ECLPanTokenProviderType.FENTERIO_C2_V1)
                        .type(ECLPanTokenType.PAN)
                        .build();
            } catch (ECLCommerceException e) {
                logger.error("Error creating pan token from response token: {} ", e.getMessage());
            }
        }

        // Taken from the response, not from this request, so entry type and fallback reflect what
        // the gateway recorded.
        UnifiedGatewayRequestData unifiedGatewayTransactionDeviceInteractionObject = transactionResponse.getDeviceInteraction();
        ECLResponseCode responseCode = null;
        // When a balance is due, generateEClTransactionOutcome turns APPROVED into
        // PARTIALLY_APPROVED, so that case lands on "AP" here.
        switch (transactionOutcome.getAuthorizationResult()) {
            case APPROVED:
                responseCode = new ECLResponseCode("AA");
                break;
            case PARTIALLY_APPROVED:
                responseCode = new ECLResponseCode("AP");
                break;
            default:
                responseCode = new ECLResponseCode("ND");
                break;
        }

        // The lane number is also read back from the response rather than from pointOfInteraction.
        LaneNumberInfo laneNumberInfo = this.transactionResponse.getPointOfInteraction();
        // Missing card data falls back to ECLCardTenderScheme.UNKNOWN and ECLCardEntryType.UNSET,
        // and the language is fixed to "EN". isFallback is true only when the recorded POS entry
        // mode is EMV_CHIP_MSR_FALLBACK.
        ECLCardTransactionOutcome.Builder builder = new ECLCardTransactionOutcome.Builder()
                .state(GatewayConverters.getTransactionState(this.transactionResponse))
                .issuerResponse(this.transactionResponse.getIssuerResponseCode())
                .responseCode(responseCode)
                .authCode(this.transactionResponse.getAuthorizationCode())
                .maskPan(card != null ? card.getMaskedNumber() : null)
                .cardScheme(card != null && card.getScheme() != null ? card.getScheme().getCommerceCardTenderScheme() : ECLCardTenderScheme.UNKNOWN)
                .cardHoldersFirstName(GatewayConverters.getHolderFirstName(card))
                .cardHoldersLastName(GatewayConverters.getHolderLastName(card))
                .cardExpirationDate(GatewayConverters.getExpirationDate(card))
                .panToken(panToken)
                .cardEntryType(unifiedGatewayTransactionDeviceInteractionObject != null
                        && unifiedGatewayTransactionDeviceInteractionObject.getAccountEntryMode() != null
                        ? unifiedGatewayTransactionDeviceInteractionObject.getAccountEntryMode().getCommerceCardEntryType()
                        : ECLCardEntryType.UNSET)
                .balanceDue(constructBalanceDueFromTransactionResponse())
                .amountRequested(amount != null ? amount.getCommerceMoney() : null)
                .transactionLaneNumber(laneNumberInfo != null ? laneNumberInfo.getLaneNumber() : null)
                .transactionLanguage("EN")
                .isFallback(unifiedGatewayTransactionDeviceInteractionObject != null
                        && unifiedGatewayTransactionDeviceInteractionObject.getAccountEntryMode() != null
                        && unifiedGatewayTransactionDeviceInteractionObject.getAccountEntryMode().getCommercePosEntryMode() == ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK);
        // cardType is set only when the response carries a payment method qualifier; otherwise the
        // builder keeps its default.
        UnifiedGatewayEnumPaymentMethodQualifier paymentMethodQualifier = this.transactionResponse.getPaymentMethodQualifier();
        if (paymentMethodQualifier != null) {
            builder.cardType(paymentMethodQualifier.getCommerceCardType());
        }
        return builder.buildBasedOn(transactionOutcome);
    }

    /**
     * Maps the reply into the base outcome, with authorization mode ISSUER, tender type CARD, and
     * SALE when the reply has no type. The authorization result is then adjusted in two steps,
     * described below.
     */
    protected ECLTransactionOutcome generateEClTransactionOutcome() {
        ECLTransactionOutcome.GenericBuilder builder = (ECLTransactionOutcome.GenericBuilder) new ECLTransactionOutcome.Builder()
                .error(null)
                .authorizationMode(ECLTransactionAuthorizationMode.ISSUER)
                .identifier(this.transactionResponse.getId())
                .merchantTransactionReference(this.transactionResponse.getCustomReference())
                .date(GatewayConverters.parseIsoDateLocal(this.transactionResponse.getCreatedAt()))
                .tenderType(ECLTenderType.CARD)
                .invoiceNumber(this.transactionResponse.getOrderReference())
                .amountAuthorized(this.transactionResponse.getTotal() != null ? this.transactionResponse.getTotal().getCommerceMoney() : null)
                .transactionType(this.transactionResponse.getType() != null
                        ? this.transactionResponse.getType().getCommerceTransactionType() : ECLTransactionType.SALE);
        // Starts from the gateway's authorization state, or UNKNOWN when that state is absent.
        ECLTransactionAuthorizationResult authorizationResult = this.transactionResponse.getTransactionAuthorizationState() != null
                ? this.transactionResponse.getTransactionAuthorizationState().getCommerceTransactionAuthorizationResult()
                : ECLTransactionAuthorizationResult.UNKNOWN;
        // In this class the balance-due hook returns null, so APPROVED only becomes
        // PARTIALLY_APPROVED in a subclass that overrides
        // constructBalanceDueFromTransactionResponse.
        if (authorizationResult == ECLTransactionAuthorizationResult.APPROVED && constructBalanceDueFromTransactionResponse() != null) {
            authorizationResult = ECLTransactionAuthorizationResult.PARTIALLY_APPROVED;
        }
        // The surcharge total is passed both as minor units and as money. The unadjusted total
        // becomes the base amount, and each is set only when present.
        Surcharge surcharge = this.transactionResponse.getSurcharge();
        if (surcharge != null) {
            MoneyAmount surchargeTotal = surcharge.getSurchargeTotal();
            if (surchargeTotal != null) {
                builder.surchargeAmount(surchargeTotal.getAmountInMinorUnit(), surchargeTotal.getCommerceMoney());
            }
            MoneyAmount surchargeUnAdjustedTotal = surcharge.getUnadjustedTotal();
            if (surchargeUnAdjustedTotal != null) {
                builder.baseAmount(surchargeUnAdjustedTotal.getCommerceMoney());
            }
        }

        // Failures are scanned in order and each coded one is logged until the first PIN-related
        // code, which overrides any earlier result, even APPROVED. For example, [X,
        // CANNOT_VERIFY_PIN, PIN_ENTRY_LIMIT] logs X and CANNOT_VERIFY_PIN and gives
        // INCORRECT_PIN; the limit entry is never reached.
        UnifiedGatewayFailureObject[] failures = this.transactionResponse.getFailures();
        if (failures != null && failures.length > 0) {
            for (UnifiedGatewayFailureObject failure : failures) {
                if (failure != null && failure.getCode() != null) {
                    logger.info("requestDone: failure from server: " + failure.getCode());
                    if (failure.getCode() == UnifiedGatewayEnumErrorCode.INVALID_PIN
                            || failure.getCode() == UnifiedGatewayEnumErrorCode.CANNOT_VERIFY_PIN) {
                        authorizationResult = ECLTransactionAuthorizationResult.INCORRECT_PIN;
                        break;
                    } else if (failure.getCode() == UnifiedGatewayEnumErrorCode.PIN_ENTRY_LIMIT) {
                        authorizationResult = ECLTransactionAuthorizationResult.PIN_ENTRY_LIMIT_EXCEEDED;
                        break;
                    }
                }
            }
        }
        builder.authorizationResult(authorizationResult);
        return builder.build();
    }

    public TransactionOutcome getTransactionOutcome() {
        return transactionOutcome;
    }

    /**
     * Returns false here; a subclass can override this package-private hook.
     */
    boolean shouldHandleEmptyOrNullTransactionResponse() {
        return false;
    }

    /**
     * Empty hook that a subclass can override.
     */
    void uponRequestDone() {
    }

    /**
     * Null means no balance due. Any non-null value marks an APPROVED result as PARTIALLY_APPROVED
     * and fills balanceDue in the card outcome.
     */
    protected ECLMoney constructBalanceDueFromTransactionResponse() {
        return null;
    }

    /**
     * With a null listener only the debug lines are logged. Otherwise a null outcome gives
     * transactionDidFail with a single ECLTransactionResponseBad error, and a non-null one gives
     * transactionDidComplete.
     */
    void notifyListener(ECLTransactionProcessingListener listener,
                        ECLTransactionInterface transactionInterface, ECLTenderInterface tenderInterface) {
        logger.debug("processTransactionResponse");
        if (this.transactionOutcome == null) {
            logger.debug("processTransactionResponse: could not generate Commerce transaction outcome");
            if (listener != null) {
                listener.transactionDidFail(transactionInterface, tenderInterface,
                        Collections.singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad)));
            }
        } else {
            logger.debug("processTransactionResponse: generated Commerce transaction outcome");
            if (listener != null) {
                listener.transactionDidComplete(transactionInterface, tenderInterface, this.transactionOutcome);
            }
        }
    }

    void setLogger(CommerceLogger logger) {
        this.logger = logger;
    }

    /**
     * cardTender must be non-null. card is replaced only when at least one encrypted part is
     * built; otherwise any earlier card value stays as it was.
     */
    protected void createCardObjectFromEmvData(Transaction transaction, CardTender cardTender) {
        EncryptedTrackData cardEncryptedTrackData = null;
        EncryptedTrackData pinEncryptedTrackData = null;
        ECLEmvCardData emvCardData = cardTender.getEmvCardData();
        if (emvCardData != null) {
            Map<String, String> tlvDataMap = emvCardData.getTlvDataAsMap();
            // Encrypted card data needs a non-null transaction and either a blank hsmCard or no
            // extra charge info. Its payload is the TLV value under key "D0" with the card data's
            // KSN.
            if (transaction != null
                    && (ECLStringUtil.isNullOrEmpty(this.hsmCard, true) || transaction.getExtraChargeInfo() == null)) {
                cardEncryptedTrackData = new EncryptedTrackData()
                        .setDeviceFormat(UnifiedGatewayEnumDeviceFormat.getDeviceFormatFromCommerceTrackDataFormat(emvCardData.getTrackDataFormat()))
                        .setEncryptedData((tlvDataMap != null) ? tlvDataMap.get("D0") : null)
                        .setKeySerialNumber(emvCardData.getKsn());
            }
            if (tlvDataMap != null) {
                String pinEncryptedBlock = tlvDataMap.get("99");
                String pinKsn = tlvDataMap.get("C1");
                // The PIN block is attached only when both the "99" and "C1" TLV values are
                // non-blank, and then only if transaction is null or has no extra charge info.
                // Unlike the card data above, a null transaction still allows it.
                if (!ECLStringUtil.isNullOrEmpty(pinEncryptedBlock, true) && !ECLStringUtil.isNullOrEmpty(pinKsn, true)
                        && (transaction == null || transaction.getExtraChargeInfo() == null)) {
                    pinEncryptedTrackData = new EncryptedTrackData()
                            .setDeviceFormat(UnifiedGatewayEnumDeviceFormat.INGENICO_DUKPT_TDES)
                            .setEncryptedData(pinEncryptedBlock)
                            .setKeySerialNumber(pinKsn);
                }
            }
            if (cardEncryptedTrackData != null || pinEncryptedTrackData != null) {
                this.card = new PaymentCardInfo()
                        .setEncryptedCard(cardEncryptedTrackData)
                        .setEncryptedPin(pinEncryptedTrackData);
            }
        }
    }

    /**
     * Returns null without card data. Card-present and attended are always true here. An explicit
     * consumerCvm takes precedence over the CVM derived from the card data, and the output
     * capabilities are a fixed list of three.
     */
    @JsonIgnore
    protected EmvRequestData createUnifiedGatewayEmvTransactionDeviceInteractionObject(
            ECLEmvCardData cardData, ECLCardReaderAttributes cardReaderAttributes,
            UnifiedGatewayEnumCardholderVerificationMethod consumerCvm) {
        if (cardData == null) {
            return null;
        }

        // The client's last EMV key update time is converted from the TLV map and sent, so the
        // reply's keys status can report whether an update is needed.
        EmvRequestData emvDeviceInteraction = new EmvRequestData()
                .setAccountEntryMode(UnifiedGatewayEnumCardEntryMode.getCardEntryModeFromCommercePosEntryMode(cardData.getPosEntryMode()))
                .setPosEntryCapabilities(getPosEntryCapabilityListFromCardReaderAttributes(cardReaderAttributes))
                .setCardPresent(true)
                .setAttendedTerminal(true)
                .setCardholderVerificationMethod(consumerCvm == null ? GatewayConverters.getCardholderVerificationMethod(cardData) : consumerCvm)
                .setCardholderVerificationCapabilities(GatewayConverters.getCardholderVerificationCapabilities(cardData))
                .setPinLengthCapability(UnifiedGatewayEnumPinLengthCapability.getPinLengthCapabilityFromCommercePinLengthCapability(cardData.getPinLengthCapability()))
                .setCardDataOutputCapabilities(UnifiedGatewayEnumCardDataOutputCapability.getCardDataOutputCapabilityListFromCommerceCardDataOutputCapabilityList(
                        Arrays.asList(ECLCardDataOutputCapability.MAGNETIC_STRIPE, ECLCardDataOutputCapability.EMV_CONTACT, ECLCardDataOutputCapability.EMV_CONTACTLESS)))
                .setTerminalOutputCapabilities(GatewayConverters.getTerminalOutputCapabilities(cardData))
                .setEmvData(new EmvCardData()
                        .setTlvRequest(cardData.getTlvDataAsString())
                        .setKeys(new ConfigUpdateStatus()
                                .withClientLastUpdatedAt(GatewayConverters.convertMmddyyyyToIso(cardData.getTlvDataAsMap()))));

        return emvDeviceInteraction;
    }

    /**
     * Like the EMV variant, but it can also attach a billing address built from AVS fields. card
     * changes only when track data, a PIN block or an address exists.
     */
    protected void createCardObjectFromMagStripeData(Transaction transaction, CardTender cardTender) {
        EncryptedTrackData encryptedTrackData = null;
        EncryptedTrackData encryptedPinBlockData = null;
        BillingAddress billingAddress = null;
        ECLMagStripeCardData magStripeCardData = cardTender.getMagStripeCardData();
        if (magStripeCardData != null) {
            if (transaction != null
                    && (ECLStringUtil.isNullOrEmpty(this.hsmCard, true) || transaction.getExtraChargeInfo() == null)) {
                // Encrypted data falls back in order: track 1, then track 2, then the combined
                // track data. For example, with track 1 null and track 2 present, track 2 is sent.
                encryptedTrackData = new EncryptedTrackData()
                        .setDeviceFormat(UnifiedGatewayEnumDeviceFormat.getDeviceFormatFromCommerceTrackDataFormat(magStripeCardData.getTrackDataFormat()))
                        .setEncryptedData(magStripeCardData.getEncryptedTrack1Data() != null
                                        ? magStripeCardData.getEncryptedTrack1Data()
                                : magStripeCardData.getEncryptedTrack2Data() != null ? magStripeCardData.getEncryptedTrack2Data() : magStripeCardData.getEncryptedCombineTrackData())
                        .setKeySerialNumber(magStripeCardData.getKsn());
            }
            // The PIN block takes the PIN and KSN from the card reader PIN, with a fixed device
            // format.
            if (magStripeCardData.getCardReaderPin() != null && (ECLStringUtil.isNullOrEmpty(this.hsmCard, true) || transaction.getExtraChargeInfo() == null)) {
                ECLCardReaderPin cardReaderPin = magStripeCardData.getCardReaderPin();
                encryptedPinBlockData = new EncryptedTrackData()
                        .setDeviceFormat(UnifiedGatewayEnumDeviceFormat.INGENICO_DUKPT_TDES)
                        .setEncryptedData(cardReaderPin.getPin())
                        .setKeySerialNumber(cardReaderPin.getKsn());
            }

            // Each AVS field is included only when non-blank and when transaction is null or has
            // no extra charge info. The ZIP is trimmed, but street and city are sent as given.
            String zipCode = cardTender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP);
            if (!ECLStringUtil.isNullOrEmpty(zipCode, true) && (transaction == null || transaction.getExtraChargeInfo() == null)) {
                if (billingAddress == null) {
                    billingAddress = new BillingAddress();
                }
                billingAddress.setPostalCode(zipCode.trim());
            }
            String cardHoldersAddress = cardTender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ADDRESS);
            if (!ECLStringUtil.isNullOrEmpty(cardHoldersAddress, true) && (transaction == null || transaction.getExtraChargeInfo() == null)) {
                if (billingAddress == null) {
                    billingAddress = new BillingAddress();
                }
                billingAddress.setStreet1(cardHoldersAddress);
            }
            String cardHoldersCity = cardTender.getAVSFieldValue(ECLAVSField.CARDHOLDER_CITY);
            if (!ECLStringUtil.isNullOrEmpty(cardHoldersCity, true) && (transaction == null || transaction.getExtraChargeInfo() == null)) {
                if (billingAddress == null) {
                    billingAddress = new BillingAddress();
                }
                billingAddress.setCity(cardHoldersCity);
            }

            // Passing nulls to the setters is fine here, because NON_NULL inclusion leaves absent
            // parts out of the JSON.
            if (encryptedTrackData != null || encryptedPinBlockData != null || billingAddress != null) {
                this.card = new PaymentCardInfo()
                        .setEncryptedCard(encryptedTrackData)
                        .setEncryptedPin(encryptedPinBlockData)
                        .setBillTo(billingAddress);
            }
        }
    }

    /**
     * Returns null without card data. Card-present is false only for
     * MANUAL_ENTRY_CARD_NOT_PRESENT.
     */
    @JsonIgnore
    protected UnifiedGatewayRequestData createUnifiedGatewayTransactionDeviceInteractionObject(ECLMagStripeCardData cardData, boolean isSignatureProvided,
                                                                                               ECLCardReaderAttributes cardReaderAttributes) {
        if (cardData == null) {
            return null;
        }

        // The CVM is chosen in priority order: signature when one was provided, then PIN when the
        // reader captured one, else NO_CVM_PERFORMED. For example, a signature plus a reader PIN
        // still reports SIGNATURE.
        UnifiedGatewayRequestData unifiedGatewayTransactionDeviceInteractionObject = new UnifiedGatewayRequestData()
                .setAccountEntryMode(UnifiedGatewayEnumCardEntryMode.getCardEntryModeFromCommercePosEntryMode(cardData.getPosEntryMode()))
                .setPosEntryCapabilities(getPosEntryCapabilityListFromCardReaderAttributes(cardReaderAttributes))
                .setCardPresent(cardData.getPosEntryMode() != ECLPosEntryMode.MANUAL_ENTRY_CARD_NOT_PRESENT)
                .setAttendedTerminal(true)
                .setCardholderVerificationMethod(isSignatureProvided ? UnifiedGatewayEnumCardholderVerificationMethod.SIGNATURE : cardData.getCardReaderPin() != null ? UnifiedGatewayEnumCardholderVerificationMethod.PIN : UnifiedGatewayEnumCardholderVerificationMethod.NO_CVM_PERFORMED)

                .setCardholderVerificationCapabilities(GatewayConverters.getCardholderVerificationCapabilities(cardData))
                .setPinLengthCapability(UnifiedGatewayEnumPinLengthCapability.getPinLengthCapabilityFromCommercePinLengthCapability(cardData.getPinLengthCapability()))
                .setCardDataOutputCapabilities(UnifiedGatewayEnumCardDataOutputCapability.getCardDataOutputCapabilityListFromCommerceCardDataOutputCapabilityList(
                        Arrays.asList(ECLCardDataOutputCapability.MAGNETIC_STRIPE, ECLCardDataOutputCapability.EMV_CONTACT, ECLCardDataOutputCapability.EMV_CONTACTLESS)))
                .setTerminalOutputCapabilities(GatewayConverters.getTerminalOutputCapabilities(cardData));

        return unifiedGatewayTransactionDeviceInteractionObject;
    }

    /**
     * Always returns a new mutable list: empty for null attributes or no entry modes. Otherwise it
     * keeps the reader's order and drops entry types that map to no capability, so [A, B] with B
     * unmapped gives [capability of A].
     */
    @JsonIgnore
    protected List<UnifiedGatewayEnumPosEntryCapability> getPosEntryCapabilityListFromCardReaderAttributes(
            ECLCardReaderAttributes cardReaderAttributes) {
        if (cardReaderAttributes == null) {
            return new ArrayList<>();
        }

        if (cardReaderAttributes.getEntryModes() == null || cardReaderAttributes.getEntryModes().size() == 0) {
            return new ArrayList<>();
        }

        List<UnifiedGatewayEnumPosEntryCapability> posEntryCapabilityList = new ArrayList<>();
        for (ECLCardEntryType cardEntryType : cardReaderAttributes.getEntryModes()) {
            UnifiedGatewayEnumPosEntryCapability posEntryCapability = UnifiedGatewayEnumPosEntryCapability.getPosEntryCapabilityFromCommerceCardEntryType(cardEntryType);
            if (posEntryCapability != null) {
                posEntryCapabilityList.add(posEntryCapability);
            }
        }
        return posEntryCapabilityList;
    }
}
