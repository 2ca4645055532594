/*
 * Decides, for one transaction and card tender, whether an extra charge (credit surcharge or
 * service fee), a DCC offer or a BIN lookup must be settled before processing may continue. The
 * constructor resolves the extra charge type and fixes the set of eligibility lookups. canProceed
 * then runs the extra charge check, the DCC check and the BIN lookup check in that order. A check
 * returns false when it has started an asynchronous lookup, asked the listener for a decision,
 * cancelled the transaction or restarted the card read. The lookup and decision callbacks store
 * their results on the transaction or tender and call continueTransaction, which runs canProceed
 * again and resumes the processor once every check passes.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAVSField;
import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLExtraChargeConfirmationOption;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLExtraChargeType;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTriState;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;

/**
 * Encapsulates card eligibility logic.
 */
class ExtraChargeEligibility {
	
	/**
	 * Read through fetchAccountInformation, which yields null once the referent is gone; callers
	 * then treat the account as absent, so no account-driven extra charge, no account-enabled DCC,
	 * and the BIN lookup check passes.
	 */
	private final WeakReference<ECLAccountInterface> accountRef;
	private final Transaction transaction;
	private final CardTender tender;
	
	private final TransactionProcessor processor;
	private final ECLTransactionProcessingListener listener;
	private final CardReaderToTransactionListener cardReaderListener;
	private final ECLExtraChargeType extraChargeType;
	/**
	 * Filled once by initLookupTypes in the constructor; it holds at most one extra charge lookup
	 * type, plus DCC when eligible, and the same set is sent with every eligibility lookup
	 * request.
	 */
	private EnumSet<ECLCardEligibilityLookupType> lookupTypes;
	
	ExtraChargeEligibility(WeakReference<ECLAccountInterface> accountRef,
							Transaction transaction, CardTender tender,
							ECLTransactionProcessingListener listener, TransactionProcessor processor,
							CardReaderToTransactionListener cardReaderListener) {
		
		this.accountRef = accountRef;
		this.transaction = transaction;
		this.tender = tender;
		this.processor = processor;
		this.cardReaderListener = cardReaderListener;
		
		// CardReaderToTransactionListener is subtype of ECLTransactionProcessingListener
		this.listener = cardReaderListener != null ? cardReaderListener : listener;

		ECLExtraChargeType chargeType = resolveExtraChargeType();
		// resolveExtraChargeType returns the type stored in an existing extra charge info as is,
		// and that type may be null.
		if (chargeType == null) {
			chargeType = ECLExtraChargeType.NONE;
		}
		
		// credit surcharge only applies to credit cards
		if (chargeType == ECLExtraChargeType.CREDIT_SURCHARGE) {
			ECLMagStripeOnlyData magData = tender.getMagStripeCardData();
			// The downgrade to NONE happens only when mag stripe data is present and its card type
			// is not CREDIT; an EMV-only or tokenized tender keeps the surcharge.
			if (magData != null) {
				if (magData.getCardType() != ECLCardType.CREDIT) {
					chargeType = ECLExtraChargeType.NONE;
				}
			}
		}
		this.extraChargeType = chargeType;
		
		// Must run after extraChargeType is assigned, because the switch reads that field.
		initLookupTypes();
	}
	
	private void initLookupTypes() {
		
		// one extra charge type per transaction or none
		lookupTypes = EnumSet.noneOf(ECLCardEligibilityLookupType.class);
		
		// Both service fee variants map to the single SERVICE_FEE lookup; NONE and any other type
		// add nothing.
		switch (extraChargeType) {
		case CREDIT_SURCHARGE:
			lookupTypes.add(ECLCardEligibilityLookupType.CREDIT_SURCHARGE);
			break;
		
		case SERVICE_FEE_FIXED_AMOUNT:
		case SERVICE_FEE_PERCENTAGE:
			lookupTypes.add(ECLCardEligibilityLookupType.SERVICE_FEE);
			break;
		
		default:
			break;
		}
		
		// DCC
		if (isDccEligible()) {
			lookupTypes.add(ECLCardEligibilityLookupType.DCC);
		}
	}
	
