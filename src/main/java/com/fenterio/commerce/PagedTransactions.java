/*
 * Extends PaymentTransaction with paging data for a list response: the page tokens, the limit and
 * size, and the items, whose element type the concrete subclass chooses.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
abstract class PagedTransactions<UnifiedGatewayItemType, DeviceInteraction extends UnifiedGatewayRequestData>
        extends PaymentTransaction<DeviceInteraction> {
    @JsonProperty("pageToken")
    private String pageToken;

    @JsonProperty("nextPageToken")
    private String nextPageToken;

    @JsonProperty("limit")
    private int limit;

    @JsonProperty("size")
    private int size;

    @JsonProperty("items")
    private List<UnifiedGatewayItemType> items;

    public String getPageToken() {
        return pageToken;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public int getLimit() {
        return limit;
    }

    public int getSize() {
        return size;
    }

    /**
     * Hands out a read-only view, so callers cannot add or remove items; a missing items property
     * stays null rather than becoming an empty list.
     */
    public List<UnifiedGatewayItemType> getItems() {
        if (this.items == null) {
            return null;
        }

        return Collections.unmodifiableList(this.items);
    }
}
