/*
 * Holds the filters for a transaction search as JSON-mapped fields with plain accessors: a date
 * window, an exact identifier, a page size that starts at 10, and single-page paging options.
 * validate decides which rules apply. A non-empty identifier skips all checks; otherwise the
 * from/to window goes through checkDateRange, and any error found is added to a fresh
 * ECLValidationErrors.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
public class ECLSearchCriteria implements ECLSearchCriteriaInterface {
    /**
     * Only sets pageSize's starting value; setPageSize accepts any int, including zero or a
     * negative number, with no check in this class.
     */
    private static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Declared long so that the limit in checkDateRange is computed in long arithmetic. The
     * product 31 * 86400 * 1000 = 2,678,400,000 ms is above the int maximum of 2,147,483,647.
     */
    private static final long SECONDS_PER_DAY = 86400;
    private static final int MAX_RANGE_DAYS = 31;

    @JsonProperty("from")
    private Date from = null;

    @JsonProperty("to")
    private Date to = null;

    @JsonProperty("requireSinglePage")
    private boolean requireSinglePage = false;

    @JsonProperty("singlePageReferenceToken")
    private String singlePageReferenceToken = null;

    @JsonProperty("identifier")
    private String identifier = null;

    @JsonProperty("pageSize")
    private int pageSize = DEFAULT_PAGE_SIZE;

    @Override
    public Date getFrom() {
        return this.from;
    }

    @Override
    public void setFrom(Date from) {
        this.from = from;
    }

    @Override
    public Date getTo() {
        return this.to;
    }

    @Override
    public void setTo(Date to) {
        this.to = to;
    }

    @Override
    public int getPageSize() {
        return this.pageSize;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public boolean getRequireSinglePage() {
        return this.requireSinglePage;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setRequireSinglePage(boolean requireSinglePage) {
        this.requireSinglePage = requireSinglePage;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getSinglePageReferenceToken() {
        return this.singlePageReferenceToken;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setSinglePageReferenceToken(String singlePageReferenceToken) {
        this.singlePageReferenceToken = singlePageReferenceToken;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public ECLValidationErrors validate() {
        // A new error set is built on every call and returned even when empty, never null, so
        // callers test its contents rather than test for null.
        ECLValidationErrors errors = new ECLValidationErrors();
        // If an identifier is present, the search criteria will be valid.
        if (ECLStringUtil.isNullOrEmpty(this.identifier, true)) {
            // If an ID is not present, run date range checks.
            ECCError cmeResult = checkDateRange(this.from, this.to);
            // checkDateRange returns null when the window passes, and in that case nothing is
            // added.
            if (cmeResult != null) {
                errors.addError(cmeResult);
            }
        }
        return errors;

    }

    /**
     * Checks only when both ends are set, so a window that is open on either side passes.
     */
    private ECCError checkDateRange(Date from, Date to) {
        ECCError error = null;
        if (from != null && to != null) {
            // Difference in milliseconds between the two Date.getTime values. A to exactly 31 days
            // after from gives 2,678,400,000, which is not greater than the limit and passes; one
            // more millisecond fails.
            long diff = to.getTime() - from.getTime();
            if (diff < 0) {
                // A to earlier than from is reported on its own, so a reversed window never
                // reaches the width check.
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationStartDateAfterEnd);
            } else if (diff > MAX_RANGE_DAYS * SECONDS_PER_DAY * 1000) {
                error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationDateRangeTooWide);
            }
        }
        return error;
    }
}