	private ECLExtraChargeType resolveExtraChargeType() {
		
		// only currency type transactions, Pre-Auth completion needs to check for extra charge
		
		if (transaction instanceof CurrencyTransaction || transaction instanceof PreAuthCompletionTransaction) {
			
			// if the extra charge info is set proceed with that
			ECLExtraChargeInfo info = transaction.getExtraChargeInfo();
			// A type already set on the transaction is returned without passing through
			// isExtraChargeBlocked or the account's supported type.
			if (info != null) {
				return info.getType();
			}
			
			// account information determines the extra charge type supported
			ECLAccountInformation accountInfo = fetchAccountInformation();
			if (accountInfo != null) {
				ECLExtraChargeType accountExtraChargeType = accountInfo.getSupportedExtraChargeType();
				// Types that isKnownType rejects fall through to NONE.
				if (ECLExtraChargeType.isKnownType(accountExtraChargeType)) {
					// filter out extra charges which are not allowed
					if (!isExtraChargeBlocked(accountExtraChargeType)) {
						return accountExtraChargeType;
					}
				}
			}
		}
		
		return ECLExtraChargeType.NONE;
	}
	
	/* fetch account information using weak ref */
	private ECLAccountInformation fetchAccountInformation() {
		ECLAccountInformation result = null;
		ECLAccountInterface eclai = accountRef.get();
		if (eclai != null) {
			result = eclai.getAccountInformation();
		}
		return result;
	}
	
	/* check for blocked extra charges */
	private boolean isExtraChargeBlocked(ECLExtraChargeType extraChargeType) {
		
		if (extraChargeType == ECLExtraChargeType.CREDIT_SURCHARGE) {
			// Because && binds tighter than ||, the surcharge is blocked either by the transaction
			// bypass flag alone, or by mag stripe data that reports the surcharge cannot apply.
			return transaction.getBypassCreditSurcharge() ||
					tender.hasMagStripeData() && !tender.getMagStripeCardData().canApplySurcharge();
		} else if (ECLExtraChargeType.isServiceFeeType(extraChargeType)) {
			// Service fees are blocked only for cash advance transactions.
			return transaction.getType() == ECLTransactionType.CASH_ADVANCE;
		} else {
			return false;
		}
	}
	
