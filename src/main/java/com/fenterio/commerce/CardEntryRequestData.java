/*
 * Bundles a card, its entry mode and a terminal object into one immutable JSON request body, and
 * NON_NULL inclusion drops any of the three left null.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonInclude(JsonInclude.Include.NON_NULL)
class CardEntryRequestData {
	private final PaymentCardInfo card;
	private final UnifiedGatewayEnumCardEntryMode accountEntryMode;
	/**
	 * The terminal is written and read through dedicated sensitive-data serializer and
	 * deserializer classes instead of Jackson's default bean handling.
	 */
	@JsonDeserialize(using = ECCSensitiveDataInterfaceDeserializer.class)
	@JsonSerialize(using = ECCSensitiveDataInterfaceSerializer.class)
	private final ECCSensitiveDataInterface terminal;

	CardEntryRequestData(PaymentCardInfo card,
						UnifiedGatewayEnumCardEntryMode accountEntryMode,
						ECCSensitiveDataInterface terminal) {
		this.card = card;
		this.accountEntryMode = accountEntryMode;
		this.terminal = terminal;
	}
}
