package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLExtraChargeInfo;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.ECLTax;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A request to process a mag stripe (or dip) card-based payment transaction.
 * <br/><br/>
 * The necessary card data is expected to be included by the caller.
 *
 */
public class ConvergeMagStripeCardTransactionRequest extends ConvergeTransactionRequest
{
	/**
	 * Converge codes for ssl_account_type; only debit and EBT cards send them.
	 */
	private static final String CHECKING_CODE = "0";
	private static final String SAVINGS_CODE = "1";

	private static final Logger LOGGER = LoggerFactory.getLogger(ConvergeMagStripeCardTransactionRequest.class);
	private static final CommerceLogger COMMERCE_LOGGER = CommerceLogger.getLogger(LOGGER,
		ConvergeMagStripeCardTransactionRequest.class.getName());

	// Attributes used for building/filling the transmitted values

	protected String maskedPan;
	protected ECLHistorianInterface historianInterface;

	// transaction request attributes

	public String ssl_ksn;
	public String ssl_encrypted_track1_data;

	public String ssl_exp_date;

	public String ssl_encrypted_track2_data;

	//the encrypted combined field is set together with its matching track format field
	public String ssl_enc_track_data;
	public String ssl_enc_track_data_format;

	//PIN fields for debit and EBT cards
	public String ssl_dukpt;
	public String ssl_pin_block;

	public String ssl_key_pointer;
	public String ssl_account_type; //0 checking, 1 savings
	public String ssl_get_token; 
	public String ssl_add_token;
	
	public String ssl_card_present;

	/**
	 * Constructor for mag stripe card read data completed read by the card reader
	 * @param terminalConfiguration the configuration for the terminal
	 * @param historianInterface the historian to used to determine if host transaction history can be used when the transaction request fails to
	 * receive a response
	 * @param requestType the type of request to perform
	 * @param amount the amount for the transaction request
	 * @param extraChargeInfo details about extra charges such as lodging, etc
	 * @param cardReaderAttributes details about the card reader that captured the card read
	 * data
	 */
	protected ConvergeMagStripeCardTransactionRequest(ECLTerminalConfiguration terminalConfiguration, ECLHistorianInterface
		historianInterface,	MerchantCredentials merchantCredentials, ConvergeTransactionType requestType, ECLMoney amount,
		ECLExtraChargeInfo extraChargeInfo, ECLLanguageInformation languageInformation,
		ECLCardReaderAttributes cardReaderAttributes, ECLTriState partialAuthIndicator)
	{
		// No tender here, so no mag stripe fields are filled; base amount, taxes and convenience
		// fee are null and fuel is false.
		super(terminalConfiguration, merchantCredentials, requestType, amount, null, null, null, extraChargeInfo, false, 
				partialAuthIndicator, languageInformation, cardReaderAttributes);

		this.historianInterface = historianInterface;
	}

	/**
	 * Constructor for mag stripe card read data completed read by the card reader
	 * @param terminalConfiguration the configuration for the terminal
	 * @param historianInterface the historian to used to determine if host transaction history can be used when the transaction request fails to
	 * receive a response
	 * @param requestType the type of request to perform
	 * @param amount the amount for the transaction request
	 * @param extraChargeInfo details about extra charges such as lodging, etc
	 * @param cardTender the tender holding the card data read by the card reader for the transaction
	 * @param cardReaderAttributes details about the card reader that captured the card read
	 * data
	 */
	protected ConvergeMagStripeCardTransactionRequest(ECLTerminalConfiguration terminalConfiguration, ECLHistorianInterface
		historianInterface, MerchantCredentials merchantCredentials, ConvergeTransactionType requestType, ECLMoney amount,
		ECLMoney baseAmount, Collection<ECLTax> taxes, ECLMoney convenienceFeeAmount, ECLExtraChargeInfo extraChargeInfo,
		boolean fuel, ECLTriState partialAuthIndicator,	CardTender cardTender, ECLLanguageInformation languageInformation,
		ECLCardReaderAttributes cardReaderAttributes)
	{
		// Call the parent first; applyMagStripeData below calls setters the parent provides.
		super(terminalConfiguration, merchantCredentials, requestType, amount, baseAmount, taxes, convenienceFeeAmount,
			extraChargeInfo, fuel, partialAuthIndicator, cardTender, languageInformation, cardReaderAttributes);

		applyMagStripeData(requestType, cardTender.getMagStripeCardData(), cardTender);

		this.historianInterface = historianInterface;
	}

