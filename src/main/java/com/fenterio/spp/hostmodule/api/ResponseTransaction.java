package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Represents the results of a transaction request.
 */
public class ResponseTransaction extends HostModuleResponse
{
	/** The ECLTransactionOutcome (in SPP API land). */
	@com.fasterxml.jackson.databind.annotation.JsonDeserialize( using = com.fenterio.spp.hostmodule.api.DeserializerForECLTransactionOutcome.class)
	@com.fasterxml.jackson.databind.annotation.JsonSerialize( using = com.fenterio.spp.hostmodule.api.JsonUtility.JsonSerializationWrapperSerializer.class ) 
	private com.fenterio.commerce.ECLTransactionOutcome  eclTransactionOutcome;
	
	/**
	 * Constructor used by the Builder to build the object.
	 */
	protected ResponseTransaction()
	{
		// Intentionally left blank
	}

    /**
     * Returns the held outcome object itself, not a copy.
     */
    public com.fenterio.commerce.ECLTransactionOutcome getEclTransactionOutcome()
    {
        return eclTransactionOutcome;
    }

	/**
	 * BuilderObject is the concrete builder returned by self(), which keeps chained setters typed;
	 * ObjectToBuild is the response produced.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild>
	{
		/** The outcome to copy into the ResponseTransaction object we are building */
		protected com.fenterio.commerce.ECLTransactionOutcome eclTransactionOutcome;

		/** Can only be instantiated by subclasses */
		AbstractBuilder()
		{
			super();
		}

        /**
         * Stores the reference unchecked; null is left for the native validation in build().
         */
        public BuilderObject setEclTransactionOutcome(com.fenterio.commerce.ECLTransactionOutcome eclTransactionOutcome) { this.eclTransactionOutcome = eclTransactionOutcome; return this.self(); }
		
		/**
		 * Copy the data from this builder to a {@link ResponseTransaction} object.
		 * 
		 * @param result
		 *            the data will be copied here.
		 */
		protected void copyAllValues(ResponseTransaction result)
		{
			// Copies the HostModuleResponse fields; omitting it leaves them unset.
			super.copyAllValues(result);
			// The builder and the built result share this outcome object.
			result.eclTransactionOutcome = this.eclTransactionOutcome;
		}
	}

	/**
	 * Static nested class representing the {@link ResponseTransaction} builder that is used when instantiating a new {@link ResponseTransaction} object.
	 */
	public static class Builder extends AbstractBuilder<Builder, ResponseTransaction>
	{
		/** Public constructor that does nothing more than call the superclass constructor. */
		public Builder()
		{
			super();
		}

		/**
		 * Called after all the data for an object to be built has been added to the builder.
		 * 
		 * @return an OperationResultHolder, containing the following... an ECLCommerceErrorCode describing... a) whether the ResponseTransaction object is valid;
		 *         b) if the ResponseTransaction object isn't valid, describing the first fault identified & a new ResponseTransaction object or null Object
		 */
		public OperationResultHolder<ResponseTransaction> build()
		{
			// Create a new ResponseTransaction object
			ResponseTransaction result = new ResponseTransaction();
			// Copied first because the native validator judges only the wrapped JSON of this
			// object. A code other than ECLNone yields a null result next to the code.
			this.copyAllValues(result);

			// Call the JNI Bridge's validateResponseTransaction method
			ECLCommerceError.Codes eclCommerceCode = JsonUtility.getEclCommerceErrorCode(
					HostModuleApiJniBridge.validateResponseTransaction(JsonUtility.toJsonWrapped(result)));

			// Return an OperationResultHolder containing the ECLCommerceErrorCode and the ResponseTransaction object
			return new OperationResultHolder<ResponseTransaction>(eclCommerceCode, (eclCommerceCode == ECLCommerceError.Codes.ECLNone) ? result : null);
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
