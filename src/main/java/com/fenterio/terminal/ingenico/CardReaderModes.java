package com.fenterio.terminal.ingenico;

import java.util.HashSet;
import java.util.Set;

/**
 * Wrapper class for IngenicoCardReaderModes
 *
 */
public class CardReaderModes {

    /**
     * Owned copy of the modes; changes made here never reach the set the caller passed in.
     */
    private final Set<IngenicoCardReaderMode> modes;

    private boolean swipeFallback;
    private boolean emvContactFallback;

    /**
     * Copy constructor. It copies the mode set and both fallback flags, so the new instance can be
     * changed on its own.
     */
    public CardReaderModes(CardReaderModes originalModes) {
        this(originalModes.modes);

        swipeFallback = originalModes.swipeFallback;
        emvContactFallback = originalModes.emvContactFallback;
    }

    public CardReaderModes(Set<IngenicoCardReaderMode> originalModes) {
        super();

        // Copied, so removeMode and inSwipeFallback change only this instance. A null set throws
        // NullPointerException here.
        modes = new HashSet<>(originalModes);
    }

    /**
     * Check if the class contains the given mode
     * @param ingenicoCardReaderMode the mode to test
     * @return true if the class contains the given mode, false otherwise
     */
    public boolean isIncluded(IngenicoCardReaderMode ingenicoCardReaderMode) {
        return modes.contains(ingenicoCardReaderMode);
    }

    public boolean isSwipeFallback() {
        return swipeFallback;
    }

    public boolean isEmvContactFallback() {
        return emvContactFallback;
    }

    /**
     * Can be called before setting card reader modes to disable contact and contactless (the modes),
     * and set swipe fallback mode
     * @param swipeIncluded if true, swipe will be enabled, if false, swipe will be disabled
     */
    public void inSwipeFallback(boolean swipeIncluded) {
       // Only the two chip modes are removed. MSD_PROXIMITY, MOBILE, MANUAL_ENTRY and any existing
       // SWIPE stay as they were.
       enableSwipeFallback(swipeIncluded);

        removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
        removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
    }

    /**
     * Remove specific attributes from card reader mode used in transaction flow
     */
    public void inEMVMode() {
        removeMode(IngenicoCardReaderMode.SWIPE);
        removeMode(IngenicoCardReaderMode.MSD_PROXIMITY);
        removeMode(IngenicoCardReaderMode.MOBILE);
        removeMode(IngenicoCardReaderMode.MANUAL_ENTRY);
    }

    /**
     * Can be called before setting card reader modes to disable a specific mode
     * @param ingenicoCardReaderMode the mode to disable
     */
    public void removeMode(IngenicoCardReaderMode ingenicoCardReaderMode) {
        modes.remove(ingenicoCardReaderMode);
    }

    /**
     * Marks swipe fallback on every call; the argument only decides whether SWIPE is added.
     */
    private void enableSwipeFallback(boolean swipeIncluded) {
        swipeFallback = true;

        if(swipeIncluded) {
            modes.add(IngenicoCardReaderMode.SWIPE);
        }
    }

    /**
     * True once every mode is removed, e.g. after inEMVMode on a set holding only SWIPE and
     * MANUAL_ENTRY.
     */
    public boolean isEmpty() {
        return modes.isEmpty();
    }
}
