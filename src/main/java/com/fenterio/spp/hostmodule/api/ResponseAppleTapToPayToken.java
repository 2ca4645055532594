/*
 * Wraps a single token string in a host-module response that is obtained only from its builder.
 * Build copies the token and the base response fields into a new instance and validates its
 * wrapped JSON through the bridge. It returns the bridge's error code with the response, or with
 * null unless the code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

public class ResponseAppleTapToPayToken extends HostModuleResponse {
	private String token;

	protected ResponseAppleTapToPayToken() {}

	public String getToken() {
		return token;
	}

	/**
	 * Builder passes itself as BuilderObject, so the inherited setToken returns Builder and calls
	 * can be chained before build.
	 */
	public static class Builder extends AbstractBuilder<Builder, ResponseAppleTapToPayToken> {
		public OperationResultHolder<ResponseAppleTapToPayToken> build() {
			ResponseAppleTapToPayToken builtObject = new ResponseAppleTapToPayToken();
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateResponseAppleTapToPayToken(JsonUtility.toJsonWrapped(builtObject));
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
			extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected String token;

		AbstractBuilder() {}

		/**
		 * @param token The Apple Tap To Pay token
		 * @return chaining
		 */
		public BuilderObject setToken(String token) {
			this.token = token;
			return self();
		}

		protected void copyAllValues(ResponseAppleTapToPayToken objectToBuild) {
			super.copyAllValues(objectToBuild);
			objectToBuild.token = token;
		}
	}
}
