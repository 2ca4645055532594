package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSignatureOption;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Defines an object containing information about a sub account.
 */
public class ECLSubAccountInfo {

    /**
     * Jackson fills these annotated fields directly. They are not final so that deserialization
     * can assign them.
     */
    @JsonProperty("name")
    private String name;

    @JsonProperty("id")
    private String id;

    @JsonProperty("description")
    private String description;

    @JsonProperty("tradeName")
    private String tradeName;

    @JsonProperty("businessPhone")
    private String businessPhone;

    @JsonProperty("businessEmail")
    private String businessEmail;

    @JsonProperty("businessWebsite")
    private String businessWebsite;

    @JsonProperty("signatureOption")
    private ECLSignatureOption signatureOption;

    /**
     * The builder does no validation, including of name and id. Any field that is never set is
     * null in the built object.
     */
    public static class Builder {

        private String name;
        private String id;
        private String description;
        private String tradeName;
        private String businessPhone;
        private String businessEmail;
        private String businessWebsite;
        private ECLSignatureOption signatureOption;

        /**
         * Set the sub account name.
         *
         * @param name Sub account name.
         * @return <code>Builder</code> object with the sub account name.
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Set the sub account ID.
         *
         * @param id Unique ID for each sub account.
         * @return <code>Builder</code> object with the sub account ID.
         */
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        /**
         * Specify the description of the sub account (optional).
         *
         * @param description Sub account description.
         * @return <code>Builder</code> object with the sub account description.
         */
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /**
         * Specify the trade name or doing-business-as (DBA) name of the sub account (optional).
         *
         * @param tradeName Trade name of the sub account.
         * @return <code>Builder</code> object with the sub account trade name.
         */
        public Builder tradeName(String tradeName) {
            this.tradeName = tradeName;
            return this;
        }

        /**
         * Specify the business phone number of the sub account (optional).
         *
         * @param businessPhone Business phone number of the sub account.
         * @return <code>Builder</code> object with the sub account business phone number.
         */
        public Builder businessPhone(String businessPhone) {
            this.businessPhone = businessPhone;
            return this;
        }

        /**
         * Specify the business email of the sub account (optional).
         *
         * @param businessEmail Business email for the sub account.
         * @return <code>Builder</code> object with the sub account business email.
         */
        public Builder businessEmail(String businessEmail) {
            this.businessEmail = businessEmail;
            return this;
        }

        /**
         * Specify the business web site of the sub account when available (optional).
         *
         * @param businessWebsite Specify the business web site of the sub account.
         * @return <code>Builder</code> object with the sub account business web site.
         */
        public Builder businessWebsite(String businessWebsite) {
            this.businessWebsite = businessWebsite;
            return this;
        }

        /**
         * Set the signature option of the sub account (optional).
         *
         * @param signatureOption Signature option of the sub account.
         * @return <code>Builder</code> object with the signature option.
         */
        public Builder signatureOption(ECLSignatureOption signatureOption) {
            this.signatureOption = signatureOption;
            return this;
        }

        /**
         * Builds and returns the <code>ECLSubAccountInfo</code> object.
         *
         * @return ECLSubAccountInfo object with specified fields when available.
         */
        public ECLSubAccountInfo build() {
            return new ECLSubAccountInfo(this);
        }
    }

    /**
     * Each builder field is copied once. Reusing or changing the builder afterwards does not
     * affect objects already built.
     */
    private ECLSubAccountInfo(Builder builder) {
        this.name = builder.name;
        this.id = builder.id;
        this.description = builder.description;
        this.tradeName = builder.tradeName;
        this.businessPhone = builder.businessPhone;
        this.businessEmail = builder.businessEmail;
        this.businessWebsite = builder.businessWebsite;
        this.signatureOption = builder.signatureOption;

    }

    private ECLSubAccountInfo() {
    }

    /**
     * Get the sub account name.
     *
     * @return Sub account name.
     */
    public String getName() {
        // None of these getters substitutes a default. A value absent from both the builder and
        // the JSON is returned as null.
        return name;
    }

    /**
     * Get the sub account ID.
     *
     * @return Unique ID for each sub account.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the description of the sub account.
     *
     * @return Sub account description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the trade name, also known as the doing-business-as (DBA) name, of the sub account.
     *
     * @return Trade name of the sub account.
     */
    public String getTradeName() {
        return tradeName;
    }

    /**
     * Get the business phone number of the sub account.
     *
     * @return Business phone number of the sub account.
     */
    public String getBusinessPhone() {
        return businessPhone;
    }

    /**
     * Get the business email of the sub account.
     *
     * @return Business email for the sub account.
     */
    public String getBusinessEmail() {
        return businessEmail;
    }

    /**
     * Get business web site of the sub account.
     *
     * @return The business web site of the sub account.
     */
    public String getBusinessWebsite() {
        return businessWebsite;
    }

    /**
     * Get the signature option of the sub account.
     *
     * @return Signature option of the sub account.
     */
    public ECLSignatureOption getSignatureOption() {
        return signatureOption;
    }
}
