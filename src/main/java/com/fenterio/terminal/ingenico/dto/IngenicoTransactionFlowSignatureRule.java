/*
 * Describes one signature rule, made of a rule type fixed at construction and an amount limit.
 * Instances are collected through
 * IngenicoTransactionFlowProperties.addTransactionFlowSignatureRule. The limit starts null and is
 * returned exactly as stored.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;

public class IngenicoTransactionFlowSignatureRule {

   private final IngenicoTransactionFlowSignatureRuleType ruleType;
   private ECLMoney                       transactionAmountLimit = null;
   
   public IngenicoTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRuleType ruleType) {
      this.ruleType = ruleType;
   }
   
   public IngenicoTransactionFlowSignatureRuleType getRuleType() {
      return ruleType;
   }
   
   public ECLMoney getTransactionAmountLimit() {
      return transactionAmountLimit;
   }
   
}
