/*
 * Tracks which card reader modes are enabled, starting from a snapshot taken in the constructor
 * that reset restores. Fallback removes the chip modes, setOnly narrows the set to one mode, and
 * the query methods compare the current set by content.
 */
package com.fenterio.terminal.roam;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class CardReaderModes {

    private Set<RuaCardReaderMode> originalModes;
    private Set<RuaCardReaderMode> modes;

    private boolean fallback;

    public CardReaderModes(Set<RuaCardReaderMode> modes) {
        // The caller's set is kept by reference, so removeMode changes it too until reset or
        // setOnly replaces it.
        this.modes = modes;
        this.originalModes = new HashSet<>(modes);
    }

    public Set<RuaCardReaderMode> getModes() {
        return Collections.unmodifiableSet(this.modes);
    }

    public void inFallback() {
        this.fallback = true;
        this.removeMode(RuaCardReaderMode.CHIP);
        this.removeMode(RuaCardReaderMode.CHIP_CONTACTLESS);
    }

    public boolean isDefault() {
        // True only with chip, MSR and either contactless variant; for example {CHIP, MSR,
        // CHIP_CONTACTLESS} qualifies, but {CHIP, CONTACTLESS} does not.
        return this.modes.contains(RuaCardReaderMode.CHIP) &&
                this.modes.contains(RuaCardReaderMode.MSR) &&
                (this.modes.contains(RuaCardReaderMode.CONTACTLESS) ||
                this.modes.contains(RuaCardReaderMode.CHIP_CONTACTLESS));
    }

    public boolean isEmpty() {
        return this.modes.isEmpty();
    }

    public boolean isIncluded(RuaCardReaderMode mode) {
        return this.modes.contains(mode);
    }

    public boolean isOnly(RuaCardReaderMode mode) {
        return this.modes.equals(new HashSet<>(Collections.singletonList(mode)));
    }

    public boolean isOnly(Set<RuaCardReaderMode> mode) {
        return this.modes.equals(new HashSet<>(mode));
    }

    public void removeMode(RuaCardReaderMode mode) {
        this.modes.remove(mode);
    }

    public void reset() {
        // Copies the snapshot so that later removals never alter it.
        this.modes = new HashSet<>(this.originalModes);
        this.fallback = false;
    }

    public void setOnly(RuaCardReaderMode mode) {
        this.modes = new HashSet<>(EnumSet.of(mode));
    }

}
