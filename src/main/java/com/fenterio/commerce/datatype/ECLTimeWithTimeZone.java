/*
 * Extends ECLTime with a time zone, which Jackson fills from the timeZone property alongside hour
 * and minute; equality, hashing and text all include the zone.
 */
package com.fenterio.commerce.datatype;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.ZoneId;
import java.util.Objects;

/**
 * A time, given hour and minute, in a time zone.
 */
public class ECLTimeWithTimeZone extends ECLTime {

    private final ZoneId timeZone;

    @JsonCreator
    public ECLTimeWithTimeZone(@JsonProperty("hour") int hour, @JsonProperty("minute") int minute,
                               @JsonProperty("timeZone") ZoneId timeZone) {
        super(hour, minute);
        this.timeZone = timeZone;
    }

    public ZoneId getTimeZone() {
        return timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means no plain ECLTime or other subclass
        // equals this one.
        if (o == null || getClass() != o.getClass()) return false;
        ECLTimeWithTimeZone other = (ECLTimeWithTimeZone) o;
        return getHour() == other.getHour() && getMinute() == other.getMinute()
                && Objects.equals(timeZone, other.timeZone);
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, so equal objects hash alike, and a
        // null zone is allowed.
        return Objects.hash(getHour(), getMinute(), timeZone);
    }

    @Override
    public String toString() {
        // With a null zone the text is ECLTime's alone; otherwise a space and the zone id follow,
        // e.g. " Europe/Paris".
        return super.toString() + (timeZone == null ? "" : " " + timeZone.getId());
    }
}
