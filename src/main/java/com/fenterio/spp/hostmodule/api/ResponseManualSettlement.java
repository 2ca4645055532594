package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Represents the results of a Manual Settlement request.
 */
public class ResponseManualSettlement extends HostModuleResponse
{
	/** The ECLManualSettlementOutcome (in SPP API land). */
	@com.fasterxml.jackson.databind.annotation.JsonDeserialize( using = com.fenterio.spp.hostmodule.api.DeserializerForECLTransactionOutcome.class)
	@com.fasterxml.jackson.databind.annotation.JsonSerialize( using = com.fenterio.spp.hostmodule.api.JsonUtility.JsonSerializationWrapperSerializer.class ) 
	private com.fenterio.commerce.ECLManualSettlementOutcome  manualSettlementOutcome;
	
	/**
	 * Constructor used by the Builder to build the ResponseManualSettlement object.
	 */
	protected ResponseManualSettlement()
	{
		// Intentionally left blank
	}

    /**
     * Returns the held outcome object itself rather than a copy.
     */
    public com.fenterio.commerce.ECLManualSettlementOutcome getManualSettlementOutcome()
    {
        return manualSettlementOutcome;
    }

	/**
	 * BuilderObject is the concrete builder returned by self(), which keeps setter chaining typed;
	 * ObjectToBuild is the response produced.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild>
	{
		/** The outcome to copy into the ResponseManualSettlement object we are building */
		protected com.fenterio.commerce.ECLManualSettlementOutcome manualSettlementOutcome;

		/** Can only be instantiated by subclasses */
		AbstractBuilder()
		{
			super();
		}

        /**
         * Stores the reference as given; null is only judged later by the native validation in
         * build().
         */
        public BuilderObject setManualSettlementOutcome(com.fenterio.commerce.ECLManualSettlementOutcome manualSettlementOutcome) { this.manualSettlementOutcome = manualSettlementOutcome; return this.self(); }
		
		/**
		 * Copy the data from this builder to a {@link ResponseManualSettlement} object.
		 * 
		 * @param result
		 *            the data will be copied here.
		 */
		protected void copyAllValues(ResponseManualSettlement result)
		{
			// Copies the HostModuleResponse fields; without it those fields stay unset on the
			// result.
			super.copyAllValues(result);
			// The builder and the built result share this outcome object.
			result.manualSettlementOutcome = this.manualSettlementOutcome;
		}
	}

	/**
	 * Static nested class representing the {@link ResponseManualSettlement} builder that is used when instantiating a new {@link ResponseManualSettlement} object.
	 */
	public static class Builder extends AbstractBuilder<Builder, ResponseManualSettlement>
	{
		/** Public constructor that does nothing more than call the superclass constructor. */
		public Builder()
		{
			super();
		}

		/**
		 * Called after all the data for an object to be built has been added to the builder.
		 * 
		 * @return an OperationResultHolder, containing the following... an ECLCommerceErrorCode describing... a) whether the ResponseManualSettlement object is valid;
		 *         b) if the ResponseManualSettlement object isn't valid, describing the first fault identified & a new ResponseManualSettlement object or null Object
		 */
		public OperationResultHolder<ResponseManualSettlement> build()
		{
			// Create a new ResponseManualSettlement object
			ResponseManualSettlement result = new ResponseManualSettlement();
			// The copy has to happen before serialising, because validation runs natively on the
			// wrapped JSON. A code other than ECLNone returns the code with a null result.
			this.copyAllValues(result);

			// Call the JNI Bridge's validateResponseManualSettlement method
			ECLCommerceError.Codes eclCommerceCode = JsonUtility.getEclCommerceErrorCode(
					HostModuleApiJniBridge.validateResponseManualSettlement(JsonUtility.toJsonWrapped(result)));

			// Return an OperationResultHolder containing the ECLCommerceErrorCode and the ResponseManualSettlement object
			return new OperationResultHolder<ResponseManualSettlement>(eclCommerceCode, (eclCommerceCode == ECLCommerceError.Codes.ECLNone) ? result : null);
		}

		/** Return a reference to this builder disguised as a {@link Builder} object. */
		@Override
		protected Builder self()
		{
			// Gives inherited setters the Builder return type.
			return this;
		}
	}
}
