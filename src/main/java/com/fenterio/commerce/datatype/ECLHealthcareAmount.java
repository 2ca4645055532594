/*
 * Holds one optional money amount per healthcare category of a transaction. Each amount has its
 * own getter and setter with no checks, so any amount may be null, and a setter stores the
 * reference it is given.
 */
package com.fenterio.commerce.datatype;

/**
 * Healthcare amounts of a transaction, by category. An amount that is not set is null.
 */
public class ECLHealthcareAmount {
    /**
     * Every amount starts null and stays null until its setter is called, so readers must handle
     * null for each category.
     */
    private ECLMoney overTheCounterAmount;
    private ECLMoney prescriptionAmount;
    private ECLMoney clinicAmount;
    private ECLMoney dentalAmount;
    private ECLMoney visionAmount;
    private ECLMoney transitAmount;

    public ECLMoney getOverTheCounterAmount() {
        return overTheCounterAmount;
    }

    /**
     * Passing null clears this category again; the other categories are untouched.
     */
    public void setOverTheCounterAmount(ECLMoney overTheCounterAmount) {
        this.overTheCounterAmount = overTheCounterAmount;
    }

    public ECLMoney getPrescriptionAmount() {
        return prescriptionAmount;
    }

    public void setPrescriptionAmount(ECLMoney prescriptionAmount) {
        this.prescriptionAmount = prescriptionAmount;
    }

    public ECLMoney getClinicAmount() {
        return clinicAmount;
    }

    public void setClinicAmount(ECLMoney clinicAmount) {
        this.clinicAmount = clinicAmount;
    }

    public ECLMoney getDentalAmount() {
        return dentalAmount;
    }

    public void setDentalAmount(ECLMoney dentalAmount) {
        this.dentalAmount = dentalAmount;
    }

    public ECLMoney getVisionAmount() {
        return visionAmount;
    }

    public void setVisionAmount(ECLMoney visionAmount) {
        this.visionAmount = visionAmount;
    }

    public ECLMoney getTransitAmount() {
        return transitAmount;
    }

    public void setTransitAmount(ECLMoney transitAmount) {
        this.transitAmount = transitAmount;
    }
}
