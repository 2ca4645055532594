/*
 * Holds the result of an authorization, with every field fixed at construction except
 * surchargeStatus, which stays null until setSurchargeStatus is called. The constructor stores its
 * arguments as given, except the prompt string, which it turns into an enum through parsePrompt
 * and does not keep. code is always 0. No getter is shown for the approval code, card brand,
 * masked account or entry mode.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSurchargeStatus;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoAuthorizationResponse {
	/**
	 * A constant initializer, so every instance holds 0.
	 */
	private final int code = 0;
	private final String approvalCode;
	private final String cardBrand;
	private final String maskedAccount;
	private final String entryMode;
	private final ECLMoney accountBalance;
	private final IngenicoTransactionType transactionType;
	private final IngenicoAuthorizationResponsePrompt responsePrompt;
	private final ECLTransactionAuthorizationResult authorizationResult;
	/**
	 * The only field that can change after construction.
	 */
	private ECLSurchargeStatus surchargeStatus;
	
	public IngenicoAuthorizationResponse(final String approvalCode, final String responsePrompt, final String cardBrand, final String maskedAccount, final String entryMode, final ECLMoney accountBalance, final IngenicoTransactionType transactionType, final ECLTransactionAuthorizationResult authorizationResult) {
		this.approvalCode = approvalCode;
		this.cardBrand = cardBrand;
		this.maskedAccount = maskedAccount;
		this.entryMode = entryMode;
		this.accountBalance = accountBalance;
		this.transactionType = transactionType;
		// The prompt is parsed once here, and later reads return the stored enum.
		this.responsePrompt = parsePrompt(responsePrompt);
		this.authorizationResult = authorizationResult;
	}
	
	public ECLMoney getAccountBalance() {
		return accountBalance;
	}

	public IngenicoTransactionType getTransactionType() {
		return transactionType;
	}

	public IngenicoAuthorizationResponsePrompt getResponsePrompt() {
		return responsePrompt;
	}

	public ECLSurchargeStatus getSurchargeStatus() {
		return surchargeStatus;
	}
	
	public void setSurchargeStatus(ECLSurchargeStatus surchargeStatus) {
		this.surchargeStatus = surchargeStatus;
	}

	public ECLTransactionAuthorizationResult getAuthorizationResult() {
		return authorizationResult;
	}
	
	private IngenicoAuthorizationResponsePrompt parsePrompt(final String responsePrompt) {
		// DECLINED is the default for null and for any text that is neither NP nor starts with A.
		IngenicoAuthorizationResponsePrompt returnValue = IngenicoAuthorizationResponsePrompt.DECLINED;
		
		if(responsePrompt != null) {
			// Upper-casing makes the match case-insensitive: "np" gives REENTER_PIN and "approved"
			// gives APPROVED. Nothing is trimmed, so " A" with a leading space gives DECLINED.
			final String trimmedPrompt = responsePrompt.toUpperCase();
			if(trimmedPrompt.equals("NP")) {
				returnValue = IngenicoAuthorizationResponsePrompt.REENTER_PIN;
			}
			else if(trimmedPrompt.startsWith("A")) {
				returnValue = IngenicoAuthorizationResponsePrompt.APPROVED;
			}
		}
		
		return returnValue;
	}
}
