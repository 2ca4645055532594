/*
 * Represents one transaction line item as an immutable value whose ten fields are copied from the
 * nested Builder. Builder setters fill fields in any order; build() then reads each field marked
 * with the RequiredField annotation through reflection and throws IllegalStateException carrying
 * that field's message when it is null. The marked fields are gathered once, when Builder is first
 * initialized, into a static map shared by every builder. equals and hashCode cover all ten
 * fields, so two items built from the same inputs compare equal.
 */
package com.fenterio.commerce.datatype;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ECLTransactionLineItem {
    private final String description;
    private final String productCode;
    private final String commodityCode;
    private final String unitOfMeasure;
    private final ECLMoney pricePerUnit;
    private final BigDecimal quantity;
    private final ECLMoney totalCost;
    private final ECLMoney discountAmount;
    private final ECLMoney taxAmount;
    private final BigDecimal taxRate;

    /**
     * Copies references, so later setter calls on the same builder do not change this item, though
     * the money objects are shared with the builder.
     */
    private ECLTransactionLineItem(Builder builder) {
        this.description = builder.description;
        this.productCode = builder.productCode;
        this.commodityCode = builder.commodityCode;
        this.unitOfMeasure = builder.unitOfMeasure;
        this.pricePerUnit = builder.pricePerUnit;
        this.quantity = builder.quantity;
        this.totalCost = builder.totalCost;
        this.discountAmount = builder.discountAmount;
        this.taxAmount = builder.taxAmount;
        this.taxRate = builder.taxRate;
    }

    public String getDescription() {
        return description;
    }

    public ECLMoney getPricePerUnit() {
        return pricePerUnit;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getCommodityCode() {
        return commodityCode;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public ECLMoney getTotalCost() {
        return totalCost;
    }

    public ECLMoney getDiscountAmount() {
        return discountAmount;
    }

    public ECLMoney getTaxAmount() {
        return taxAmount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(o == null) {
            return false;
        }
        Class<?> clazz = o.getClass();
        // The class must match exactly; with the class final no subclass can appear anyway.
        if(ECLTransactionLineItem.class != clazz) {
            return false;
        }
        final ECLTransactionLineItem castedObject = (ECLTransactionLineItem) o;
        // BigDecimal equality is scale-sensitive, so a quantity of 1.0 and one of 1.00 make two
        // items unequal; the same holds for taxRate.
        return (Objects.equals(this.quantity, castedObject.quantity)
                && Objects.equals(this.description, castedObject.description)
                && Objects.equals(this.pricePerUnit, castedObject.pricePerUnit)
                && Objects.equals(this.productCode, castedObject.productCode)
                && Objects.equals(this.commodityCode, castedObject.commodityCode)
                && Objects.equals(this.unitOfMeasure, castedObject.unitOfMeasure)
                && Objects.equals(this.totalCost, castedObject.totalCost)
                && Objects.equals(this.discountAmount, castedObject.discountAmount)
                && Objects.equals(this.taxAmount, castedObject.taxAmount)
                && Objects.equals(this.taxRate, castedObject.taxRate));
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the same ten fields as equals, with 0 for a null field, so
        // equal items hash alike.
        int result = (description != null ? description.hashCode() : 0);
        result = 31 * result + (pricePerUnit != null ? pricePerUnit.hashCode() : 0);
        result = 31 * result + (quantity != null ? quantity.hashCode() : 0);
        result = 31 * result + (productCode != null ? productCode.hashCode() : 0);
        result = 31 * result + (commodityCode != null ? commodityCode.hashCode() : 0);
        result = 31 * result + (unitOfMeasure != null ? unitOfMeasure.hashCode() : 0);
        result = 31 * result + (totalCost != null ? totalCost.hashCode() : 0);
        result = 31 * result + (discountAmount != null ? discountAmount.hashCode() : 0);
        result = 31 * result + (taxAmount != null ? taxAmount.hashCode() : 0);
        result = 31 * result + (taxRate != null ? taxRate.hashCode() : 0);
        return (result);
    }

    public static final class Builder {
        /**
         * Filled once in the static initializer and only read afterwards, keyed by the Builder
         * field and holding the message to throw.
         */
        private static HashMap<Field, String> requiredFieldMessages;
        private String description;
        private String productCode;
        @RequiredField(errorMessageWhenMissing = "missing commodityCode")
        private String commodityCode;
        @RequiredField(errorMessageWhenMissing = "missing unitOfMeasure")
        private String unitOfMeasure;
        private ECLMoney pricePerUnit;
        private BigDecimal quantity;
        private ECLMoney totalCost;
        private ECLMoney discountAmount;
        private ECLMoney taxAmount;
        private BigDecimal taxRate;

        static {
            requiredFieldMessages = new HashMap<>();
            // getDeclaredFields also returns this static map, but only fields carrying
            // RequiredField are recorded, which here are commodityCode and unitOfMeasure.
            for(Field builderField : Builder.class.getDeclaredFields()) {
                RequiredField requiredField = builderField.getAnnotation(RequiredField.class);
                if(requiredField != null) {
                    requiredFieldMessages.put(builderField, requiredField.errorMessageWhenMissing());
                }
            }
        }

        /**
         * Each setter stores its argument without checks, accepting null, and returns the builder
         * so calls can be chained.
         */
        public Builder description(String lineItemDesc) {
            this.description = lineItemDesc;
            return (this);
        }

        public Builder productCode(String itemCode) {
            this.productCode = itemCode;
            return (this);
        }

        public Builder commodityCode(String cCode) {
            this.commodityCode = cCode;
            return (this);
        }

        public Builder unitOfMeasure(String uom) {
            this.unitOfMeasure = uom;
            return (this);
        }


        public Builder pricePerUnit(ECLMoney price) {
            this.pricePerUnit = price;
            return (this);
        }

        public Builder quantity(BigDecimal qty) {
            this.quantity = qty;
            return (this);
        }

        public Builder totalCost(ECLMoney tCost) {
            this.totalCost = tCost;
            return (this);
        }

        public Builder discountAmount(ECLMoney discount) {
            this.discountAmount = discount;
            return (this);
        }

        public Builder taxAmount(ECLMoney taxItemAmount) {
            this.taxAmount = taxItemAmount;
            return (this);
        }

        public Builder taxRate(BigDecimal rate) {
            this.taxRate = rate;
            return (this);
        }

        public ECLTransactionLineItem build() throws IllegalStateException {
            // Only null fails: an empty commodityCode passes. When both required fields are null,
            // which message is thrown depends on HashMap iteration order.
            for(Map.Entry<Field, String> requiredEntry : requiredFieldMessages.entrySet()) {
                try {
                    // The read runs inside Builder, the class declaring these private fields, so
                    // Java access rules allow it without setAccessible.
                    Object fieldValue = requiredEntry.getKey().get(this);
                    if(fieldValue == null) {
                        // IllegalStateException is unchecked and is not caught by the handler
                        // below, so it leaves build() and no item is created.
                        throw(new IllegalStateException(requiredEntry.getValue()));
                    }
                } catch(IllegalAccessException ignoreCausePrivateFieldCannotBeResolved) {
                    // fields that cannot be read are skipped
                }
            }
            return(new ECLTransactionLineItem(this));
        }
    }
}
