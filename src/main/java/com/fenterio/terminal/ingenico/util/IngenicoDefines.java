/*
 * Lists debit application identifiers for chip cards, each paired with its card brand.
 * commonDebitAids gathers all six constants into one set.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCardBrand;

import java.util.EnumSet;

public abstract class IngenicoDefines {

    /**
     * An EnumSet iterates in declaration order, not in the order written here, so AMEX comes last
     * when the set is walked.
     */
    public static final EnumSet<CommonDebitAid> commonDebitAids = EnumSet.of(
            CommonDebitAid.COMMON_DEBIT_AID_AMEX,
            CommonDebitAid.COMMON_DEBIT_AID_VISA,
            CommonDebitAid.COMMON_DEBIT_AID_MASTERCARD,
            CommonDebitAid.COMMON_DEBIT_AID_DISCOVER,
            CommonDebitAid.COMMON_DEBIT_AID_UNIONPAY,
            CommonDebitAid.COMMON_DEBIT_AID_DNA);

    /**
     * Common Debit Application Identifiers to enable for chip operations.
     */
    public enum CommonDebitAid {
        /**
         * Identifiers are kept as spaced hex with a leading space; all but the UnionPay entry also
         * end with a space.
         */
        COMMON_DEBIT_AID_VISA(" A0 00 00 00 98 08 40 ", ECLCardBrand.VISA),
        COMMON_DEBIT_AID_MASTERCARD(" A0 00 00 00 04 22 03 ", ECLCardBrand.MASTERCARD),
        COMMON_DEBIT_AID_DISCOVER(" A0 00 00 01 52 40 10 ", ECLCardBrand.DISCOVER),
        COMMON_DEBIT_AID_UNIONPAY(" A0 00 00 03 33 01 01 08", ECLCardBrand.CUP),
        COMMON_DEBIT_AID_DNA(" A0 00 00 06 20 06 20 ", ECLCardBrand.DNA),
        COMMON_DEBIT_AID_AMEX(" A0 00 00 00 25 04 ", ECLCardBrand.AMERICAN_EXPRESS);
        private final String aid;
        private final ECLCardBrand cardBrand;

        CommonDebitAid(String aid, ECLCardBrand cardBrand) {
            this.aid = aid;
            this.cardBrand = cardBrand;
        }

        public String getAid() {
            return aid;
        }

        /**
         * Strips every space, e.g. " A0 00 00 00 25 04 " becomes "A00000002504".
         */
        public String getAidPlain() {
            return aid.replace(" ","");
        }

        public ECLCardBrand getCardBrand() {
            return cardBrand;
        }
    }
}
