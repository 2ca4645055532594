package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;

import java.util.Date;

/**
 * Setters accept any value, including null dates or a reversed range. Limits are reported only by
 * validate(). In ECLSearchCriteria, validate() checks the 31-day span and the from/to order only
 * when both dates are non-null and the identifier is null or empty. A span of exactly 31 days is
 * accepted. pageSize defaults to 10 there and is never range-checked.
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
public interface ECLSearchCriteriaInterface {
    /**
     * Gets the value indicating the date/time from which
     * transactions should be searched that were created after this date/time.
     * This may return null.
     */
    Date getFrom();
    /**
     * Sets the value indicating the date/time from which
     * transactions should be searched. This parameter will limit the results to
     * transactions created after this date/time. The maximum range between
     * "from" and "to" is 31 days.
     */
    void setFrom(Date from);
    /**
     * Gets the value indicating the date/time up to which
     * transactions should be searched that were created before this date/time.
     * This may return null.
     */
    Date getTo();
    /**
     * Sets the value indicating the date/time up to which
     * transactions should be searched. This parameter will limit the results to
     * transactions created before this date/time. The maximum range between
     * "from" and "to" is 31 days.
     */
    void setTo(Date to);
    /**
     * Gets the value indicating the page size of the search result.
     */
    int getPageSize();
    /**
     * Sets the desired page size of the search result.
     */
    void setPageSize(int pageSize);
    /**
     * Gets the indicator that the search result must be limited
     * to a single page, and a reference token issued if required.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    boolean getRequireSinglePage();
    /**
     * Sets the indicator that the search result must be limited
     * to a single page, and a reference token issued if required.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    void setRequireSinglePage(boolean requireSinglePage);
    /**
     * Gets the reference token, if any, used to identify the next
     * result page in a multi-page fetch request.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    String getSinglePageReferenceToken();
    /**
     * Sets the reference token used to identify the next
     * result page in a multi-page fetch request.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    void setSinglePageReferenceToken(String singlePageReferenceToken);
    /**
     * Gets the unique identifier of the transaction to be
     * returned. This may return null.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    String getIdentifier();
    /**
     * Sets the unique identifier of the transaction to be
     * returned. If this parameter is present, the date range is not validated.
     */
    @CsdkApiChange(type = ECLApiChangeType.Add, version = "6.8.0")
    void setIdentifier(String identifier);
    /**
     * Validates the search criteria, and returns a set of
     * errors, if any.
     */
    ECLValidationErrors validate();
}
