package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * Informs the EMV Kernel versions used by integration components.
 *
 */
@CsdkApiChange(type = ECLApiChangeType.Add, version = "6.6.0")
public class ECLEmvKernelVersion {
    private final List<ECLEmvContactlessKernelVersion> contactlessKernelVersions;

    private final String contactKernelVersion;

    private final String entryPointVersion;

    /**
     * Jackson builds this through the annotated constructor. The JSON names differ from the field
     * names ("emvContactlessKernelVersions", "emvContactKernelVersion"), so editing them changes
     * the wire format.
     */
    @JsonCreator
    public ECLEmvKernelVersion(@JsonProperty("emvContactlessKernelVersions") List<ECLEmvContactlessKernelVersion> contactlessKernelVersions,
                               @JsonProperty("emvContactKernelVersion") String contactKernelVersion,
                               @JsonProperty("entryPointVersion") String entryPointVersion){

        this.contactKernelVersion = contactKernelVersion;
        this.contactlessKernelVersions = contactlessKernelVersions;
        this.entryPointVersion = entryPointVersion;
    }

    /**
     * Get the emv contactless kernel versions
     *
     * @return a list of contactless kernel versions
     */
    public List<ECLEmvContactlessKernelVersion> getEmvContactlessKernelVersions() {
        // A missing list stays null instead of becoming empty, so callers can tell absent from
        // empty.
        if(contactlessKernelVersions == null)
            return null;

        // The read-only view still shows the stored list, so callers cannot change it through this
        // getter.
        return Collections.unmodifiableList(contactlessKernelVersions);
    }

    /**
     * Get the contact EMV kernel version
     *
     * @return contact kernel version
     */
    public String getEmvContactKernelVersion() {
        return contactKernelVersion;
    }

    /**
     * Get the entry point version
     *
     * @return the entry point version
     */
    public String getEntryPointVersion() {
        return entryPointVersion;
    }
}
