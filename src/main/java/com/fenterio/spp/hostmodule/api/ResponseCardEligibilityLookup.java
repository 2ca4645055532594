/*
 * Carries card eligibility information in a host-module response assembled through its builder.
 * The chained setter stores the info, and build copies it with the base response fields into a new
 * instance. Build then validates that instance's wrapped JSON through
 * validateResponseCardEligibilityLookup. The result holder always has the error code and holds the
 * response only when the code is ECLNone, so callers get null for any other code.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardEligibilityInfo;
import com.fenterio.commerce.ECLCommerceError;

public class ResponseCardEligibilityLookup extends HostModuleResponse {
	private ECLCardEligibilityInfo eclCardEligibilityInfo;

	protected ResponseCardEligibilityLookup() {}

	public ECLCardEligibilityInfo getEclCardEligibilityInfo() {
		return eclCardEligibilityInfo;
	}

	public static class Builder extends AbstractBuilder<Builder, ResponseCardEligibilityLookup> {
		public OperationResultHolder<ResponseCardEligibilityLookup> build() {
			ResponseCardEligibilityLookup builtObject = new ResponseCardEligibilityLookup();
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateResponseCardEligibilityLookup(JsonUtility.toJsonWrapped(builtObject));
			// Only the code is read from the bridge's reply; the returned response is the locally
			// built object, not one parsed from that reply.
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
			extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected ECLCardEligibilityInfo eclCardEligibilityInfo;

		AbstractBuilder() {}

		/**
		 * @param eclCardEligibilityInfo To set in response
		 * @return chaining
		 */
		public BuilderObject setEclCardEligibilityInfo(ECLCardEligibilityInfo eclCardEligibilityInfo) {
			this.eclCardEligibilityInfo = eclCardEligibilityInfo;
			return self();
		}

		protected void copyAllValues(ResponseCardEligibilityLookup objectToBuild) {
			super.copyAllValues(objectToBuild);

			objectToBuild.eclCardEligibilityInfo = eclCardEligibilityInfo;
		}
	}
}
