package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLRestaurantChargeReason;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Restaurant data for the transaction.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.1.0")
public class ECLRestaurantData {

    /**
     * The class annotations ignore unknown JSON properties on read and drop null fields on write.
     */
    @JsonProperty("reason")
    private ECLRestaurantChargeReason reason;

    @JsonProperty("employeeReference1")
    private String employeeReference1;

    @JsonProperty("employeeReference2")
    private String employeeReference2;

    @JsonProperty("checkNumber")
    private String checkNumber;

    @JsonProperty("tableNumber")
    private String tableNumber;

    /**
     * A primitive int, so it is 0 when never set and is always written, since NON_NULL drops only
     * nulls. A 0 here cannot be told apart from "not given".
     */
    @JsonProperty("numberOfGuests")
    private int numberOfGuests;

    @JsonProperty("foodTotal")
    private ECLMoney foodTotal;

    @JsonProperty("foodDescription")
    private String foodDescription;

    @JsonProperty("beverageTotal")
    private ECLMoney beverageTotal;

    @JsonProperty("beverageDescription")
    private String beverageDescription;

    /**
     * Initializes a default instance of the ECLRestaurantData class
     */
    public ECLRestaurantData() {
    }

    /**
     * Reached only through Builder.build(), after the required fields pass. Builder setters assign
     * new references rather than mutate, so builder calls made after build() do not change this
     * object.
     */
    private ECLRestaurantData(Builder builder) {
        this.reason = builder.reason;
        this.employeeReference1 = builder.employeeReference1;
        this.employeeReference2 = builder.employeeReference2;
        this.checkNumber = builder.checkNumber;
        this.tableNumber = builder.tableNumber;
        this.numberOfGuests = builder.numberOfGuests;
        this.foodTotal = builder.foodTotal;
        this.foodDescription = builder.foodDescription;
        this.beverageTotal = builder.beverageTotal;
        this.beverageDescription = builder.beverageDescription;
    }

    /**
     * Gets the reason for the transaction.
     *
     * @return <c>ECLRestaurantChargeReason</c> enum value.
     */
    public ECLRestaurantChargeReason getReason() {
        return this.reason;
    }

    /**
     * Gets the first employee reference.
     *
     * @return <c>String</c> containing the first employee reference.
     */
    @JsonIgnore
    public String getEmployeeReference1() {
        return this.employeeReference1;
    }

    /**
     * Gets the second employee reference.
     *
     * @return <c>String</c> containing the second employee reference.
     */
    @JsonIgnore
    public String getEmployeeReference2() {
        return this.employeeReference2;
    }

    /**
     * Gets the check number for the transaction.
     *
     * @return <c>String</c> containing the check number.
     */
    @JsonIgnore
    public String getCheckNumber() {
        return this.checkNumber;
    }

    /**
     * Gets the table number for the transaction.
     *
     * @return <c>String</c> containing the table number.
     */
    @JsonIgnore
    public String getTableNumber() {
        return this.tableNumber;
    }

    /**
     * Gets the number of guests.
     *
     * @return <c>int</c> containing the number of guests.
     */
    public int getNumberOfGuests() {
        return this.numberOfGuests;
    }

    /**
     * Gets the food total for the transaction.
     *
     * @return <c>ECLMoney</c> instance representing the food total.
     */
    public ECLMoney getFoodTotal() {
        return this.foodTotal;
    }

    /**
     * Gets the food description of the transaction.
     *
     * @return <c>String</c> containing the food description.
     */
    public String getFoodDescription() {
        return this.foodDescription;
    }

    /**
     * Gets the beverage total for the transaction.
     *
     * @return <c>ECLMoney</c> instance representing the beverage total.
     */
    public ECLMoney getBeverageTotal() {
        return this.beverageTotal;
    }

    /**
     * Gets the beverage description of the transaction.
     *
     * @return <c>String</c> containing the beverage description.
     */
    public String getBeverageDescription() {
        return this.beverageDescription;
    }

    /**
     * build() returns null instead of throwing when a required value is missing, so callers must
     * check its result. Required values are reason, employeeReference1 and checkNumber; everything
     * else is optional.
     */
    public static class Builder {

