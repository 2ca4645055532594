/*
 * Holds a shopper email address in a host-module response built through its builder. Build copies
 * the address and the base response fields into a new instance and sends its wrapped JSON to
 * validateResponseEmailReceipt. It returns the error code with the response when the code is
 * ECLNone, and with null otherwise.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class ResponseEmailReceipt extends HostModuleResponse {
	private String shopperEmailAddress;

	protected ResponseEmailReceipt() {}

	public String getShopperEmailAddress() {
		return shopperEmailAddress;
	}

	public static class Builder extends AbstractBuilder<Builder, ResponseEmailReceipt> {
		public OperationResultHolder<ResponseEmailReceipt> build() {
			ResponseEmailReceipt builtObject = new ResponseEmailReceipt();
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateResponseEmailReceipt(JsonUtility.toJsonWrapped(builtObject));
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
			extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected String shopperEmailAddress;

		AbstractBuilder() {}

		/**
		 * @param shopperEmailAddress To set in response
		 * @return chaining
		 */
		public BuilderObject setShopperEmailAddress(String shopperEmailAddress) {
			// No format check happens here; any string, including null, is stored as given and is
			// first checked when build passes the response to the bridge.
			this.shopperEmailAddress = shopperEmailAddress;
			return self();
		}

		protected void copyAllValues(ResponseEmailReceipt objectToBuild) {
			super.copyAllValues(objectToBuild);

			objectToBuild.shopperEmailAddress = shopperEmailAddress;
		}
	}
}
