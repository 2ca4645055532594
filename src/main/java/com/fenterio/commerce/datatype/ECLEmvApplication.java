package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Holds one EMV application reported by the reader. The JSON keys are aid, rid, pix and label
 * rather than the field names.
 */
public class ECLEmvApplication implements Serializable {

    @JsonProperty(value = "aid")
    private String applicationId;

    @JsonProperty(value = "rid")
    private String registeredId;

    @JsonProperty(value = "pix")
    private String proprietaryId;

    @JsonProperty(value = "label")
    private String applicationLabel;

    /*
    For serialization
     */
    public ECLEmvApplication(){}

    /**
	 * This class groups the attributes related to an EMV Application loaded in the Reader.
	 *
	 * @param applicationId Identifies the EMV Application.
	 * @param registeredId First 5 number of AID.
	 * @param proprietaryId numbers 6 to 11 of AID.
	 * @param applicationLabel Text defining the application.
	 */
    public ECLEmvApplication(String applicationId, String registeredId, String proprietaryId, String applicationLabel) {
        // Values are stored as given. Nothing checks that rid and pix are the parts of the
        // application id they describe.
        this.applicationId = applicationId;
        this.registeredId = registeredId;
        this.proprietaryId = proprietaryId;
        this.applicationLabel = applicationLabel;
    }

    /**
     * Identifies the EMV Application.
     * @return Identifies the EMV Application.
     */
    public String getAid() {
        return applicationId;
    }

    /**
     * First 5 number of AID.
     * @return First 5 number of AID.
     */
    public String getRid() {
        return registeredId;
    }

    /**
     * numbers 6 to 11 of AID.
     * @return numbers 6 to 11 of AID.
     */
    public String getPix() {
        return proprietaryId;
    }

    /**
     * Text defining the application.
     * @return Text defining the application.
     */
    public String getLabel() {
        return applicationLabel;
    }
}
