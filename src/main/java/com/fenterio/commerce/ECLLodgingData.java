package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLodgingProgramCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLStringUtil;
import com.fenterio.commerce.datatype.annotation.CsdkApiChange;
import com.fenterio.commerce.datatype.annotation.ECLApiChangeType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper class to indicate data abut a lodging transaction.
 * The following object is not immutable and users can change the data or create objects using
 * this class without using the Builder Pattern Class {@link ECLLodgingData.Builder}.
 *
 * @since 7.0.0
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@CsdkApiChange(type = ECLApiChangeType.Add, version = "7.0.0")
public class ECLLodgingData {
    @JsonProperty("folioReference")
    private String folioReference;
    @JsonProperty("programCode")
    private ECLLodgingProgramCode programCode;
    /**
     * Dates are kept out of JSON; only the text forms below are serialized.
     */
    @JsonIgnore
    private Date arrivalDate;
    /**
     * Four-digit year, two-digit month and day, dash separated. It uses the JVM default time zone,
     * so a formatted Date reads back as local midnight of that day, without its time.
     */
    @JsonIgnore
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * After deserialization only this text is set; getArrivalDate parses it on first use.
     */
    @JsonProperty("arrivalDate")
    private String arrivalDateText;
    @JsonIgnore
    private Date departureDate;
    @JsonProperty("departureDate")
    private String departureDateText;

    /**
     * Defaults to 0. build rejects negatives, but values read from JSON are not checked.
     */
    @JsonProperty("durationOfStay")
    private int durationOfStay;
    @JsonProperty("roomNumber")
    private String roomNumber;
    @JsonProperty("roomRate")
    private ECLMoney roomRate;
    @JsonProperty("employeeReference")
    private String employeeReference;
    @JsonProperty("ticketReference")
    private String ticketReference;
    @JsonProperty("guestName")
    private String guestName;
    @JsonProperty("extraChargesTotal")
    private ECLMoney extraChargesTotal;
    @JsonProperty("extraCharges")
    private List<ECLLodgingExtraCharge> extraCharges;

    /**
     * Creates an instance with no lodging details
     */
    public ECLLodgingData() {
    }

    /**
     * Each build copies the builder's references, so two objects built from one builder share the
     * same extra-charge list and money objects.
     */
    private ECLLodgingData(Builder builder) {
        this.folioReference = builder.folioReference;
        this.programCode = builder.programCode;
        this.arrivalDate = builder.arrivalDate;

        // The text form exists only when a date was given; the no-arg constructor leaves both date
        // and text null.
        if(arrivalDate != null)
        {
            synchronized (DATE_FORMAT) { arrivalDateText = DATE_FORMAT.format(arrivalDate); }
        }
        
        this.departureDate = builder.departureDate;

        if(departureDate != null)
        {
            synchronized (DATE_FORMAT) { departureDateText = DATE_FORMAT.format(departureDate); }
        }

        this.durationOfStay = builder.durationOfStay;
        this.roomNumber = builder.roomNumber;
        this.roomRate = builder.roomRate;
        this.employeeReference = builder.employeeReference;
        this.ticketReference = builder.ticketReference;
        this.guestName = builder.guestName;
        this.extraChargesTotal = builder.extraChargesTotal;
        this.extraCharges = builder.extraCharges;
    }

    public String getFolioReference() {
        return folioReference;
    }

    public ECLLodgingProgramCode getProgramCode() {
        return programCode;
    }

    /**
     * Parses the text once and caches the Date. Unparseable text leaves null, and parsing is tried
     * again on every call.
     */
    @JsonIgnore
    public synchronized Date getArrivalDate() {
        if (arrivalDate == null && !ECLStringUtil.isNullOrEmpty(arrivalDateText, true)) {
            try {
                // The default format is lenient, so an out-of-range month or day rolls over
                // instead of failing. Text after the date is ignored.
                synchronized (DATE_FORMAT) { arrivalDate = DATE_FORMAT.parse(arrivalDateText.trim()); }
            } catch (ParseException e) {
                // Invalid/unparseable date value ignored
            }
        }

        return arrivalDate;
    }

    /**
     * Returns the text as stored, untrimmed and not checked as a date.
     */
    @JsonIgnore
    public String getArrivalDateAsString() {
        return arrivalDateText;
    }

    /**
     * Same lazy, cached parse as getArrivalDate.
     */
    @JsonIgnore
    public synchronized Date getDepartureDate() {
        if (departureDate == null && !ECLStringUtil.isNullOrEmpty(departureDateText, true)) {
            try {
                synchronized (DATE_FORMAT) { departureDate = DATE_FORMAT.parse(departureDateText.trim()); }
            } catch (ParseException e) {
                // Invalid/unparseable date value ignored
            }
        }

        return departureDate;
    }

    @JsonIgnore
    public String getDepartureDateAsString() {
        return departureDateText;
    }


