/*
 * Defines a transaction-search request that carries one search criteria object and can be created
 * only through its builder. Setters on the generic AbstractBuilder store values. Builder.build
 * creates a fresh request, copies the builder's values into it, serializes it with
 * JsonUtility.toJsonWrapped and hands it to HostModuleApiJniBridge for validation. The error code
 * read from the bridge's reply goes into an OperationResultHolder, which holds the request only
 * when that code is ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionSearchCriteriaInterface;

public class RequestTransactionSearch extends HostModuleRequest {
	private ECLTransactionSearchCriteriaInterface searchCriteria;

	/**
	 * Protected so that callers get instances from Builder, which fills the private field through
	 * copyAllValues.
	 */
	protected RequestTransactionSearch() {}

	public ECLTransactionSearchCriteriaInterface getSearchCriteria() {
		return searchCriteria;
	}

	public static class Builder extends AbstractBuilder<RequestTransactionSearch.Builder, RequestTransactionSearch> {
		public OperationResultHolder<RequestTransactionSearch> build() {
			RequestTransactionSearch builtObject = new RequestTransactionSearch();
			copyAllValues(builtObject);

			String resultJsonWrapped = HostModuleApiJniBridge.validateRequestTransactionSearch(JsonUtility.toJsonWrapped(builtObject));
			ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(resultJsonWrapped);

			return new OperationResultHolder<>(result, result == ECLCommerceError.Codes.ECLNone ? builtObject : null);
		}

		@Override
		protected RequestTransactionSearch.Builder self() {return this;}
	}

	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild>
		extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

		protected ECLTransactionSearchCriteriaInterface searchCriteria;

		AbstractBuilder() {
			super();
			this.requestType = EnumRequestType.TRANSACTION_SEARCH;
		}

		/**
		 * Add search criteria to request.
		 *
		 * @param searchCriteria To set in request
		 * @return typed builder for chaining
		 */
		public BuilderObject setSearchCriteria(ECLTransactionSearchCriteriaInterface searchCriteria) {
			this.searchCriteria = searchCriteria;
			return self();
		}

		protected void copyAllValues(RequestTransactionSearch objectToBuild) {
			super.copyAllValues(objectToBuild);

			objectToBuild.searchCriteria = searchCriteria;
		}
	}
}
