/*
 * Sends an account-information request over a transport and turns the reply into an
 * ECLAccountInformation and an ECLTerminalConfiguration. issue records the account setup and hands
 * the request to the transport with this object as receiver; the transport then calls requestDone,
 * requestCancelled or requestNotIssued. requestDone maps response fields into both objects, stores
 * the configuration on the account setup and reports success. The failure paths report through the
 * same listener with the recorded account setup, so issue must run before any callback, since each
 * callback reads the account setup that issue stores.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.ECLServiceFeePreference;
import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLSurchargePreference;
import com.fenterio.commerce.datatype.ECLTerminalStatus;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkChoice;
import com.fenterio.commerce.datatype.debit.ECLDebitNetworkPreferences;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.math.BigDecimal;
import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AccountInformationRetriever extends TransportReceiverBase<AccountInformationRequest> {
	
	final private long delayMillis = 50;
	
	private ECLAccountInformationRetrievalListener listener;
	private ConvergeAccountSetup accountSetup;
	private AccountInformationRequest transaction;
	
	AccountInformationRetriever(AccountInformationRequest txn, ECLAccountInformationRetrievalListener callback) {
		this.transaction = txn;
		this.listener = callback;
	}
	
	/**
	 * The account is stored first so that every later report can pass it. A false return from
	 * issueRequest and an exception thrown while issuing both end as ECLMerchantRetrievalNotSent.
	 */
	void issue(ConvergeAccountSetup account, Transport transport) { 

		try {
			accountSetup = account;

			if (!transport.issueRequest(transaction, this)) {
				listener.accountInformationRetrievalDidFail( accountSetup, new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
			}
		} catch (Exception e) {
			listener.accountInformationRetrievalDidFail( accountSetup, new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
		}
	
	}

	@Override
	public void requestDone(AccountInformationRequest request) {

        // A request that carries an error is reported as a failure with that same error, and
        // nothing is mapped.
        if (request.getError() != null) {
			listener.accountInformationRetrievalDidFail( accountSetup, request.getError());
			return;
        }


		// The cast relies on AccountInformationRequest.createResponse, which returns a
		// ConvergeAccountInformationResponse.
		ConvergeAccountInformationResponse response = (ConvergeAccountInformationResponse) request.getResponse();

		ECLCountryCode countryCode = ECLCountryCode.getCountryCodeFromIsoAlpha3(response.vm_region);
		ECLCurrencyCode currencyCode = ECLCurrencyCode.getCurrencyCodeFromString(response.vm_currency);
		ECLLanguageInformation languageInformation = ECLLanguageInformation.getLanguageFromString(response.POSLanguage);

		// Debit preferences stay null when the server sends none. Otherwise the single server
		// choice is applied alike to Visa, Mastercard and Discover.
		ECLDebitNetworkPreferences debitNetworkPreferences = null;
		if (response.vm_emv_debit_preference != null) {
			debitNetworkPreferences = new ECLDebitNetworkPreferences();
			ECLDebitNetworkChoice choice = ECLDebitNetworkChoice.fromString(response.vm_emv_debit_preference);
			debitNetworkPreferences.setPreference(ECLCardBrand.VISA, choice);
			debitNetworkPreferences.setPreference(ECLCardBrand.MASTERCARD, choice);
			debitNetworkPreferences.setPreference(ECLCardBrand.DISCOVER, choice);
		}


		ECLAccountInformation accountInfo = new ECLAccountInformation();

		accountInfo.setName(response.vm_friendly_name);
		accountInfo.setCurrencyCode(currencyCode);

		accountInfo.setBusinessEmail(response.ContactEmail);
		accountInfo.setAddress1(response.Address1);
		accountInfo.setCity(response.City);
		accountInfo.setStateProvince(response.StateProvince);
		accountInfo.setPostalCode(response.PostalCode);
		accountInfo.setContactPhone(response.ContactPhone1);
		accountInfo.setTerminalStatus(ECLTerminalStatus.getTerminalStatusFromString(response.vm_status));

		// A brand is added only when its flag equals Y, ignoring case. A null or any other value
		// leaves it out, so the set is empty when no flag is Y.
		EnumSet<ECLCardBrand> supportedCardBrands = EnumSet.noneOf(ECLCardBrand.class);
		if (response.MasterCard != null && response.MasterCard.equalsIgnoreCase("Y"))
			supportedCardBrands.add(ECLCardBrand.MASTERCARD);
		if (response.Visa != null && response.Visa.equalsIgnoreCase("Y"))
			supportedCardBrands.add(ECLCardBrand.VISA);
		if (response.AmEx != null && response.AmEx.equalsIgnoreCase("Y"))
			supportedCardBrands.add(ECLCardBrand.AMERICAN_EXPRESS);
		if (response.JCB != null && response.JCB.equalsIgnoreCase("Y"))
			supportedCardBrands.add(ECLCardBrand.JCB);
		if (response.CUP != null && response.CUP.equalsIgnoreCase("Y"))
			supportedCardBrands.add(ECLCardBrand.CUP);
		if (response.Discover != null && response.Discover.equalsIgnoreCase("Y"))
			supportedCardBrands.add(ECLCardBrand.DISCOVER);
		accountInfo.setSupportedCardBrands(supportedCardBrands);

		accountInfo.setIsCsdkEnabled(ConvergeResponseMapper.parseTriStateYesNo(response.EnableVMM));
		accountInfo.setIsTokenizationEnabled(ConvergeResponseMapper.parseTriStateYesNo(response.vm_tokenization));

		ECLAccountMarketSegment marketSegment = ECLAccountMarketSegment.getAccountMarketSegmentById(response.vm_market_segment);
		accountInfo.setMarketSegment(marketSegment);

		// The invoicing flag is parsed either way, but it is set only together with a non-null
		// billing merchant id. Without the id, both stay unset.
		ECLTriState isBillingInvoicingEnabled = ConvergeResponseMapper.parseTriStateYesNo(response.billingInvoicingEnabled);
		String billingMerchantId = response.billingMerchantId;
		if (billingMerchantId != null) {
			accountInfo.setIsBillingInvoicingEnabled(isBillingInvoicingEnabled);
			accountInfo.setBillingMerchantId(billingMerchantId);
		}

		// The configuration uses the locale and currency parsed above and is filled alongside the
		// account information. The surcharge, pinless-debit and OCT values are set on both objects
		// as the same instances.
		ECLTerminalConfiguration terminalConfiguration = new ECLTerminalConfiguration(languageInformation, countryCode, currencyCode, debitNetworkPreferences);
		String ivuIndicator = response.vm_ivu_indicator;
		// IVU is enabled only when the indicator parses to YES, and any other present value
		// disables it. A null indicator leaves the configuration's own setting.
		if (ivuIndicator!=null){
			boolean enable = ECLTriState.YES.equals(ConvergeResponseMapper.parseTriStateYesNo(ivuIndicator));
			terminalConfiguration.setIvuEnabled(enable);
		}
		ECLSurchargePreference surchargePreference = new ECLSurchargePreference.Builder()
				.allowCreditSurcharge(response.CreditSurcharge)
				.creditSurchargePercent(response.CreditSurchargePercent)
				.build();
		terminalConfiguration.setSurchargePreference(surchargePreference);
		accountInfo.setSurchargePreference(surchargePreference);

		ECLServiceFeePreference serviceFeePreference = new ECLServiceFeePreference.Builder()
				.allowServiceFee(response.ServiceFeeEnabled)
				.serviceFeeType(response.ServiceFeeType)
				.serviceFeePercent(response.ServiceFeeValue)
				.serviceFeeAmount(currencyCode, response.ServiceFeeValue)
				.allowRefund(response.ServiceFeeRefundable)
				.build();
		terminalConfiguration.setServiceFeePreference(serviceFeePreference);
		// DCC counts as enabled only when the value passes the emptiness check and, once trimmed,
		// equals Y ignoring case. The && stops before trim when the value is null.
		boolean dccEnabled = !ECLStringUtil.isNullOrEmpty(response.DCC, true);		
		dccEnabled = dccEnabled && (response.DCC.trim().compareToIgnoreCase("Y")==0);
		terminalConfiguration.setDccEnabled(dccEnabled);
		accountInfo.setServiceFeePreference(serviceFeePreference);
		if (ConvergeResponseMapper.parseTriStateYesNo(response.vm_level3) == ECLTriState.YES) {
			terminalConfiguration.enableLevel3Support();
		}
		ECLTriState pinlessDebitEnabled = ConvergeResponseMapper.parseTriStateYesNo(response.PinlessDebitEnabled);
		ECLMoney floorAmount = ECLMoneyUtil.convertStringToMoney(currencyCode, response.pinless_debit_threshold);	
		// When pinless debit is YES but the threshold converts to null, a floor of 50 in the
		// account currency is used instead. For example, PinlessDebitEnabled Y with no
		// pinless_debit_threshold gives a floor of 50.
		if (pinlessDebitEnabled == ECLTriState.YES && floorAmount == null) {
			commerceLogger.error("pinless debit enabled but threshold amount is null. using default threshold amount = 50");
			BigDecimal fiftyAmount = new BigDecimal(50);
			floorAmount = ECLMoneyUtil.mintMoneyFromBigDecimal(currencyCode, fiftyAmount);			
		}		
		// When pinless debit is not YES, the floor is whatever the conversion gave, which can be
		// null.
		ECLPinlessDebitPreference pinlessDebitPreference = new ECLPinlessDebitPreference(pinlessDebitEnabled == ECLTriState.YES, floorAmount);
		accountInfo.setPinlessDebitPreference(pinlessDebitPreference);
		terminalConfiguration.setPinlessDebitPreference(pinlessDebitPreference);

		ECLSignatureOption signatureOption = ConvergeResponseMapper.toSignatureOption(response.cvm_signature);
		// A null option leaves the configuration's existing signature option untouched.
		if (signatureOption != null) {
			terminalConfiguration.setTerminalSignatureOption(signatureOption);
		}
		
		ECLTriState isOctDisbEnabled = ConvergeResponseMapper.parseTriStateYesNo(response.OCTDisbursement);				
		accountInfo.setIsOctDisbursementEnabled(isOctDisbEnabled);
		terminalConfiguration.setIsOctDisbursementEnabled(isOctDisbEnabled);
						
		ECLTriState isOctFundingEnabled = ConvergeResponseMapper.parseTriStateYesNo(response.OCTFunding);		
		accountInfo.setIsOctFundingEnabled(isOctFundingEnabled);
		terminalConfiguration.setIsOctFundingEnabled(isOctFundingEnabled);
		
		// These digests let ConvergeAccountSetup.isConfigurationValid later compare a cached
		// configuration against the current credentials.
		terminalConfiguration.setAllCredentialsHash(transaction.getAllCredentialsHash());
		terminalConfiguration.setAccountCredentialsHash(transaction.getAccountCredentialsHash());
		// The configuration reaches the account setup before either success callback below runs.
		accountSetup.setTerminalConfigurationFromServer(terminalConfiguration);

		// Gratuity follows the market segment: SERVICE gives YES, any other known segment gives
		// NO, and UNKNOWN stays UNKNOWN.
		if (marketSegment != ECLAccountMarketSegment.UNKNOWN) {
			accountInfo.setIsGratuityEnabled(marketSegment == ECLAccountMarketSegment.SERVICE ? ECLTriState.YES : ECLTriState.NO);
		} else {
			accountInfo.setIsGratuityEnabled(ECLTriState.UNKNOWN);
		}

		accountInfo.setIsCvvEnabled(ConvergeResponseMapper.parseTriStateYesNo(response.CVN));
		accountInfo.setIsAvsEnabled(ConvergeResponseMapper.parseTriStateYesNo(response.AVS));
		accountInfo.setIsInvoiceNumberEnabled(ConvergeResponseMapper.parseTriStateYesNo(response.InvoiceNumber));

		accountInfo.setIsCatalogEnabled(ConvergeResponseMapper.parseTriStateYesNo(response.vm_catalog));
		accountInfo.setIsHealthcareEnabled(ConvergeResponseMapper.parseTriStateYesNo (response.vm_healthcare));

		accountInfo.setIsCashAdvanceEnabled(ConvergeResponseMapper.parseYesFlag(response.CashAdvance));

		accountInfo.setIsFoodStampEnabled(ConvergeResponseMapper.parseYesFlag(response.FoodStamp));
		accountInfo.setIsCashBenefitEnabled(ConvergeResponseMapper.parseYesFlag(response.CashBenefit));
		accountInfo.setIsDccEnabled(ConvergeResponseMapper.parseYesFlag(response.DCC));
		accountInfo.setIsStoreAndForwardEnabled(ConvergeResponseMapper.parseYesFlag(response.saf_enabled));

		// The store-and-forward delay window is fixed at 1000 to 3000 milliseconds. The amount
		// limits use the currency already set on accountInfo.
		ECLStoreAndForwardTransactionLimits limits = new ECLStoreAndForwardTransactionLimits();
		limits.setMinimumMillisecondDelayBetweenTransactions(1000);
		limits.setMaximumMillisecondDelayBetweenTransactions(3000);
		limits.setMaximumIndividualTransactionAmount(ECLMoneyUtil.convertStringToAmountOrToIntegerMax(response.saf_offline_max_txn_amount, accountInfo.getCurrencyCode()));
		limits.setMaximumTotalUnprocessedTransactionAmount(ECLMoneyUtil.convertStringToAmountOrToIntegerMax(response.saf_offline_max_aggregate_amount, accountInfo.getCurrencyCode()));
		limits.setMaximumTotalUnprocessedTransactionCount(ConvergeResponseMapper.parseIntOrZero(response.saf_offline_max_txn_count));
		limits.setPurgeDayLimit(ConvergeResponseMapper.parseIntOrZero(response.saf_offline_purge_day_limit));
		limits.setPurgeDayLimitForSuccessfulTransactions(ConvergeResponseMapper.parseIntOrZero(response.saf_offline_proc_rec_purge_day));
		limits.setPinlessDebitPreference(pinlessDebitPreference);

		accountInfo.setStoreAndForwardTransactionLimits(limits);
		
		// When the listener is a different object from the account setup, the account setup is
		// told first and then the listener. When both are the same object, this check stops it
		// from being told twice.
		if (listener != accountSetup) {
			accountSetup.accountInformationRetrievalDidSucceed(accountSetup, accountInfo);
		}
		listener.accountInformationRetrievalDidSucceed(accountSetup, accountInfo);
    }    

	@Override
	public void requestCancelled(AccountInformationRequest request) {
		// A cancelled request is reported as ECLTransactionCanceled, and nothing is mapped.
		listener.accountInformationRetrievalDidFail(accountSetup, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
	}

	@Override
	public void requestNotIssued(AccountInformationRequest request, ECCError error) {
		// The transport's error is passed on unchanged.
		listener.accountInformationRetrievalDidFail(accountSetup, error);
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AccountInformationRetriever.class);
	/**
	 * Wraps the SLF4J logger under this class name; it is used for the pinless-debit threshold
	 * message.
	 */
	private static final CommerceLogger commerceLogger = CommerceLogger.getLogger(LOGGER, AccountInformationRetriever.class.getName());
	


}
