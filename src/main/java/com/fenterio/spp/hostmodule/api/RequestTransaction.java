package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCardReaderAttributes;
import com.fenterio.commerce.ECLCommerceError;
import com.fenterio.commerce.ECLTenderInterface;
import com.fenterio.commerce.ECLTransactionInterface;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A TRANSACTION request holding a transaction, a tender, card reader attributes and a reference
 * number. It is the only request type here that can also be read back from JSON.
 */
public class RequestTransaction extends HostModuleRequest {
    protected RequestTransaction() {
    }

    /**
     * Serialized through the wrapper serializer and read back through
     * DeserializerForECLTransactionInterface. Jackson cannot instantiate an interface type without
     * a deserializer or type information, so RequestTransactionDeserialization relies on this
     * annotation.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    @JsonDeserialize(using = DeserializerForECLTransactionInterface.class)
    private ECLTransactionInterface transaction;

    /**
     * Returns the transaction of this RequestTransaction instance
     *
     * @return transaction of this RequestTransaction instance
     */
    public ECLTransactionInterface getTransaction() {
        return transaction;
    }

    /**
     * The tender is an interface type too. It needs DeserializerForECLTenderInterface for the same
     * reason when the request is read back from JSON.
     */
    @JsonSerialize(using = JsonUtility.JsonSerializationWrapperSerializer.class)
    @JsonDeserialize(using = DeserializerForECLTenderInterface.class)
    private ECLTenderInterface tender;

    /**
     * Returns the tender of this RequestTransaction instance
     *
     * @return tender of this RequestTransaction instance
     */
    public ECLTenderInterface getTender() {
        return tender;
    }

    /**
     * A concrete type, so it uses the mapper's default serialization and deserialization.
     */
    private ECLCardReaderAttributes eclCardReaderAttributes;

    /**
     * Returns the eclCardReaderAttributes of this RequestTransaction instance
     *
     * @return eclCardReaderAttributes of this RequestTransaction instance
     */
    public ECLCardReaderAttributes getEclCardReaderAttributes() {
        return eclCardReaderAttributes;
    }

    private String referenceNumber;

    /**
     * Returns the referenceNumber of this RequestTransaction instance
     *
     * @return referenceNumber of this RequestTransaction instance
     */
    public String getReferenceNumber() {
        return referenceNumber;
    }

    /**
     *  Builder to build {@link RequestTransaction}<p>
     *  Create and populate the builder to be able to build your RequestTransaction:<br/><br/>
     *  <pre>
     *  {@code RequestTransaction.Builder builder = new RequestTransaction.Builder();
     *        [You should set the values of your builder created]
     *  //builder.setTransaction(...)
     *  //builder.setTender(...)
     *  //builder.setEclCardReaderAttributes(...)
     *  //builder.setReferenceNumber(...)
     *  //... etc
     *  OperationResultHolder<RequestTransaction> builtObject = builder.build();</pre>
     *
     *  <p>
     *  Call {@link #build()} once that the builder is populated and ready to build.
     *
     */
    public static class Builder extends AbstractBuilder<Builder, RequestTransaction> {
        /**
         * Each call creates a fresh request. The native validation checks transaction, tender,
         * reader attributes and reference number together. The request is returned only on
         * ECLNone, and otherwise it is null.
         */
        public OperationResultHolder<RequestTransaction> build() {
            // Create the object
            RequestTransaction objectToBuild = new RequestTransaction();
            // Copy all values
            copyAllValues(objectToBuild);
            // Validate object through the native bridge
            ECLCommerceError.Codes validationResult = JsonUtility.getEclCommerceErrorCode(HostModuleApiJniBridge.validateRequestTransaction(JsonUtility.toJsonWrapped(objectToBuild)));
            return new OperationResultHolder<>(
                    validationResult,
                    validationResult == ECLCommerceError.Codes.ECLNone ? objectToBuild : null
            );
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleRequest.AbstractBuilder<BuilderObject, ObjectToBuild> {

        protected ECLTransactionInterface transaction;

        protected ECLTenderInterface tender;

        protected ECLCardReaderAttributes eclCardReaderAttributes;

        protected String referenceNumber;

        AbstractBuilder() {
            // Fixed here, so every request built from this builder is tagged TRANSACTION.
            requestType = EnumRequestType.TRANSACTION;
        }

        public BuilderObject setTransaction(ECLTransactionInterface transaction) {
            this.transaction = transaction;
            return self();
        }

        public BuilderObject setTender(ECLTenderInterface tender) {
            this.tender = tender;
            return self();
        }

        public BuilderObject setEclCardReaderAttributes(ECLCardReaderAttributes eclCardReaderAttributes) {
            this.eclCardReaderAttributes = eclCardReaderAttributes;
            return self();
        }

        public BuilderObject setReferenceNumber(String referenceNumber) {
            this.referenceNumber = referenceNumber;
            return self();
        }

        /**
         * The base fields are copied first. The transaction, tender and reader attributes are then
         * shared by reference with the built request.
         */
        protected void copyAllValues(RequestTransaction objectToBuild) {
            super.copyAllValues(objectToBuild);
            objectToBuild.transaction = this.transaction;
            objectToBuild.tender = this.tender;
            objectToBuild.eclCardReaderAttributes = this.eclCardReaderAttributes;
            objectToBuild.referenceNumber = this.referenceNumber;
        }
    }
}
