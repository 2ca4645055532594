/*
 * Packs a ciphered payload, the keyRandomData string and the length of the decrypted data for
 * passing across JNI. Instances come from Builder.build, which copies the three builder fields
 * into a new object, serializes it with toJsonWrapped and has native validateSensitiveDataCarrier
 * check it. The object is returned in the holder only when the code is ECLNone. Unlike the
 * response builders, its AbstractBuilder extends AbstractBuilderBase directly and copies only its
 * own fields.
 */
package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Sensitive Data Carrier through Jni to the cpp sdk
 * */
public class SensitiveDataCarrier {

    private int decryptedDataLength;
    private String cipheredData;
    private String keyRandomData;

    protected SensitiveDataCarrier(){}

    public int getDecryptedDataLength() {
        return decryptedDataLength;
    }

    public String getCipheredData() {
        return cipheredData;
    }

    public String getKeyRandomData() {
        return keyRandomData;
    }

    public static class Builder extends AbstractBuilder<Builder, SensitiveDataCarrier> {

        public OperationResultHolder<SensitiveDataCarrier> build() {
            SensitiveDataCarrier sensitiveDataCarrier = new SensitiveDataCarrier();
            super.copyAllValues(sensitiveDataCarrier);

            // validate the built object natively; only a valid object is handed back
            String json = JsonUtility.toJsonWrapped(sensitiveDataCarrier);
            ECLCommerceError.Codes result = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateSensitiveDataCarrier(json));
            // On any other code the holder carries that code and a null object, so an unvalidated
            // carrier is never handed out.
            return new OperationResultHolder<>(result, (result == ECLCommerceError.Codes.ECLNone ? sensitiveDataCarrier : null));
        }

        @Override
        protected Builder self() {
            return this;
        }

    }

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends AbstractBuilderBase<BuilderObject, ObjectToBuild> {
        //field properties
        protected int decryptedDataLength;
        protected String cipheredData;
        protected String keyRandomData;

        AbstractBuilder(){}

        /**
         * If this setter is never called the length stays 0, and that 0 is what gets serialized
         * and validated.
         */
        public BuilderObject setDecryptedDataLength(int decryptedDataLength) {
            this.decryptedDataLength = decryptedDataLength;
            return self();
        }

        public BuilderObject setCipheredData(String cipheredData) {
            this.cipheredData = cipheredData;
            return self();
        }

        public BuilderObject setKeyRandomData(String keyRandomData) {
            this.keyRandomData = keyRandomData;
            return self();
        }

        /**
         * No base copyAllValues is called here, so these three fields are all that reach the built
         * object.
         */
        protected void copyAllValues(SensitiveDataCarrier memberWithAllValues) {
            memberWithAllValues.decryptedDataLength = this.decryptedDataLength;
            memberWithAllValues.cipheredData = this.cipheredData;
            memberWithAllValues.keyRandomData = this.keyRandomData;
        }
    }
}
