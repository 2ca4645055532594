/*
 * Mutable hour and minute pair with value equality and an HH:MM text form; Jackson builds it
 * through the two-argument constructor.
 */
package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * This class is used to represent a time, given hour and minute.
 *
 */
public class ECLTime {

    /**
     * Equality needs the exact ECLTime class, so an instance of a subclass never equals an
     * ECLTime.
     */
    private static final Class<?> clazz = ECLTime.class;    
    
    private int hour;
    
    private int minute;
    
    /**
     * Neither the constructor nor the setters check ranges, so 25 and 70 are stored and print as
     * 25:70, while 9 and 5 print as 09:05.
     */
    @JsonCreator
    public ECLTime(@JsonProperty("hour") int hour, @JsonProperty("minute") int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || clazz != o.getClass()) return false;

        ECLTime eclTime = (ECLTime) o;
        return hour == eclTime.hour &&
                minute == eclTime.minute;
    }

    /**
     * The hash follows the mutable fields, so changing hour or minute while the object is a hash
     * set member or map key makes later lookups miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(hour, minute);
    }

    @Override
    public String toString() {
        return String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }
    
}
