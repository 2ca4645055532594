package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Represents the results of a request for extra charge lookup.
 */
public class ResponseExtraChargeLookup extends HostModuleResponse
{
	/** The representation of the extra charge lookup in the SPP library. */
	@com.fasterxml.jackson.databind.annotation.JsonDeserialize(using = com.fenterio.spp.hostmodule.api.DeserializerForECLExtraChargeLookupOutcome.class)
	@com.fasterxml.jackson.databind.annotation.JsonSerialize(using = com.fenterio.spp.hostmodule.api.JsonUtility.JsonSerializationWrapperSerializer.class)
	private com.fenterio.commerce.ECLExtraChargeLookupOutcome eclExtraChargeLookupOutcome;

	/**
	 * Constructor used by the Builder.
	 */
	protected ResponseExtraChargeLookup()
	{
		// Intentionally left blank
	}

    /**
     * Returns the held outcome object itself, not a copy.
     */
    public com.fenterio.commerce.ECLExtraChargeLookupOutcome getEclExtraChargeLookupOutcome()
    {
        return eclExtraChargeLookupOutcome;
    }

	/**
	 * BuilderObject is the concrete builder that self() returns, so setters keep their subclass
	 * type; ObjectToBuild is the response produced. Keeping both generic lets a further subclass
	 * reuse the setters and copyAllValues.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild>
	{
		/** The outcome to copy into the ResponseExtraChargeLookup object we are building */
		protected com.fenterio.commerce.ECLExtraChargeLookupOutcome eclExtraChargeLookupOutcome;

		/** Instantiable only by subclasses */
		AbstractBuilder()
		{
			super();
		}

		/**
		 * Sets the {@link com.fenterio.commerce.ECLExtraChargeLookupOutcome} object.
		 * 
		 * @param eclExtraChargeLookupOutcome
		 *            the {@link com.fenterio.commerce.ECLExtraChargeLookupOutcome} object.
		 * @return this builder.
		 */
		public BuilderObject setEclExtraChargeLookupOutcome(com.fenterio.commerce.ECLExtraChargeLookupOutcome eclExtraChargeLookupOutcome) { this.eclExtraChargeLookupOutcome = eclExtraChargeLookupOutcome; return this.self(); }

		/**
		 * Copy the data from this builder to a {@link ResponseExtraChargeLookup} object.
		 * 
		 * @param hostModuleResponse
		 *            the data will be copied here.
		 */
		protected void copyAllValues(ResponseExtraChargeLookup hostModuleResponse)
		{
			// Copies the fields declared in HostModuleResponse; dropping this call leaves them
			// unset on the built response.
			super.copyAllValues(hostModuleResponse);
			// Reference assignment, so the builder and every response built from it share one
			// outcome object.
			hostModuleResponse.eclExtraChargeLookupOutcome = eclExtraChargeLookupOutcome;
		}
	}

	/**
	 * Static nested class representing the {@link ResponseExtraChargeLookup} builder that is used when instantiating a
	 * new {@link ResponseExtraChargeLookup} object.
	 */
	public static class Builder extends AbstractBuilder<Builder, ResponseExtraChargeLookup>
	{
		/** Public constructor that does nothing more than call the superclass constructor. */
		public Builder()
		{
			super();
		}

		/**
		 * Called after all the data for an object to be built has been added to the builder.
		 * 
		 * @return an OperationResultHolder, containing the following... an ECLCommerceErrorCode describing ... a) whether
		 *         the ResponseExtraChargeLookup object is valid; b) if it isn't valid, describing the
		 *         first fault identified & a new ResponseExtraChargeLookup object or null Object
		 */
		public OperationResultHolder<ResponseExtraChargeLookup> build()
		{
			// Create a new ResponseExtraChargeLookup object
			ResponseExtraChargeLookup hostModuleResponse = new ResponseExtraChargeLookup();
			// Copy before serialising: the native validator judges only the wrapped JSON of this
			// new object. If the code returned is anything but ECLNone, the holder carries a null
			// response.
			this.copyAllValues(hostModuleResponse);

			// Call the JNI Bridge's validateResponseExtraChargeLookup method
			ECLCommerceError.Codes eclCommerceCode = JsonUtility.getEclCommerceErrorCode(
				HostModuleApiJniBridge.validateResponseExtraChargeLookup(JsonUtility.toJsonWrapped(hostModuleResponse)));
			
			// Return an OperationResultHolder containing the ECLCommerceErrorCode and the ResponseExtraChargeLookup building.
			return new OperationResultHolder<ResponseExtraChargeLookup>(
				eclCommerceCode, 
				(eclCommerceCode == ECLCommerceError.Codes.ECLNone) ? hostModuleResponse : null);
		}

		/** Return a reference to this builder disguised as a {@link Builder} object. */
		@Override
		protected Builder self()
		{
			// Returning this lets inherited setters yield Builder for chaining.
			return this;
		}
	}
}
