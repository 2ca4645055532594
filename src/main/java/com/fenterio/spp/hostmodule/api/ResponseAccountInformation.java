/*
 * Carries a terminal configuration and account information in a host-module response that is
 * created only through its builder. Chained setters store both values, which are then copied into
 * a new response after the base HostModuleResponse fields. The response is then serialized and
 * checked by validateResponseAccountInformation. The returned OperationResultHolder always has the
 * error code, and has the response only when that code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLAccountInformation;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTerminalConfiguration;

public class ResponseAccountInformation extends HostModuleResponse {
	private ECLTerminalConfiguration eclTerminalConfiguration;
	private ECLAccountInformation eclAccountInformation;

	protected ResponseAccountInformation() {}

	public ECLTerminalConfiguration getEclTerminalConfiguration() {
		return eclTerminalConfiguration;
	}

	public ECLAccountInformation getEclAccountInformation() {
		return eclAccountInformation;
	}

	public static class Builder extends AbstractBuilder<Builder, ResponseAccountInformation> {
		public OperationResultHolder<ResponseAccountInformation> build() {
			ResponseAccountInformation builtObject = new ResponseAccountInformation();
			// Runs before validation because the bridge checks the serialized form of builtObject;
			// any value that was never set stays null in it.
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateResponseAccountInformation(JsonUtility.toJsonWrapped(builtObject));
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
			extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected ECLTerminalConfiguration eclTerminalConfiguration;
		protected ECLAccountInformation eclAccountInformation;

		AbstractBuilder() {}

		/**
		 * @param eclTerminalConfiguration To set in response
		 * @return chaining
		 */
		public BuilderObject setEclTerminalConfiguration(ECLTerminalConfiguration eclTerminalConfiguration) {
			this.eclTerminalConfiguration = eclTerminalConfiguration;
			return self();
		}

		/**
		 * @param eclAccountInformation To set in response
		 * @return chaining
		 */
		public BuilderObject setEclAccountInformation(ECLAccountInformation eclAccountInformation) {
			this.eclAccountInformation = eclAccountInformation;
			return self();
		}

		protected void copyAllValues(ResponseAccountInformation objectToBuild) {
			// Base fields are copied first, then the two fields of this class; a subclass that
			// overrides this should call super the same way so that no level's values are lost.
			super.copyAllValues(objectToBuild);

			objectToBuild.eclTerminalConfiguration = eclTerminalConfiguration;
			objectToBuild.eclAccountInformation = eclAccountInformation;
		}
	}
}
