package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionCriteria;
import com.fenterio.commerce.datatype.ECLConnectionCriteriaValidationError;
import com.fenterio.commerce.datatype.ECLConnectionParameter;

import java.util.Map;

/**
 * Singleton holding the current {@link ECLConnectionCriteria}.
 */
public class ECLConnectionConfiguration {
	
	//region Constants
	
	/** The single instance of this class. */
	private static final ECLConnectionConfiguration instance = new ECLConnectionConfiguration();
	
	//endregion Constants
	
	//region Fields
	
	/** The connection criteria. Created in the constructor. */
	private ECLConnectionCriteria connectionCriteria;
	
	//endregion Fields
	
	//region Constructors

	
	/**
	 * Package-private constructor.
	 */
	ECLConnectionConfiguration() {
		// The default criteria is built here, so getConnectionCriteria already returns a built
		// criteria before any setter call.
		this.connectionCriteria = new ECLConnectionCriteria.Builder().build();
	}
	
	//endregion Constructors
	
	//region Static Factory Methods

	/**
	 * Gets the singleton instance.
	 * @return Gets the singleton instance
	 */
	public static ECLConnectionConfiguration getInstance() {
		return ECLConnectionConfiguration.instance;
	}

	//endregion Static Factory Methods
	
	//region Getters
	/**
	 * Gets the connection criteria.
	 * @return the connection criteria
	 */
	public ECLConnectionCriteria getConnectionCriteria() {
		return this.connectionCriteria;
	}
	
	//endregion Getters
	
	//region Setters
	
	/**
	 * Sets the connection criteria; a null value resets it to the default criteria.
	 * @param connectionCriteria the connection criteria to set
	 * @throws ECLCommerceException if validation fails
	 */
	public void setConnectionCriteria(ECLConnectionCriteria connectionCriteria) throws ECLCommerceException {
		// A null input rebuilds a fresh default instead of storing null. This keeps isSameCriteria
		// from calling equals on a null field.
		if (connectionCriteria == null) {
			this.connectionCriteria = new ECLConnectionCriteria.Builder().build();
			return;
		}
		
		// Validation runs before assignment. A failing criteria throws and leaves the previously
		// stored criteria unchanged.
		ECLConnectionCriteriaValidationError validationError = connectionCriteria.validate();
		if (validationError != null) {
			throw new ECLCommerceException(this.mapValidationError(validationError));
		}
		
		this.connectionCriteria = connectionCriteria;
	}

	//endregion Setters
	
	//region Implementation
	
	/**
	 * Checks if the same connection criteria is set here.
	 * 
	 * @param connectionCriteria The connection criteria to compare
	 * @return <tt>true</tt> if the same connection criteria is set
	 */
	public boolean isSameCriteria(ECLConnectionCriteria connectionCriteria) {
		return this.connectionCriteria.equals(connectionCriteria);
	}

	/**
	 * Updates the IP connection of the current connection criteria to a secured one.
	 * 
	 * @param connectionParameters A connection parameters dictionary for forcing the update
	 */
	public void updateIpConnectionToSecured(Map<ECLConnectionParameter, String> connectionParameters) {
		if (this.connectionCriteria != null) {
			this.connectionCriteria.updateIpConnectionToSecured(connectionParameters);
		}
	}
	
	/** Maps a validation error to the matching error code. */
	private ECLCommerceError.Codes mapValidationError(ECLConnectionCriteriaValidationError error) {
		// Each specific validation error maps to its own error code. Any error without a case here
		// falls to the generic ECLConnectionCriteriaInvalid code.
		switch (error) {
			case EmptyDeviceProviderTypes:
				return ECLCommerceError.Codes.ECLConnectionCriteriaEmptyDeviceProviderTypes;
			case EmptyConnectionTypes:
				return ECLCommerceError.Codes.ECLConnectionCriteriaEmptyConnectionTypes;
			case EmptyDeviceTypes:
				return ECLCommerceError.Codes.ECLConnectionCriteriaEmptyDeviceTypes;
			case InvalidConnectionTypesForProviderTypes:
				return ECLCommerceError.Codes.ECLConnectionCriteriaInvalidConnectionTypesForProviderTypes;
			case InvalidDeviceTypesForProviderTypes:
				return ECLCommerceError.Codes.ECLConnectionCriteriaInvalidDeviceTypesForProviderTypes;
			case InvalidInetAddress:
				return ECLCommerceError.Codes.ECLConnectionCriteriaInvalidInetAddress;
			default:
				return ECLCommerceError.Codes.ECLConnectionCriteriaInvalid;
		}
	}
	
	//endregion Implementation

}
