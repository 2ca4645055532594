/*
 * Represents a page of batch information: a list of batch entries plus a token for the next page,
 * set on a builder and validated when built. Build copies both values and the base response fields
 * into a new instance and sends its wrapped JSON to validateResponseBatchList. It returns the
 * bridge's error code with the response only when the code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLBatchInformation;
import com.fenterio.commerce.ECLCommerceError;

import java.util.List;

public class ResponseBatchList extends HostModuleResponse {
	private List<ECLBatchInformation> batchInfos;
	private String nextPageToken;

	protected ResponseBatchList() {}

	public List<ECLBatchInformation> getBatchInfos() {
		return batchInfos;
	}
	public String getNextPageToken() {
		return nextPageToken;
	}

	public static class Builder extends AbstractBuilder<Builder, ResponseBatchList> {
		public OperationResultHolder<ResponseBatchList> build() {
			ResponseBatchList builtObject = new ResponseBatchList();
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateResponseBatchList(JsonUtility.toJsonWrapped(builtObject));
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
			extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected List<ECLBatchInformation> batchInfos;
		protected String nextPageToken;

		AbstractBuilder() {}

		/**
		 * @param batchInfos To set in response
		 * @return chaining
		 */
		public BuilderObject setBatchInfos(List<ECLBatchInformation> batchInfos) {
			// Only the list reference is stored, so the built response shares this list with the
			// caller, and later changes to the list show through.
			this.batchInfos = batchInfos;
			return self();
		}

		/**
		 * @param nextPageToken To set in response
		 * @return chaining
		 */
		public BuilderObject setNextPageToken(String nextPageToken) {
			this.nextPageToken = nextPageToken;
			return self();
		}

		protected void copyAllValues(ResponseBatchList objectToBuild) {
			super.copyAllValues(objectToBuild);

			objectToBuild.batchInfos = batchInfos;
			// Either value may be left null; the builder applies no check of its own before
			// validation.
			objectToBuild.nextPageToken = nextPageToken;
		}
	}
}