	/**
	 * Constructor using the terminal's currency code
	 *
	 * @param terminalConfiguration the configuration for the terminal
	 * @param historianInterface the historian to used to determine if host transaction history can be used when the transaction request fails to
	 * receive a response
	 * @param requestType the type of request to perform
	 * @param cardTender the card data for the transaction
	 * @param languageInformation the language information for the transaction request
	 */
	protected ConvergeMagStripeCardTransactionRequest(ECLTerminalConfiguration terminalConfiguration, ECLHistorianInterface
		historianInterface, MerchantCredentials merchantCredentials, ConvergeTransactionType requestType, CardTender cardTender, ECLLanguageInformation languageInformation)
	{
		super(terminalConfiguration, merchantCredentials, requestType, terminalConfiguration.getCurrencyCode(), languageInformation);

		applyMagStripeData(requestType, cardTender.getMagStripeCardData(), cardTender);

		this.historianInterface = historianInterface;
	}

	/**
	 * Copy Constructor
	 */
	public ConvergeMagStripeCardTransactionRequest(ConvergeMagStripeCardTransactionRequest another)
	{
		super(another);
		// Fields are copied by reference; the strings are immutable, and the historian is shared
		// with the original.
		this.historianInterface = another.historianInterface;
		this.maskedPan = another.maskedPan;

		this.ssl_ksn = another.ssl_ksn;
		this.ssl_encrypted_track1_data = another.ssl_encrypted_track1_data;
		this.ssl_exp_date = another.ssl_exp_date;
		this.ssl_encrypted_track2_data = another.ssl_encrypted_track2_data;
		this.ssl_enc_track_data = another.ssl_enc_track_data;
		this.ssl_enc_track_data_format = another.ssl_enc_track_data_format;
		this.ssl_dukpt = another.ssl_dukpt;
		this.ssl_pin_block = another.ssl_pin_block;
		this.ssl_key_pointer = another.ssl_key_pointer;
		this.ssl_account_type = another.ssl_account_type;

		this.ssl_get_token = another.ssl_get_token;
		this.ssl_add_token = another.ssl_add_token;
		this.ssl_card_present = another.ssl_card_present;
	}

