/*
 * Holds the limits handed to ECLStoreAndForwardInterface.setTransactionLimits: delay bounds
 * between transactions, caps on the count and total amount of unprocessed transactions, a
 * per-transaction amount cap, two purge day limits and a pinless debit preference. It is a plain
 * mutable holder; each setter stores its value unchanged and each getter returns it, with no
 * checks between fields.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPinlessDebitPreference;
import com.fenterio.commerce.datatype.annotation.SupportedSince;

@SupportedSince(Version = "6.8.0")
public class ECLStoreAndForwardTransactionLimits
{
    private int maximumMillisecondDelayBetweenTransactions;
    private int minimumMillisecondDelayBetweenTransactions;
    private int maximumTotalUnprocessedTransactionCount;
    private ECLMoney maximumIndividualTransactionAmount;
    private ECLMoney maximumTotalUnprocessedTransactionAmount;
    private int purgeDayLimit;
    private int purgeDayLimitForSuccessfulTransactions;
    private ECLPinlessDebitPreference pinlessDebitPreference;

    /**
     * Sets three counters to 0 explicitly; the purge limits also start at 0 by Java default, while
     * both money caps and the pinless preference start null.
     */
    public ECLStoreAndForwardTransactionLimits()
    {
        maximumMillisecondDelayBetweenTransactions = 0;
        minimumMillisecondDelayBetweenTransactions = 0;
        maximumTotalUnprocessedTransactionCount = 0;
    }

    public int getMaximumMillisecondDelayBetweenTransactions()
    {
        return maximumMillisecondDelayBetweenTransactions;
    }

    /**
     * Accepts any int, including negative values, and is not compared with the minimum delay, so a
     * minimum above the maximum is kept as given.
     */
    public void setMaximumMillisecondDelayBetweenTransactions(int maximumMillisecondDelayBetweenTransactions)
    {
        this.maximumMillisecondDelayBetweenTransactions = maximumMillisecondDelayBetweenTransactions;
    }

    public int getMinimumMillisecondDelayBetweenTransactions()
    {
        return minimumMillisecondDelayBetweenTransactions;
    }

    public void setMinimumMillisecondDelayBetweenTransactions(int minimumMillisecondDelayBetweenTransactions)
    {
        this.minimumMillisecondDelayBetweenTransactions = minimumMillisecondDelayBetweenTransactions;
    }

    /**
     * Zero after construction; the setter takes any int without range checks.
     */
    public int getMaximumTotalUnprocessedTransactionCount()
    {
        return maximumTotalUnprocessedTransactionCount;
    }

    public void setMaximumTotalUnprocessedTransactionCount(int maximumTotalUnprocessedTransactionCount)
    {
        this.maximumTotalUnprocessedTransactionCount = maximumTotalUnprocessedTransactionCount;
    }

    /**
     * Returns the stored ECLMoney reference itself, null until set; the same holds for the total
     * amount cap below.
     */
    public ECLMoney getMaximumIndividualTransactionAmount()
    {
        return maximumIndividualTransactionAmount;
    }

    public void setMaximumIndividualTransactionAmount(ECLMoney maximumIndividualTransactionAmount)
    {
        this.maximumIndividualTransactionAmount = maximumIndividualTransactionAmount;
    }

    public ECLMoney getMaximumTotalUnprocessedTransactionAmount()
    {
        return maximumTotalUnprocessedTransactionAmount;
    }

    public void setMaximumTotalUnprocessedTransactionAmount(ECLMoney maximumTotalUnprocessedTransactionAmount)
    {
        this.maximumTotalUnprocessedTransactionAmount = maximumTotalUnprocessedTransactionAmount;
    }

    public int getPurgeDayLimit()
    {
        return purgeDayLimit;
    }

    /**
     * Kept apart from purgeDayLimitForSuccessfulTransactions; setting one never changes the other.
     */
    public void setPurgeDayLimit(int purgeDayLimit)
    {
        this.purgeDayLimit = purgeDayLimit;
    }

    public int getPurgeDayLimitForSuccessfulTransactions()
    {
        return purgeDayLimitForSuccessfulTransactions;
    }

    public void setPurgeDayLimitForSuccessfulTransactions(int purgeDayLimitForSuccessfulTransactions)
    {
        this.purgeDayLimitForSuccessfulTransactions = purgeDayLimitForSuccessfulTransactions;
    }

    public ECLPinlessDebitPreference getPinlessDebitPreference()
    {
        return pinlessDebitPreference;
    }

    /**
     * Null is stored as given and remains the value until set again.
     */
    public void setPinlessDebitPreference(ECLPinlessDebitPreference pinlessDebitPreference)
    {
        this.pinlessDebitPreference = pinlessDebitPreference;
    }
}