	/* determine if DCC check should be done for this tender/transaction */
	private boolean isDccEligible() {

		// dcc eligibility info already present
		if (tender.getDccEligibilityInfo() != null) {
			return true;
		}

		if (transaction instanceof CurrencyTransaction) {
			
			// check dcc allowed for tender
			// check dcc enabled for account
			ECLAccountInformation accountInfo = fetchAccountInformation();
			// Only ECLTriState.YES enables DCC here; every other state of isDccEnabled leaves the
			// tender ineligible.
			if (accountInfo != null && accountInfo.isDccEnabled() == ECLTriState.YES) {
				if (isDccAllowed()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/* check for DCC blocked card brands and user driven override */
	private boolean isDccAllowed() {
		
		// A tender bypass overrides every card-based rule below.
		if (tender.isBypassDcc()) {
			return false;
		}

		// EMV data is checked before mag stripe data, so a tender carrying both follows the EMV
		// rules.
		if (tender.hasEmvData()) {
			ECLEmvCardData emvData = tender.getEmvCardData();
			
			// contactless without cardholder verification not allowed for DCC
			if (emvData.getSource() == ECLCardEntryType.EMV_PROXIMITY &&
					(emvData.getCardholderVerificationMethod() == ECLCardholderVerificationMethod.NO_CVM_REQUIRED ||
					 emvData.getCardholderVerificationMethod() == ECLCardholderVerificationMethod.NO_CVM_PERFORMED)) {
				return false;
			}
			
			// no need for DCC if card application currency matches account currency
			ECLAccountInformation accountInfo = fetchAccountInformation();
			ECLCurrencyCode currencyCode = accountInfo != null ? accountInfo.getCurrencyCode() : null;
			String numericCode = currencyCode != null ? currencyCode.getIsoNumericCode() : null;
			// When the account currency's ISO numeric code is equal to the card application
			// currency code string, DCC is refused; if either side is missing, the check is
			// skipped.
			if (numericCode != null && numericCode.equals(emvData.getApplicationCurrencyCode())) {
				return false;
			}
			
			// check DCC allowance based on card brand
			ECLCardBrand cardBrand = ECLCardBrand.getCardBrandFromEmvApplicationProvider(emvData.getApplicationProvider());
			// Only an explicit NO blocks DCC, so a brand that resolves to any other state still
			// allows it.
			return ECLCardBrand.getCardBrandAllowsDcc(cardBrand) != ECLTriState.NO;
		} else if (tender.hasMagStripeData()) {
			ECLCardBrand cardBrand = ECLCardBrand.getCardBrandFromPan(tender.getMagStripeCardData().getMaskedPan());
			return ECLCardBrand.getCardBrandAllowsDcc(cardBrand) != ECLTriState.NO;
		}
		
		// A tender with neither EMV nor mag stripe data, for example a tokenized card, is allowed.
		return true;
	}
	
	/**
	 * Determine if eligibility lookup, BIN lookup, user interaction is pending; in other words if transaction
	 * processing can continue.
	 * @return true if processing can continue, false otherwise
	 */
	boolean canProceed() {
		// The && short-circuits, so no BIN lookup starts while an eligibility lookup or decision
		// is still pending.
		return meetsLookupRequirements() && handleBinLookup();
	}
	
	/* during transaction flow check to see if eligibility lookup is needed */
	private boolean meetsLookupRequirements() {
		
		// The extra charge outcome is settled before DCC, and a false from either stops the chain.
		if (lookupTypes.contains(ECLCardEligibilityLookupType.CREDIT_SURCHARGE)
				|| lookupTypes.contains(ECLCardEligibilityLookupType.SERVICE_FEE)) {
			
			if (!handleExtraChargeOutcome()) {
				return false;
			}
		}
		
		if (lookupTypes.contains(ECLCardEligibilityLookupType.DCC)) {
			if (!handleDccOutcome()) {
				return false;
			}
		}

		return true;
	}
	
	/* determine eligibility lookup result for extra charge feature */
	private boolean handleExtraChargeOutcome() {
		
		ECLExtraChargeInfo extraChargeInfo = transaction.getExtraChargeInfo();
		// No info yet means no lookup has completed; one lookup covers every entry in lookupTypes,
		// so its callback fills in the DCC info too.
		if (extraChargeInfo == null) {
			return startEligibilityLookup();
		}
		
		// An outcome with a missing or zero amount proceeds without asking for a decision.
		if (hasExtraChargeAmount(extraChargeInfo)) {

			ECLExtraChargeType outcomeType = extraChargeInfo.getType();
			ECLExtraChargeDecision outcomeDecision = transaction.getExtraChargeDecision();

			// Processing pauses here and resumes from the decision callback's
			// setExtraChargeDecision.
			if (ECLExtraChargeDecision.isUnset(outcomeDecision)) {
				
				listener.requireExtraChargeDecision(transaction, tender,
						extraChargeInfo.getExtraChargeLookupOutcome(), createDecisionCallback());
				return false;
				
			} else if (outcomeDecision == ECLExtraChargeDecision.ACCEPT) {
				
				// An accepted service fee on a non-tokenized card also needs the cardholder ZIP;
				// after setAvsFieldContent stores it, the next pass reaches the true branch.
				if (ECLExtraChargeType.isServiceFeeType(outcomeType) &&
						 !tender.isTokenizedCard() &&
						 !tender.hasAvsData(ECLAVSField.CARDHOLDER_ZIP)) {
					
					listener.requireAvsFieldInformation(transaction, tender,
							ECLAVSField.CARDHOLDER_ZIP, createDecisionCallback());
					return false;
					
				} else {
					return true;
				}
				
			} else {     // decision other than ACCEPT
				
				// CHANGE_CARD decision is applicable to credit surcharge confirmation screen
				// not service fee decline confirmation
				if (transaction.getExtraChargeDecision() == ECLExtraChargeDecision.CHANGE_CARD &&
						outcomeType == ECLExtraChargeType.CREDIT_SURCHARGE &&
						!tender.isTokenizedCard() &&
						cardReaderListener != null) {
					
					cardReaderListener.restartCardRead(ECLCardReaderInterface.RestartCardReadReason.SURCHARGE_CONFIRMATION_IN_POS_CHANGE_CARD);
					
				}else {
					
					// cancel transaction on decline
					processor.cancelTransaction(transaction, tender, listener);
					
				}
				return false;
			}
		}
		
		// outcome has no amount, proceed
		return true;
	}
	
	/* determine eligibility lookup result for DCC feature */
	private boolean handleDccOutcome() {

		// no need for DCC logic during pre-auth update
		if (ECLTransactionType.isPreAuthUpdate(transaction.getType())) {
			return true;
		}
		
		ECLDccEligibilityInfo dccInfo = tender.getDccEligibilityInfo();
		// The lookup callback always stores non-null DCC info, even on error, so after one lookup
		// this branch no longer restarts it.
		if (dccInfo == null) {
			return startEligibilityLookup();
		}
		
		// dcc available and token not empty
		if (!ECLStringUtil.isNullOrEmpty(dccInfo.getDccToken(), true)) {
			
			// require user decision
			if (tender.getDccDecision() == null) {
				
				listener.requireDccDecision(transaction, tender, dccInfo, createDecisionCallback());
				return false;
				
				// user cancels, end transaction
			} else if (tender.getDccDecision() == ECLDccDecision.CANCEL) {
				
				processor.cancelTransaction(transaction, tender, listener);
				return false;
			}
		}
		
		// lookup returned without dcc token, or a decision other than cancel was made
		return true;
	}
	
	/* start eligibility lookup */
	private boolean startEligibilityLookup() {

		ECLCardEligibilityLookupData data = buildEligibilityLookupData();
		if (data != null) {
			// The request carries every lookup type at once, and the flow pauses until the lookup
			// callback fires.
			processor.rejectEligibilityLookup(transaction, tender, listener, data, null,
					lookupTypes, createLookupCallback());
			return false;
		}

		// no data to use for lookup, proceed with transaction
		return true;
	}
	
	/* create lookup callback used for updating transaction with eligibility result */
	private CardEligibilityListener createLookupCallback() {
		
		return new CardEligibilityListener() {

			@Override
			public void onEligibility(ECLCardEligibilityInfo eligibilityInfo) {
				
				TransactionStage state = transaction.getState();
				// Results that arrive after the transaction's stage reports finished are dropped,
				// for example when its stage is a CompletedTransactionHandler.
				if (state == null || !state.isFinished()) {
					
					listener.transactionProgress(ECLTransactionProgress.CARD_ELIGIBILITY_LOOKUP_COMPLETED,
							transaction, tender);
					
					ECLExtraChargeLookupOutcome outcome = eligibilityInfo.getExtraChargeInfo();
					if (outcome == null) {
						// The substituted outcome carries only the type, so the stored info is
						// non-null and handleExtraChargeOutcome will not start another lookup;
						// hasExtraChargeAmount then decides whether a decision is needed.
						outcome = new ECLExtraChargeLookupOutcome.Builder()
							.extraChargeType(extraChargeType).build();
					}
					transaction.setExtraChargeInfo(new ECLExtraChargeInfo(outcome));
					
					ECLDccEligibilityInfo dccInfo = eligibilityInfo.getDccEligibilityInfo();
					if (dccInfo == null) {
						dccInfo = new ECLDccEligibilityInfo();
					}
					tender.setDccEligibilityInfo(dccInfo);
					
					// Runs canProceed again, which may start the BIN lookup or a decision prompt
					// instead of resuming.
					continueTransaction();
				}
			}

			@Override
			public void onError(ECCError error) {
				
				// Errors are handled as a lookup that found nothing, so the transaction continues
				// instead of failing.
				ECLExtraChargeLookupOutcome outcome = new ECLExtraChargeLookupOutcome.Builder()
					.extraChargeType(extraChargeType).build();
				ECLDccEligibilityInfo dccInfo = new ECLDccEligibilityInfo();
				onEligibility(new ECLCardEligibilityInfo(outcome, dccInfo));
			}
		};
	}
	
	/* resume transaction flow */
	private void continueTransaction() {
		// When canProceed returns false, the check that stopped it has already started the next
		// lookup, prompt or cancellation.
		if (canProceed()) {
			processor.continueProcessingTransaction(transaction, tender, listener);
		}
	}

	/* create decision callback listener for application interface decisions */
	private ECLTransactionProcessingCallbackListener createDecisionCallback() {
		
		return new TransactionProcessingCallbackAdapter() {

			@Override
			public void setExtraChargeDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
					ECLExtraChargeLookupOutcome outcome, ECLExtraChargeDecision extraChargeDecision) {
				
				// This canProceed is the callback's own card reader check, not the outer one; when
				// it fails, the transaction fails and the decision is not stored.
				if (canProceed()) {
					ECLExtraChargeDecision decision = extraChargeDecision;
					// An unset decision becomes DECLINE, which handleExtraChargeOutcome then turns
					// into a cancellation.
					if (ECLExtraChargeDecision.isUnset(decision)) {
						decision = ECLExtraChargeDecision.DECLINE;
					}
					
					// The qualified name is needed because the callback's parameters shadow the
					// fields.
					ExtraChargeEligibility.this.transaction.setExtraChargeDecision(decision);
					continueTransaction();
				}
			}
			
			@Override
			public void setAvsFieldContent(ECLTransactionInterface transaction, ECLTenderInterface tender,
					ECLAVSField field, String value) {
				
				if (canProceed()) {
					ExtraChargeEligibility.this.tender.setAVSField(field, value);
					continueTransaction();
				}
			}
			
			@Override
			public void setDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
					ECLDccEligibilityInfo dccInfo, ECLDccDecision decision) {
				
				if (canProceed()) {
					ECLDccDecision dccDecision = decision;
					// A null decision becomes REJECT, which handleDccOutcome lets proceed.
					if (dccDecision == null) {
						dccDecision = ECLDccDecision.REJECT;
					}
					ExtraChargeEligibility.this.tender.setDccDecision(dccDecision);
					continueTransaction();
				}
			}
			
			// check whether operation can proceed - is the card reader still connected
			private boolean canProceed() {

				// Without a card reader listener, decisions always proceed.
				if ( cardReaderListener != null &&  !cardReaderListener.isCardReaderAvailable() ) {
					
					// The reader is reset before the failure is reported to the listener.
					cardReaderListener.resetIfLost();
					listener.transactionDidFail(transaction, tender,
							Collections.<ECCError>singletonList(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect)));
					return false;
				}
				
				return true;
			}
			
		};
	}
	
	/* check for BIN lookup feature of the account */
	private boolean handleBinLookup() {
		
		// Only currency transactions take part in BIN lookup; every other transaction passes.
		if (transaction instanceof CurrencyTransaction) {
			
			CurrencyTransaction currencyTX = (CurrencyTransaction)transaction;

			ECLAccountInformation accountInfo = fetchAccountInformation();
			if (accountInfo == null) {
				return true;
			}
			
			// A BIN lookup is needed only when healthcare is YES for the account and the
			// transaction has no healthcare amount yet.
			if (accountInfo.isHealthcareEnabled() == ECLTriState.YES &&
					 currencyTX.getHealthcareAmount() == null) {
				
				ECLBinLookupResult lookupResult = tender.getBinLookupResult();
				// There are three states: no result starts a lookup; an unhandled result is marked
				// handled, reported and pauses the flow; a handled result passes.
				if (lookupResult == null) {
					
					// start BIN lookup
					ECLCardLookupData data = buildCardLookupData();
					// When no lookup data can be built, the flow falls through and proceeds.
					if (data != null) {
						processor.rejectCardLookup(currencyTX, tender, listener, data, createBinLookupCallback());
						return false;
					}
					
				} else if (!tender.didHandleBinLookupResult()) {
					
					// lookup result ready, send results to handler
					tender.setDidHandleBinLookupResult(true);
					// The handled flag is set before this call, so a later pass through canProceed
					// does not report the same result again.
					listener.handleBinLookupComplete(transaction, tender, lookupResult);
					return false;
					
				}
			}
		
		}
		
		return true;
	}
	
	/* create BIN lookup callback used for updating tender with BIN lookup result */
	private BinLookupCallback createBinLookupCallback() {
		
		return new BinLookupCallback() {
			
			@Override
			public void onBinLookup(ECLBinLookupResult result) {
				tender.setBinLookupResult(result);
				listener.transactionProgress(ECLTransactionProgress.BIN_LOOKUP_COMPLETED, transaction, tender);
				continueTransaction();
			}
			
			@Override
			public void onError(ECCError error) {
				// Errors store an empty result, so the flow still reaches handleBinLookupComplete.
				onBinLookup(new ECLBinLookupResult());
			}
		};
	}
	
	/* build data object for eligibility lookup based on tender/transaction type*/
	private ECLCardEligibilityLookupData buildEligibilityLookupData() {
		
		ECLCardEligibilityLookupData card = null;
	
		// The lookup data source is chosen in this order: token, then mag stripe, then EMV, then
		// the factory.
		if (tender.isTokenizedCard()) {
			card = new ECLCardEligibilityLookupData(ECLCardEligibilityLookupData.ExtraChargeLookupDataType.TOKEN, 
					tender.getPanToken(), extraChargeType, false);
			card.setCredentialOnFileType(tender.getCredentialOnFileType());
			card.setCredentialOnFileData(tender.getCredentialOnFileData());
		} else if (tender.hasMagStripeData()) {
			ECLCardData creditData = tender.getMagStripeCardData();
			// Lookup data already prepared on the card data is reused; otherwise encrypted track
			// data is built from the card.
			card = creditData.getExtraChargeLookupData();
			if (card == null) {
				card = buildEncryptedLookupData(creditData);
			}
			populateLookupData(card, creditData);
		} else if (tender.hasEmvData()) {
			ECLCardData emvData = tender.getEmvCardData();
			card = emvData.getExtraChargeLookupData();
			if (card == null) {
				card = buildEncryptedLookupData(emvData);
			}
			populateLookupData(card, emvData);
		} else {
			
			card = ECLCommerceExtension.Instance.getCommerceFactory()
					.createCardEligibilityLookupData(transaction, extraChargeType);
		}
		
		// When the factory returns null, null is returned and startEligibilityLookup lets the
		// transaction proceed.
		if (card != null) {

			// extra lookup fields
			card.setExtraChargeLookupType(extraChargeType);
			card.setZipCode(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP));
			card.setAddress(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ADDRESS));
			card.setShopperInteractionType(tender.getShopperInteractionType());
			card.setSignatureOption(tender.getSignatureOption());
		}
		
