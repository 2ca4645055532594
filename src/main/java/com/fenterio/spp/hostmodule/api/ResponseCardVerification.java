/*
 * Represents a card-verification result: a card transaction outcome and a verified flag, set on a
 * builder and validated by the bridge when built. The outcome field uses custom Jackson serializer
 * and deserializer classes, while the flag is mapped by default. Build copies both values and the
 * base fields into a new response and validates its wrapped JSON. It returns the response only
 * when the code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardTransactionOutcome;
import com.fenterio.commerce.ECLCommerceError;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

public class ResponseCardVerification extends HostModuleResponse {
	@JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
	@JsonDeserialize(using = DeserializerForECLTransactionOutcome.class)
	private ECLCardTransactionOutcome outcome;
	private boolean isVerified;

	protected ResponseCardVerification() {}

	public ECLCardTransactionOutcome getOutcome() {
		return outcome;
	}
	public boolean getIsVerified() {
		return isVerified;
	}

	public static class Builder extends AbstractBuilder<Builder, ResponseCardVerification> {
		public OperationResultHolder<ResponseCardVerification> build() {
			ResponseCardVerification builtObject = new ResponseCardVerification();
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateResponseCardVerification(JsonUtility.toJsonWrapped(builtObject));
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
			extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected ECLCardTransactionOutcome outcome;
		/**
		 * A primitive boolean, so a builder that never calls setIsVerified builds a response with
		 * isVerified false.
		 */
		protected boolean isVerified;

		AbstractBuilder() {}

		public BuilderObject setOutcome(ECLCardTransactionOutcome outcome) {
			this.outcome = outcome;
			return self();
		}
		public BuilderObject setIsVerified(boolean isVerified) {
			this.isVerified = isVerified;
			return self();
		}

		protected void copyAllValues(ResponseCardVerification objectToBuild) {
			super.copyAllValues(objectToBuild);

			objectToBuild.outcome = outcome;
			// isVerified is copied by value, while outcome is shared by reference with the
			// builder.
			objectToBuild.isVerified = isVerified;
		}
	}
}
