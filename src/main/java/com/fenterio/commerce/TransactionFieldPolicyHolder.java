/*
 * Wraps the "transaction" JSON object as CardFieldPolicies, ignoring other properties; the getter
 * returns null when that object was absent.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
class TransactionFieldPolicyHolder {

    @JsonProperty("transaction")
    private CardFieldPolicies transactionFieldPolicyObject;

    public CardFieldPolicies getTransactionFieldPolicyObject() {
        return transactionFieldPolicyObject;
    }
}
