/*
 * Describes a transaction-signature request that holds one transaction identifier string and is
 * built only through its Builder. Build copies the builder's base values and identifier into a new
 * request and has the bridge validate its wrapped JSON form. It returns the resulting error code
 * with the request, or with null when the code is anything other than ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class RequestTransactionSignature extends HostModuleRequest {

	private String transactionIdentifier;

	protected RequestTransactionSignature() {}

	public String getTransactionIdentifier() {
		return transactionIdentifier;
	}

	public static class Builder extends AbstractBuilder<RequestTransactionSignature.Builder, RequestTransactionSignature> {
		public OperationResultHolder<RequestTransactionSignature> build() {
			RequestTransactionSignature builtObject = new RequestTransactionSignature();
			// Copying must come before validation, because the bridge sees only the serialized
			// object.
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateRequestTransactionSignature(JsonUtility.toJsonWrapped(builtObject));
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected RequestTransactionSignature.Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
			extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected String transactionIdentifier;

		AbstractBuilder() {
			super();
			// Set after super() so that this value replaces any request type the base constructor
			// assigned; every request built from this builder is marked TRANSACTION_SIGNATURE.
			this.requestType = EnumRequestType.TRANSACTION_SIGNATURE;
		}

		/**
		 * Add transaction identifier to request.
		 *
		 * @param transactionIdentifier To set in request
		 * @return typed builder for chaining
		 */
		public BuilderObject setTransactionIdentifier(String transactionIdentifier) {
			this.transactionIdentifier = transactionIdentifier;
			return self();
		}

		protected void copyAllValues(RequestTransactionSignature objectToBuild) {
			super.copyAllValues(objectToBuild);

			objectToBuild.transactionIdentifier = transactionIdentifier;
		}
	}
}
