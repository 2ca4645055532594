/*
 * Pairs a signature-rule type, fixed at construction, with an amount limit that
 * getTransactionAmountLimit returns; the limit starts as null.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaTransactionFlowSignatureRuleType;

public class RuaTransactionFlowSignatureRule {

    private ECLMoney transactionAmountLimit = null;
    /**
     * Final, so a rule's type cannot change once the rule is built; create a new rule instead.
     */
    private final RuaTransactionFlowSignatureRuleType ruleType;

    public RuaTransactionFlowSignatureRule(RuaTransactionFlowSignatureRuleType ruleType) {
        super();
        this.ruleType = ruleType;
    }

    public RuaTransactionFlowSignatureRuleType getRuleType() {
        return ruleType;
    }

    public ECLMoney getTransactionAmountLimit() {
        return transactionAmountLimit;
    }
}