    public int getDurationOfStay() {
        return durationOfStay;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public ECLMoney getRoomRate() {
        return roomRate;
    }

    public String getEmployeeReference() {
        return employeeReference;
    }

    public String getTicketReference() {
        return ticketReference;
    }

    public String getGuestName() {
        return guestName;
    }

    public ECLMoney getExtraChargesTotal() {
        return extraChargesTotal;
    }

    public List<ECLLodgingExtraCharge> getExtraCharges() {
        return extraCharges;
    }

    /**
     * build returns null rather than throwing when requirements fail, so callers must check the
     * result.
     */
    public static class Builder {

        private String folioReference;
        private ECLLodgingProgramCode programCode;
        private Date arrivalDate;
        private Date departureDate;
        private int durationOfStay;
        private String roomNumber;
        private ECLMoney roomRate;
        private String employeeReference;
        private String ticketReference;
        private String guestName;
        private ECLMoney extraChargesTotal;
        private List<ECLLodgingExtraCharge> extraCharges;
        /**
         * Defaults to false, so a folio reference is required unless isUpdate(true) is called.
         */
        private boolean isUpdate = false;

        public Builder() {
            isUpdate = false;
            durationOfStay = 0;
        }

        /**
         * @param isUpdate, when true, means we use this builder to update a LodgingData object;
         *                  the folio reference is then not required.
         * @return Builder. allow chaining
         */
        public Builder isUpdate(boolean isUpdate) {
            this.isUpdate = isUpdate;
            return this;
        }

        /**
         * The folio reference. Required unless the builder is used for an update.
         *
         * @param folioReference folio Reference
         * @return Builder
         */
        public Builder folioReference(String folioReference) {
            this.folioReference = folioReference;
            return this;
        }

        /**
         * May be used to indicate special processing for hotel/property stays.
         *
         * @param programCode programCode
         * @return Builder
         */
        public Builder programCode(ECLLodgingProgramCode programCode) {
            this.programCode = programCode;
            return this;
        }

        /**
         * The guest's arrival date of the folio.
         *
         * @param arrivalDate arrival Date
         * @return Builder
         */
        public Builder arrivalDate(Date arrivalDate) {
            this.arrivalDate = arrivalDate;
            return this;
        }

        /**
         * The guest's departure date of the folio.
         *
         * @param departureDate departure Date
         * @return Builder
         */
        public Builder departureDate(Date departureDate) {
            this.departureDate = departureDate;
            return this;
        }

        /**
         * Duration of the stay (nights) of the folio.
         *
         * @param durationOfStay duration Of stay
         * @return Builder
         */
        public Builder durationOfStay(int durationOfStay) {
            this.durationOfStay = durationOfStay;
            return this;
        }

        /**
         * The guest's room number
         *
         * @param roomNumber room Number
         * @return Builder
         */
        public Builder roomNumber(String roomNumber) {
            this.roomNumber = roomNumber;
            return this;
        }

        /**
         * Total room rate for the stay.
         *
         * @param roomRate Total room rate for the stay as a currency amount.
         * @return Builder
         */
        public Builder roomRate(ECLMoney roomRate) {
            // Copies the money, so later changes to the caller's object do not reach this builder;
            // null stays null.
            this.roomRate = roomRate != null ? new ECLMoney(roomRate.getCurrencyCode(), roomRate.getAmount()) : null;
            return this;
        }

        /**
         * Employee Reference.
         *
         * @param employeeReference employee Reference
         * @return Builder
         */
        public Builder employeeReference(String employeeReference) {
            this.employeeReference = employeeReference;
            return this;
        }

        /**
         * The guest's identification number or reference to internal data.
         *
         * @param ticketReference ticket Reference
         * @return Builder
         */
        public Builder ticketReference(String ticketReference) {
            this.ticketReference = ticketReference;
            return this;
        }

        /**
         * The name of the guest staying in the room.
         *
         * @param guestName name of the Guest staying in the room.
         * @return Builder
         */
        public Builder guestName(String guestName) {
            this.guestName = guestName;
            return this;
        }

        /**
         * Total of all additional charges.
         *
         * @param extraChargesTotal Total of all additional charges (ECLMoney)
         * @return Builder
         */
        public Builder extraChargesTotal(ECLMoney extraChargesTotal) {
            this.extraChargesTotal = extraChargesTotal != null ? new ECLMoney(extraChargesTotal.getCurrencyCode(), extraChargesTotal.getAmount()) : null;
            return this;
        }

        /**
         * These fields provide information about the extra lodging charges associated to a folio.
         * <p>
         * Use this Field to send itemized charges.
         *
         * @param extraCharges List of  extra lodging charges associated to a folio.
         * @return Builder
         */
        public Builder extraCharges(List<ECLLodgingExtraCharge> extraCharges) {
            // Copies only the list: adding or removing in the caller's list afterwards has no
            // effect, but the charge objects are shared.
            this.extraCharges = extraCharges != null ? new ArrayList<ECLLodgingExtraCharge>(extraCharges) : null;
            return this;
        }

        /**
         * Returns a build lodging data object.
         *
         * @return ECLLodgingData, if requirements met
         */
        public ECLLodgingData build() {
            // A reference that is null or empty under isNullOrEmpty fails unless this is an
            // update.
            if (!isUpdate && ECLStringUtil.isNullOrEmpty(folioReference, true)) {
                return null;
            }
            // Zero nights is accepted; only negative values fail.
            if (durationOfStay < 0) {
                return null;
            }
            return new ECLLodgingData(this);
        }
    }
}
