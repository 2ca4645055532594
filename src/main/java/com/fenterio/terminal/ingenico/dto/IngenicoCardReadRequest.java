/*
 * Mutable set of card-entry options. The initializer turns all five entry methods off and forbids
 * language selection, and callers enable each method through its own setter. cardPresent stays
 * null until setCardPresent is called, and no getter is shown for it.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLTriState;

public class IngenicoCardReadRequest {
	/**
	 * Tri-state value that is null until set.
	 */
	private ECLTriState cardPresent;

	private boolean swipeEnabled;
	private boolean msdProximityEnabled;
	private boolean chipContactEnabled;
	private boolean chipProximityEnabled;
	private boolean manualEntryEnabled;
	private boolean languageSelectionForbidden;

	{
		swipeEnabled = false;
		msdProximityEnabled = false;
		chipContactEnabled = false;
		chipProximityEnabled = false;
		manualEntryEnabled = false;
		// The only default that is true; setForbidLanguageSelection(false) allows language
		// selection.
		languageSelectionForbidden = true;
	}

	public void enableSwipe(boolean enabled) {
		swipeEnabled = enabled;
	}

	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	public void enableMsdProximity(boolean enabled) {
		msdProximityEnabled = enabled;
	}

	public boolean isMsdProximityEnabled() {
		return msdProximityEnabled;
	}

	public void enableChipContact(boolean enabled) {
		chipContactEnabled = enabled;
	}

	public boolean isChipContactEnabled() {
		return chipContactEnabled;
	}

	public void enableChipProximity(boolean enabled) {
		chipProximityEnabled = enabled;
	}

	public boolean isChipProximityEnabled() {
		return chipProximityEnabled;
	}

	public void enableManualEntry(boolean enabled) {
		manualEntryEnabled = enabled;
	}

	public boolean isManualEntryEnabled() {
		return manualEntryEnabled;
	}

	public void setForbidLanguageSelection(boolean forbid) {
		languageSelectionForbidden = forbid;
	}

	public boolean isLanguageSelectionForbidden() {
		return languageSelectionForbidden;
	}

	public void setCardPresent(ECLTriState bool) {
		cardPresent = bool;
	}
}
