/*
 * Holds one batch's summary: identifiers, merchant and terminal references, timestamps as raw
 * strings, and credit, debit and net item totals. Instances come from three paths: Jackson
 * deserialization through the no-arg constructor and annotated fields, the Builder, or a copy of
 * another instance. No setters exist, so after construction the values change only if Jackson
 * writes the fields.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ECLBatchInformation {

    /**
     * Property names match the field names, and the annotations let Jackson bind private fields
     * that have no setters.
     */
    @JsonProperty("identifier")
    private String identifier;

    /**
     * Dates are kept as the strings received, and nothing here parses or validates their format.
     */
    @JsonProperty("creationDate")
    private String creationDate;

    @JsonProperty("modificationDate")
    private String modificationDate;

    @JsonProperty("merchant")
    private String merchant;

    @JsonProperty("processorAccount")
    private String processorAccount;

    @JsonProperty("processorReference")
    private String processorReference;

    @JsonProperty("terminal")
    private String terminal;

    @JsonProperty("account")
    private String account;

    /**
     * Credits, debits and net are each a count-and-total pair stored as given, and none is derived
     * from the others.
     */
    @JsonProperty("credits")
    private ECLBatchItem credits;

    @JsonProperty("debits")
    private ECLBatchItem debits;

    @JsonProperty("net")
    private ECLBatchItem net;

    /**
     * Needed by Jackson, which creates the object empty and then fills the annotated fields, so
     * every field starts null.
     */
    public ECLBatchInformation() { }

    /**
     * Copies every builder field, and fields the builder never set stay null.
     */
    public ECLBatchInformation(Builder builder) {
        this.identifier = builder.identifier;
        this.creationDate = builder.creationDate;
        this.modificationDate = builder.modificationDate;
        this.merchant = builder.merchant;
        this.processorAccount = builder.processorAccount;
        this.processorReference = builder.processorReference;
        this.terminal = builder.terminal;
        this.account = builder.account;
        this.credits = builder.credits;
        this.debits = builder.debits;
        this.net = builder.net;
    }

    /**
     * Copies field by field; strings are immutable, but the copy shares the same ECLBatchItem
     * instances as the source.
     */
    public ECLBatchInformation(ECLBatchInformation batchInformation) {
        this.identifier = batchInformation.identifier;
        this.creationDate = batchInformation.creationDate;
        this.modificationDate = batchInformation.modificationDate;
        this.merchant = batchInformation.merchant;
        this.processorAccount = batchInformation.processorAccount;
        this.processorReference = batchInformation.processorReference;
        this.terminal = batchInformation.terminal;
        this.account = batchInformation.account;
        this.credits = batchInformation.credits;
        this.debits = batchInformation.debits;
        this.net = batchInformation.net;
    }

    /**
     * Getters return the stored references directly, so an ECLBatchItem returned here may also be
     * held by copies of this object.
     */
    public String getIdentifier() {
        return identifier;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public String getAccount() {
        return account;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getProcessorAccount() {
        return processorAccount;
    }

    public String getProcessorReference() {
        return processorReference;
    }

    public String getTerminal() {
        return terminal;
    }

    public ECLBatchItem getCredits() {
        return credits;
    }

    public ECLBatchItem getDebits() {
        return debits;
    }

    public ECLBatchItem getNet() {
        return net;
    }

    /**
     * Fluent builder: each setter stores its value and returns this so calls chain, and build can
     * be called more than once, each time giving a new instance with the current values.
     */
    public static class Builder {
        private String identifier;
        private String creationDate;
        private String modificationDate;
        private String account;
        private String merchant;
        private String processorAccount;
        private String processorReference;
        private String terminal;
        private ECLBatchItem credits;
        private ECLBatchItem debits;
        private ECLBatchItem net;

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder creationDate(String creationDate) {
            this.creationDate = creationDate;
            return this;
        }

        public Builder modificationDate(String modificationDate) {
            this.modificationDate = modificationDate;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder merchant(String merchant) {
            this.merchant = merchant;
            return this;
        }

        public Builder processorAccount(String processorAccount) {
            this.processorAccount = processorAccount;
            return this;
        }

        public Builder processorReference(String processorReference) {
            this.processorReference = processorReference;
            return this;
        }

        public Builder terminal(String terminal) {
            this.terminal = terminal;
            return this;
        }

        public Builder credits(ECLBatchItem credits) {
            this.credits = credits;
            return this;
        }

        public Builder debits(ECLBatchItem debits) {
            this.debits = debits;
            return this;
        }

        public Builder net(ECLBatchItem net) {
            this.net = net;
            return this;
        }

        /**
         * Example: new Builder().identifier("B1").terminal("T1").build() yields an instance whose
         * other fields are null.
         */
        public ECLBatchInformation build() {
            return new ECLBatchInformation(this);
        }
    }
}