        private ECLRestaurantChargeReason reason;
        private String employeeReference1;
        private String employeeReference2;
        private String checkNumber;
        private String tableNumber;
        private int numberOfGuests;
        private ECLMoney foodTotal;
        private String foodDescription;
        private ECLMoney beverageTotal;
        private String beverageDescription;

        /**
         * Sets the Reason for the transaction.
         *
         * @param value <c>ECLRestaurantChargeReason</c> enum value.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder reason(ECLRestaurantChargeReason value) {
            // Required. If this is left null, build() returns null.
            this.reason = value;
            return this;
        }

        /**
         * Sets the first employee reference.
         *
         * @param value <c>String</c> containing the first employee reference.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder employeeReference1(String value) {
            // Required. If this is null or empty, build() returns null.
            this.employeeReference1 = value;
            return this;
        }

        /**
         * Sets the check number for the transaction.
         *
         * @param value <c>String</c> containing the check number.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder checkNumber(String value) {
            // Required. If this is null or empty, build() returns null.
            this.checkNumber = value;
            return this;
        }

        /**
         * Sets the table number for the transaction.
         *
         * @param value <c>String</c> containing the table number.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder tableNumber(String value) {
            this.tableNumber = value;
            return this;
        }

        /**
         * Sets the second employee reference.
         *
         * @param value <c>String</c> containing the second employee reference.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder employeeReference2(String value) {
            this.employeeReference2 = value;
            return this;
        }

        /**
         * Sets the number of guests.
         *
         * @param value <c>int</c> containing the number of guests.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder numberOfGuests(int value) {
            // No range check; zero or negative counts reach the built object unchanged.
            this.numberOfGuests = value;
            return this;
        }

        /**
         * Sets the food total for the transaction.
         *
         * @param value <c>ECLMoney</c> instance representing the food total.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder foodTotal(ECLMoney value) {
            // Keeps a new ECLMoney built from the argument's currency code and amount, not the
            // caller's instance. A null argument clears any total set earlier.
            this.foodTotal = null;
            if (value != null) {
                this.foodTotal = new ECLMoney(value.getCurrencyCode(), value.getAmount());
            }
            return this;
        }

        /**
         * Sets the food description of the transaction.
         *
         * @param value <c>String</c> containing the food description.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder foodDescription(String value) {
            this.foodDescription = value;
            return this;
        }

        /**
         * Sets the beverage total for the transaction.
         *
         * @param value <c>ECLMoney</c> instance representing the beverage total.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder beverageTotal(ECLMoney value) {
            // Same copy-or-clear rule as foodTotal.
            this.beverageTotal = null;
            if (value != null) {
                this.beverageTotal = new ECLMoney(value.getCurrencyCode(), value.getAmount());
            }
            return this;
        }

        /**
         * Sets the beverage description of the transaction.
         *
         * @param value <c>String</c> containing the beverage description.
         * @return <c>ECLRestaurantData.Builder</c> object
         */
        public Builder beverageDescription(String value) {
            this.beverageDescription = value;
            return this;
        }

        /**
         * Constructs a <c>ECLRestaurantData</c> object with the arguments supplied to the builder.
         * Returns null if the reason, the first employee reference or the check number is missing.
         * @return <c>ECLRestaurantData</c> object, or null.
         * @see ECLRestaurantData
         */
        public ECLRestaurantData build() {
            // A restaurant data set with a null reason will not be part of the transaction information.
            if (this.reason == null) {
                return null;
            }

            // A restaurant data set with a null employee reference will not be part of the transaction information.
            if (ECLStringUtil.isNullOrEmpty(this.employeeReference1, true)) {
                return null;
            }

            // A restaurant data set with a null check number will not be part of the transaction information.
            if (ECLStringUtil.isNullOrEmpty(this.checkNumber, true)) {
                return null;
            }

            // tableNumber, employeeReference2, guest count, totals and descriptions may all be
            // unset here.
            return new ECLRestaurantData(this);
        }
    }
}
