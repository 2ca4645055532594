/*
 * Carries signature data for a transaction response and is built like the other response types.
 * Builder.build copies the base response fields and then eclSignatureData into a fresh object, has
 * the native layer validate its wrapped JSON form, and returns the object only on ECLNone.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLSignatureData;

public class ResponseTransactionSignature extends HostModuleResponse {
    private ECLSignatureData eclSignatureData;

    protected ResponseTransactionSignature(){}

    public ECLSignatureData getEclSignatureData() {
        return eclSignatureData;
    }

    public static class Builder extends AbstractBuilder<Builder, ResponseTransactionSignature> {

        public OperationResultHolder<ResponseTransactionSignature> build() {
            ResponseTransactionSignature responseTransactionSignature = new ResponseTransactionSignature();
            // Builder does not override copyAllValues, so this runs AbstractBuilder's version,
            // which fills the HostModuleResponse fields before eclSignatureData.
            super.copyAllValues(responseTransactionSignature);

            // validate the built object natively; only a valid object is handed back
            String json = JsonUtility.toJsonWrapped(responseTransactionSignature);
            ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateResponseTransactionSignature(json));
            return new OperationResultHolder<>(result, (result == ECLCommerceError.Codes.ECLNone ? responseTransactionSignature : null));
        }

        @Override
        protected Builder self() {
            return this;
        }

    }

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild> {
        protected ECLSignatureData eclSignatureData;

        AbstractBuilder(){}

        public BuilderObject setEclSignatureData(ECLSignatureData eclSignatureData) {
            this.eclSignatureData = eclSignatureData;
            // self() returns the concrete Builder, so setters chain without casts, as in new
            // Builder().setEclSignatureData(d).build().
            return self();
        }

        protected void copyAllValues(ResponseTransactionSignature memberWithAllValues) {
            super.copyAllValues(memberWithAllValues);

            memberWithAllValues.eclSignatureData = this.eclSignatureData;
        }
    }
}
