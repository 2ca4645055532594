/*
 * A read-only view of host resource metadata: an id, a link, and created, modified and expiry
 * timestamps, all held as strings. The class has no setters, so Jackson fills the fields when it
 * reads the host's JSON, and unknown keys are ignored.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Represents common properties which are associated with any resource which resides at the host.
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class ResourceMetadata {
    private String id;
    private String href;
    private String createdAt;
    private String modifiedAt;
    private String expiresAt;

    public String getId() {
        return this.id;
    }

    public String getHRef() {
        return this.href;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getModifiedAt() {
        return this.modifiedAt;
    }

    public String getExpiresAt() {
        return this.expiresAt;
    }
}
