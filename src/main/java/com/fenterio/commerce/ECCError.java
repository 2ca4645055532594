package com.fenterio.commerce;

import com.fenterio.commerce.datatype.annotation.SupportedSince;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Base error class. Simplifies handling of nested errors.
 *
 * 
 */
@JsonIncludeProperties({ "nestedErrors" })
public abstract class ECCError {
	// Shared by all error instances. Until setTranslator is called, getLocalizedDescription
	// returns null.
	private static ECCErrorTranslator translator;

	// The only serialized property. It is left out of the JSON when empty.
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonProperty("nestedErrors")
	private List<ECCError> nestedErrors = new ArrayList<ECCError>();

	public static void setTranslator(ECCErrorTranslator translator) {
		ECCError.translator = translator;
	}

	/**
	 * Each error has a display code to simplify searching for the error.
	 * All errors must implement this method.
	 * 
	 * @return String The display code. This will usually be a number
	 *         that may be contain additional non-numeric characters.
	 */
	public abstract String getDisplayCode();

	/**
	 * Builds the display code of this error followed by those of all
	 * contained nested errors.
	 * 
	 * @return String The display code for this error and all contained nested
	 *         errors.
	 */
	public String getFullDisplayCode() {
		StringBuilder theCodeBuilder = new StringBuilder();
		theCodeBuilder.append(this.getDisplayCode());
		for (ECCError item : nestedErrors) {
			theCodeBuilder.append(".");
			theCodeBuilder.append(item.getFullDisplayCode());
		}
		return theCodeBuilder.toString();
	}

	/**
	 * Translate the error into a display string. By default this is the
	 * full display code.
	 * 
	 * @return String A display string that properly identifies this error
	 *         instance.
	 */
	public String getSimpleDisplayString() {
		return this.getFullDisplayCode();
	}

	/**
	 * Translate the error and all contained nested errors into a display
	 * string.
	 * 
	 * @return String A display string that properly identifies this error
	 *         instance and its contained nested errors.
	 */
	public String getFullDisplayString() {
		StringBuilder theCodeBuilder = new StringBuilder();
		String theSimpleString = this.getSimpleDisplayString();
		// The default simple string already holds the nested codes, so only this error's code is used.
		theCodeBuilder.append(this.getFullDisplayCode().equals(theSimpleString) ? this.getDisplayCode() : theSimpleString);
		for (ECCError item : nestedErrors) {
			theCodeBuilder.append(".");
			theCodeBuilder.append(item.getFullDisplayString());
		}
		return theCodeBuilder.toString();
	}

	/**
	 * Retrieves the localized description of the error from the registered
	 * translator.
	 * 
	 * @return String The localized description, or null if no translator is
	 *         set.
	 */
	public String getLocalizedDescription() {
		if (translator != null) {
			return translator.translateError(this);
		}
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	/**
	 * Prepends the given descriptor to the localized description.
	 * 
	 * @return String The formatted description.
	 */
	public String getDescription(String err) {
		return String.format("%s ECCError??? %s", err, getLocalizedDescription());

	}

	/**
	 * Get the nested errors.
	 * 
	 * @return List<ECCError> The contained errors within this error instance.
	 */
	public List<ECCError> getNestedErrors() {
		// Returns the live list, so callers' changes alter this error.
		return nestedErrors;
	}

	/**
	 * Add an error as a nested error
	 * 
	 * @param err
	 *            The error to add to the nestedErrors.
	 */
	public void addNestedError(ECCError err) {
		nestedErrors.add(err);
	}

	/**
	 * Add an list of errors as nested errors.
	 * 
	 * @param errs
	 *            The errors to add to the nestedErrors.
	 */
	public void addNestedErrors(List<ECCError> errs) {
		// A null list is ignored.
		if (errs != null)
			nestedErrors.addAll(errs);
	}

	/**
	 * Search this error instance to see if it (or its nested errors) contains
	 * the provide error.
	 * 
	 * @param err
	 *            The error to check for.
	 * @return Boolean Whether or not the error was found.
	 */
	public boolean contains(ECCError err) {
		boolean isFound = false;
		// A match needs the same runtime class and an equal display code. When the classes match,
		// nested errors are not searched, even if the codes differ.
		if (err.getClass().equals(this.getClass())) {
			isFound = err.getDisplayCode().equals(this.getDisplayCode());
		} else {
			for (ECCError error : nestedErrors) {
				if (error.contains(err)) {
					isFound = true;
					break;
				}
			}
		}
		return isFound;
	}

	/**
	 * Equality method for comparing two error instances.
	 * 
	 * @param other
	 *            The other instance to compare to.
	 * @return Boolean Whether the other object is an error instance.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null)
			return false;
		if (other == this)
			return true;
		if (!(other instanceof ECCError))
			return false;

		return true;
	}

	/**
	 * This is only for derived classes to provide a more detailed description
	 * for debugging purposes.
	 * 
	 * @return String A debug description of a derived class.
	 */
	public abstract String getDebugDescription();

	/**
	 * Returns the debug description of this error.
	 * 
	 * @return String The debug description.
	 */
	@Override
	public String toString() {
		return getDebugDescription();
	}

	// False by default. Subclasses may override it.
	@SupportedSince(Version = "5.5.0")
	public boolean isIgnorableUponTransactionStart() {
		return false;
	}
}
