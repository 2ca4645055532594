// Stand-in for the ROAM reader SDK's LedSequence: one step (a colour) of the sequence a reader flashes for LED pairing.
package com.valnetia.roamreaderunifiedapi.data;

public class LedSequence {
    private final String color;

    public LedSequence(String color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "LedSequence{blueOn=" + color.equals("BLUE") + ", yellowOn=" + color.equals("YELLOW") + ", orangeOn=" + color.equals("ORANGE") + ", redOn=" + color.equals("RED") + "}";
    }
}
