/*
 * Holds a time-with-time-zone value in a host-module response built through its builder. Build
 * copies the time and the base fields into a fresh response and submits its wrapped JSON to
 * validateResponseAutoSettlementTime. It returns the error code with the response only when the
 * code is ECLNone, and with null otherwise.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.datatype.ECLTimeWithTimeZone;

public class ResponseAutoSettlementTime extends HostModuleResponse {
	private ECLTimeWithTimeZone time;

	protected ResponseAutoSettlementTime() {}

	public ECLTimeWithTimeZone getTime() {
		return time;
	}

	public static class Builder extends AbstractBuilder<Builder, ResponseAutoSettlementTime> {
		public OperationResultHolder<ResponseAutoSettlementTime> build() {
			ResponseAutoSettlementTime builtObject = new ResponseAutoSettlementTime();
			// Each build call creates and fills a new response, so the builder can be reused; the
			// time object itself is shared by reference between the builder and every response
			// built from it.
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateResponseAutoSettlementTime(JsonUtility.toJsonWrapped(builtObject));
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
			extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected ECLTimeWithTimeZone time;

		AbstractBuilder() {}

		/**
		 * @param time To set in response
		 * @return chaining
		 */
		public BuilderObject setTime(ECLTimeWithTimeZone time) {
			this.time = time;
			return self();
		}

		protected void copyAllValues(ResponseAutoSettlementTime objectToBuild) {
			super.copyAllValues(objectToBuild);

			objectToBuild.time = time;
		}
	}
}
