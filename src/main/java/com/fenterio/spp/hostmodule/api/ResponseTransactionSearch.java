/*
 * Holds one page of transaction search results plus a token for the following page, built through
 * a self-typed builder chain. Builder.build creates an empty response and fills it through
 * AbstractBuilder.copyAllValues, first the HostModuleResponse fields and then the list and token.
 * It then serializes the response with JsonUtility.toJsonWrapped and has native code validate it,
 * and puts the object in the OperationResultHolder only when validation yields ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTransactionSearchResult;

import java.util.List;

public class ResponseTransactionSearch extends HostModuleResponse {
    private List<ECLTransactionSearchResult> transactions;
    private String nextPageToken;

    /**
     * Not public, so code outside the package or its subclasses gets instances through
     * Builder.build or JSON deserialization.
     */
    protected ResponseTransactionSearch(){}

    public List<ECLTransactionSearchResult> getTransactions() {
        return transactions;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public static class Builder extends AbstractBuilder<Builder, ResponseTransactionSearch> {

        public OperationResultHolder<ResponseTransactionSearch> build() {
            ResponseTransactionSearch responseTransactionSearch = new ResponseTransactionSearch();
            super.copyAllValues(responseTransactionSearch);

            // validate the built object natively; only a valid object is handed back
            String json = JsonUtility.toJsonWrapped(responseTransactionSearch);
            ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateResponseTransactionSearch(json));
            // Any code other than ECLNone gives a holder with that code and a null object, so
            // callers must check resultCode before using builtObject.
            return new OperationResultHolder<>(result, (result == ECLCommerceError.Codes.ECLNone ? responseTransactionSearch : null));
        }

        @Override
        protected Builder self() {
            return this;
        }

    }

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {
        protected List<ECLTransactionSearchResult> transactions;
        protected String nextPageToken;

        AbstractBuilder(){}

        public BuilderObject setTransactions(List<ECLTransactionSearchResult> transactions) {
            this.transactions = transactions;
            return self();
        }

        public BuilderObject setNextPageToken(String nextPageToken) {
            this.nextPageToken = nextPageToken;
            return self();
        }

        protected void copyAllValues(ResponseTransactionSearch memberWithAllValues) {
            super.copyAllValues(memberWithAllValues);

            // The builder's list reference is assigned as is, so the builder and the built
            // response share the same list instance.
            memberWithAllValues.transactions = this.transactions;
            memberWithAllValues.nextPageToken = this.nextPageToken;
        }
    }
}