	/**
	 * The tender must not be null, but its mag stripe data may be; most fields are filled only
	 * when that data is present. Order matters: the EBT card type is set before updateFromCardData
	 * and the debit/EBT check below read it.
	 */
	private void applyMagStripeData(ConvergeTransactionType requestType, ECLMagStripeCardData magStripeCardData, CardTender cardTender)
	{
		// Token flags go out only for credit or EMV swipe sales and preauths; for every other
		// request type ssl_get_token and ssl_add_token stay null.
		if (requestType == ConvergeTransactionType.SALE_CREDITCARD || requestType == ConvergeTransactionType.SALE_EMV_SWIPE
			|| requestType == ConvergeTransactionType.PREAUTH_CREDITCARD || requestType == ConvergeTransactionType.PREAUTH_EMV_SWIPE)
		{
			applyTokenFlags(cardTender);
		}

		// Overriding the card type here makes EBT tenders take the PIN and account type branch
		// further down.
		if (magStripeCardData != null && cardTender.isEbtFoodStamp())
		{
			magStripeCardData.setCardType(ECLCardType.EBT_FOOD_STAMP);
		}
		else if (magStripeCardData != null && cardTender.isEbtCashBenefit())
		{
			magStripeCardData.setCardType(ECLCardType.EBT_CASH_BENEFIT);
		}

		// Stays UNKNOWN unless the card was keyed in; this value is also fed to the E4 entry mode
		// conversion.
		ECLTriState cardPresent = ECLTriState.UNKNOWN;
		// Manual entry: take the card present value from the tender
		if (cardTender.isManualCardEntry())
		{
			cardPresent = getManualCardPresent(cardTender);
			// ssl_card_present is only written for manual entry; swiped or dipped reads leave it
			// null.
			setCardPresentIndicator(cardPresent);
		}

		
		if(magStripeCardData != null) {
			
		 if(magStripeCardData.getExpirationDate() != null)
		 {
			ssl_exp_date = CommerceUtils.reverseExpiryDigits(magStripeCardData.getExpirationDate());
		 }
			
		this.maskedPan = magStripeCardData.getMaskedPan();

		ssl_encrypted_track1_data = magStripeCardData.getEncryptedTrack1Data();
		ssl_encrypted_track2_data = magStripeCardData.getEncryptedTrack2Data();
		ssl_ksn = magStripeCardData.getKsn();
		String firstName = magStripeCardData.getFirstName();
		// A null or empty name on the card leaves any name already set on the request unchanged.
		if (firstName != null && !firstName.isEmpty())
		{
			setFirstName(firstName);
		}

		String lastName = magStripeCardData.getLastName();
		if (lastName != null && !lastName.isEmpty())
		{
			setLastName(lastName);
		}
		// Card source
		ssl_enc_track_data = magStripeCardData.getEncryptedCombineTrackData();
		// Track data format and, below, entry capability are dereferenced without a check, so the
		// card data must supply both.
		ssl_enc_track_data_format = magStripeCardData.getTrackDataFormat().getConvergeGatewayString();
		setCardEntryType(magStripeCardData.getSource());

		ssl_pos_mode = magStripeCardData.getPosEntryCapability().getCode();

		ECLPosEntryModeE4 e4 = ECLPosEntryModeUtil.convertCardPosEntryModeToE4(magStripeCardData.getPosEntryMode(), cardPresent);
		// Entry modes the E4 table does not know are sent as null, so the field is left out.
		ssl_entry_mode = ECLPosEntryModeE4.isKnownValue(e4) ? e4.getCode() : null;
		// refunds report an MSR fallback as a plain swipe
		if(isRefundType(requestType) && ECLPosEntryModeE4.EMV_CHIP_MSR_FALLBACK.getCode().equals(ssl_entry_mode)) 
		{
			ssl_entry_mode = ECLPosEntryModeE4.SWIPED.getCode();
		}
		

		// Runs before the PIN and account type block, after card type and entry fields are set.
		updateFromCardData(magStripeCardData);
		if (magStripeCardData.getCardType() == ECLCardType.DEBIT || magStripeCardData.getCardType() == ECLCardType.EBT_CASH_BENEFIT
			|| magStripeCardData.getCardType() == ECLCardType.EBT_FOOD_STAMP)
		{
			//pin stuff
			ECLCardReaderPin cardReaderPin = magStripeCardData.getCardReaderPin();
			// The key pointer is set only together with a PIN block, so a debit read without a PIN
			// sends none of the three PIN fields.
			if (cardReaderPin != null && cardReaderPin.getPin() != null)
			{
				ssl_dukpt = cardReaderPin.getKsn();
				ssl_pin_block = cardReaderPin.getPin();
				ssl_key_pointer = "T";
			}

			//account type is only sent for debit and EBT cards
			ECLAccountType accountType = magStripeCardData.getAccountType();
			// UNSET, UNKNOWN and any other value leave ssl_account_type null, so it is not sent.
			if (accountType != null && accountType != ECLAccountType.UNSET && accountType != ECLAccountType.UNKNOWN)
			{
				switch (accountType)
				{
				case CHECKING:
					ssl_account_type = CHECKING_CODE;
					break;
				case SAVINGS:
					ssl_account_type = SAVINGS_CODE;
					break;
				default:
					break;
				}
			}
		}
	}
	}

