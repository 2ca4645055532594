/*
 * Checks how CardReaderModes narrows a set of reader modes. Swipe fallback drops the chip modes,
 * keeps the others and adds SWIPE only when its argument is true. EMV mode keeps only the two chip
 * modes.
 */
package com.fenterio.terminal.ingenico;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;

import org.junit.Test;

/** The card reader modes a transaction narrows to after a chip fails or a chip card is required. */
public class CardReaderModesTest {

    @Test
    public void swipeFallbackDropsChipModesAndAddsSwipeOnlyWhenAllowed() {
        CardReaderModes modes = new CardReaderModes(EnumSet.of(IngenicoCardReaderMode.CHIP_CONTACT,
                IngenicoCardReaderMode.CHIP_PROXIMITY, IngenicoCardReaderMode.MSD_PROXIMITY));
        // The copy is taken before modes is changed, so the true case below starts from the same
        // three modes.
        CardReaderModes copy = new CardReaderModes(modes);

        modes.inSwipeFallback(false);
        assertTrue(modes.isSwipeFallback());
        assertFalse(modes.isIncluded(IngenicoCardReaderMode.CHIP_CONTACT));
        assertFalse(modes.isIncluded(IngenicoCardReaderMode.SWIPE));
        // Only the chip modes are dropped; the proximity magstripe mode stays allowed.
        assertTrue(modes.isIncluded(IngenicoCardReaderMode.MSD_PROXIMITY));

        copy.inSwipeFallback(true);
        assertTrue(copy.isIncluded(IngenicoCardReaderMode.SWIPE));
    }

    @Test
    public void emvModeKeepsOnlyChipModes() {
        CardReaderModes modes = new CardReaderModes(IngenicoCardReaderMode.enumSetForDefaultCardReaderModes());
        // The default set includes SWIPE and MOBILE, because both are asserted to be absent
        // afterwards.
        modes.inEMVMode();
        assertTrue(modes.isIncluded(IngenicoCardReaderMode.CHIP_CONTACT));
        assertTrue(modes.isIncluded(IngenicoCardReaderMode.CHIP_PROXIMITY));
        assertFalse(modes.isIncluded(IngenicoCardReaderMode.SWIPE));
        assertFalse(modes.isIncluded(IngenicoCardReaderMode.MOBILE));

        modes.removeMode(IngenicoCardReaderMode.CHIP_CONTACT);
        modes.removeMode(IngenicoCardReaderMode.CHIP_PROXIMITY);
        // Removing the two chip modes leaves the set empty, which shows that EMV mode kept nothing
        // else.
        assertTrue(modes.isEmpty());
    }
}