		return card;
	}
	
	/* build encrypted track data based on card data provided */
	private ECLCardEligibilityLookupData buildEncryptedLookupData(ECLCardData card) {
		
		// Both PIN values stay null when the card has no card reader PIN.
		String pin = card.getCardReaderPin() != null ? card.getCardReaderPin().getPin() : null;
		String pinKsn = card.getCardReaderPin() != null ? card.getCardReaderPin().getKsn() : null;
		return new ECLCardEligibilityLookupData(ECLCardEligibilityLookupData.ExtraChargeLookupDataType.ENCRYPTED_TRACK_DATA,
				card.getKsn(), card.getEncryptedCombineTrackData(), card.getTrackDataFormat(), extraChargeType, ECLExtraChargeConfirmationOption.UNSET,
				pin, pinKsn, card.getPosEntryMode(), card.getSource());
	}
	
	/* populate eligibility lookup data object with card reader related data */
	private void populateLookupData(ECLCardEligibilityLookupData lookupData, ECLCardData cardData) {
		
		// The TLV map and key date are copied only for EMV card data.
		if (cardData instanceof ECLEmvCardData) {
			ECLEmvCardData emvData = (ECLEmvCardData)cardData;
			lookupData.setTlvDataMap(emvData.getTlvDataAsMap());
			lookupData.setEmvKeyDate(emvData.getEmvKeyDate());
		}
		lookupData.setTerminalOutputCapabilities(cardData.getTerminalOutputCapabilities());
		lookupData.setCardholderVerificationCapabilities(cardData.getCardholderVerificationCapabilities());
		lookupData.setCatLevelIndicator(cardData.getCatLevelIndicator());
		lookupData.setMposAcceptanceDevice(cardData.getMposAcceptanceDevice());
		lookupData.setPinLengthCapability(cardData.getPinLengthCapability());
		
		// Card reader attributes are added only when a card reader listener exists.
		if (cardReaderListener != null) {
			lookupData.setCardReaderAttributes(cardReaderListener.getCardReaderAttributes());
		}
	}
	
	/* build data object for BIN lookup */
	private ECLCardLookupData buildCardLookupData() {
		
		ECLCardLookupData card = null;
		
		if (tender.isTokenizedCard()) {
			card = new ECLCardLookupData(tender.getPanToken());
		} else if (tender.hasMagStripeData()) {
			ECLCardData creditData = tender.getMagStripeCardData();
			card = new ECLCardLookupData(creditData.getKsn(), creditData.getEncryptedCombineTrackData(),
					creditData.getTrackDataFormat(), creditData.getPosEntryMode(), creditData.getSource());
		} else if (tender.hasEmvData()) {
			
			ECLEmvCardData emvData = tender.getEmvCardData();
			
			String tlvTags99 = null;
			String tlvTagsC1 = null;
			
			Map<String, String> tlvData = emvData.getTlvDataAsMap();
			if (tlvData != null) {
				tlvTags99 = tlvData.get("99");
				tlvTagsC1 = tlvData.get("C1");
			}
			
			// The extended constructor is used only when both tag values are present and
			// non-empty; otherwise the plain constructor is used.
			if (!ECLStringUtil.isNullOrEmpty(tlvTags99, true) && !ECLStringUtil.isNullOrEmpty(tlvTagsC1, true)) {
				card = new ECLCardLookupData(emvData.getKsn(), emvData.getEncryptedCombineTrackData(),
						emvData.getTrackDataFormat(), emvData.getPosEntryMode(), emvData.getSource(), tlvTags99, tlvTagsC1);
			} else {
				card = new ECLCardLookupData(emvData.getKsn(), emvData.getEncryptedCombineTrackData(),
						emvData.getTrackDataFormat(), emvData.getPosEntryMode(), emvData.getSource());
			}
			
			// Only the EMV path sets the ZIP code on BIN lookup data.
			card.setZipCode(tender.getAVSFieldValue(ECLAVSField.CARDHOLDER_ZIP));
			
		} else {
			// Falls back to the factory with extra charge type NONE.
			card = ECLCommerceExtension.Instance.getCommerceFactory()
					.createCardEligibilityLookupData(transaction, ECLExtraChargeType.NONE);
		}
		
		return card;
	}
	
	private boolean hasExtraChargeAmount(ECLExtraChargeInfo outcome) {
		// An amount of 0 returns false, so the outcome proceeds without a decision.
		return outcome != null && outcome.getAmount() != null && outcome.getAmount().getAmount() > 0L;
	}
	
}