	/**
	 * Without a historian or a usable masked PAN this falls back to the parent. Otherwise recent
	 * host history is searched, and both listener paths end with receiver.requestDone.
	 */
	@Override
	public void actUponBadResponse(final ECCTransportReceiver receiver)
	{
		if (historianInterface == null)
		{
			//log warning and delegate to parent
			COMMERCE_LOGGER.warn("actUponBadResponse historian is not defined");
			super.actUponBadResponse(receiver);

		}
		else
		{
			//lookup the card number info
			CardNumberInfo cardNumberInfo = getCardNumberInfo();
			if (cardNumberInfo == null)
			{
				//log warning and delegate to parent
				COMMERCE_LOGGER.warn("actUponBadResponse cannot retrieve card number");
				super.actUponBadResponse(receiver);
			}
			else
			{
				//search the host transaction history to find out if the transaction might have completed
				TransactionSearchVerifier transactionSearchVerifier = new TransactionSearchVerifier(historianInterface, new ECLTransactionSearchListener()
				{
					@Override
					public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface searchCriteria, String searchKey, List<ECLTransactionSearchResult> results)
					{
						//handle the transaction request
						handleTransactionSearchRequest(results, receiver);
					}
					@Override
					public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface searchCriteria, ECCError error)
					{
						// A failed search is reported as a bad response, not as the search error.
						failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseBad));
						receiver.requestDone(ConvergeMagStripeCardTransactionRequest.this);
					}
				}, calculateTotalTransactionAmount());

				COMMERCE_LOGGER.info("actUponBadResponse: about to start search");
				// Looks the transaction up by card prefix, card suffix and this request's merchant
				// transaction id.
				transactionSearchVerifier.searchRecentTransactions(null, cardNumberInfo.first6Digits,
					cardNumberInfo.last4Digits, ssl_merchant_txn_id);
			}
		}
	}

	/**
	 * Only exactly one match counts as proof the transaction completed. Null, empty or several
	 * results go to the parent's bad response handling.
	 */
	protected void handleTransactionSearchRequest(List<ECLTransactionSearchResult> results, ECCTransportReceiver receiver)
	{
		//if we got back only one result then we've found a match and we want to declare the transaction successful
		if (results != null && results.size() == 1)
		{
			//we found a response for this transaction, pull out the pertinent data for constructing the outcome
			ECLTransactionSearchResult result = results.get(0);

			//we successfully did the search and found a single transaction! Hence why we can use the first result
			transactionOutcome = createCardTransactionOutcomeBasedOnSearchResult(result,
				createTransactionOutcomeBasedOnSearchResult(result));

			//now that we've updated the raw transaction response, pass completion back to the receiver
			receiver.requestDone(this);
		}
		else
		{
			//something unexpected happened so revert back to the expected behavior of the parent class if we could not
			//find a transaction result
			COMMERCE_LOGGER.warn("handleTransactionSearchRequest could not find the expected transaction search result");
			super.actUponBadResponse(receiver); 
		}

	}

	/**
	 * Returns null when there is no masked PAN or it has 10 characters or fewer after trimming.
	 * The length check keeps the first six and last four from overlapping; e.g. "123456******7890"
	 * (16) gives "123456" and "7890".
	 */
	protected CardNumberInfo getCardNumberInfo()
	{
		//if we had a masked card number value then attempt to parse the values to check for a match later on to find our transaction
		CardNumberInfo result = null;
		if (!ECLStringUtil.isNullOrEmpty(maskedPan, true))
		{
			//get the card digits for searching for results in the transaction history
			String cleanedMaskedCardNumber = maskedPan.trim();
			int cardNumberSize = cleanedMaskedCardNumber.length();
			if (cardNumberSize > 10)
			{
				String last4Digits = cleanedMaskedCardNumber.substring((cardNumberSize - 4), cardNumberSize);
				String first6Digits = cleanedMaskedCardNumber.substring(0, 6);
				result = new CardNumberInfo(first6Digits, last4Digits);
			}
		}

		return result;
	}

	private boolean isRefundType(ConvergeTransactionType requestType)
	{
		return (requestType == ConvergeTransactionType.STANDALONE_REFUND_CREDITCARD
			|| requestType == ConvergeTransactionType.LINKED_REFUND_CREDITCARD
			|| requestType == ConvergeTransactionType.LINKED_REFUND_DEBITCARD
			|| requestType == ConvergeTransactionType.LINKED_REFUND_FOOD_STAMP);
	}

	/**
	 * Returns UNKNOWN for a null tender or one not marked as manual entry.
	 */
	private ECLTriState getManualCardPresent(CardTender cardTender)
	{
		ECLTriState manualCpValue = ECLTriState.UNKNOWN;

		if (cardTender != null && cardTender.isManualCardEntry())
		{
			manualCpValue = cardTender.getCardPresent();
		}

		return manualCpValue;
	}

	/**
	 * UNKNOWN maps to null so no card present value is sent.
	 */
	private void setCardPresentIndicator(ECLTriState cardPresent)
	{
		switch (cardPresent)
		{
			case YES:
				ssl_card_present = "Y";
				break;
			case NO:
				ssl_card_present = "N";
				break;
			case UNKNOWN: default:
				//no card present value is sent
				ssl_card_present = null;
		}
	}
	
	/**
	 * Unlike ssl_card_present, both flags are always sent explicitly as "Y" or "N" once this runs.
	 */
	private void applyTokenFlags(CardTender cardTender) {
		if(cardTender.isGenerateToken())
		{
			ssl_get_token = "Y";
		} else {
			ssl_get_token = "N";
		}
		if(cardTender.isAddToken())
		{
			ssl_add_token = "Y";
		} else {
			ssl_add_token = "N";
		}
	}
	
}
