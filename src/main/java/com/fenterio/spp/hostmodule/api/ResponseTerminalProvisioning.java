package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Represents the results of a terminal provisioning request.
 */
public class ResponseTerminalProvisioning extends HostModuleResponse
{
	/** The merchant alias provided by the host. */
	private java.lang.String merchantAlias;

	/** The secret key provided by the host. */
	private java.lang.String secretKey;

	/** The processor account ID provided by the host. */
	private java.lang.String processorAccountId;

	/** The terminal ID provided by the host. */
	private java.lang.String terminalId;

	/** The sub account information provided by the host - may be null. */
	@com.fasterxml.jackson.databind.annotation.JsonSerialize(using = com.fenterio.spp.hostmodule.api.JsonUtility.JsonSerializationWrapperSerializer.class)
	private java.util.List<com.fenterio.commerce.ECLSubAccountInfo> eclSubAccountInfoList;

	/**
	 * Constructor used by the Builder to build the object.
	 */
	protected ResponseTerminalProvisioning()
	{
		// Intentionally left blank
	}

	public java.lang.String getMerchantAlias()
	{
		return merchantAlias;
	}

	/**
	 * Returns the key exactly as stored; no transformation is applied on either the set or the get
	 * path.
	 */
	public java.lang.String getSecretKey()
	{
		return secretKey;
	}

	public java.lang.String getProcessorAccountId()
	{
		return processorAccountId;
	}

	public java.lang.String getTerminalId()
	{
		return terminalId;
	}

	/**
	 * Returns the stored list itself; it may be null, since neither the setter nor copyAllValues
	 * fills in a default.
	 */
	public java.util.List<com.fenterio.commerce.ECLSubAccountInfo> getEclSubAccountInfoList()
	{
		return eclSubAccountInfoList;
	}

	/**
	 * The abstract builder class for ResponseTerminalProvisioning.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild>
	{
		/** The values to copy into the ResponseTerminalProvisioning object we are building */
		protected java.lang.String merchantAlias;
		/**
		 * Each field here has a same-named field in ResponseTerminalProvisioning. Any field added
		 * here must also be assigned in copyAllValues, or the built object will lack it.
		 */
		protected java.lang.String secretKey;
		protected java.lang.String processorAccountId;
		protected java.lang.String terminalId;
		protected java.util.List<com.fenterio.commerce.ECLSubAccountInfo> eclSubAccountInfoList;

		/** Can only be instantiated by subclasses */
		AbstractBuilder()
		{
			super();
		}

		/**
		 * Sets the merchant alias.
		 *
		 * @param merchantAlias
		 *            the merchant alias.
		 * @return this builder.
		 */
		public BuilderObject setMerchantAlias(java.lang.String merchantAlias)
		{
			// None of these setters checks its argument; null or empty values are only judged by
			// the native validation in build().
			this.merchantAlias = merchantAlias;
			return this.self();
		}

		/**
		 * Sets the secret key.
		 *
		 * @param secretKey
		 *            the secret key.
		 * @return this builder.
		 */
		public BuilderObject setSecretKey(java.lang.String secretKey)
		{
			this.secretKey = secretKey;
			return this.self();
		}

		/**
		 * Sets the processor account ID.
		 *
		 * @param processorAccountId
		 *            the processor account ID.
		 * @return this builder.
		 */
		public BuilderObject setProcessorAccountId(java.lang.String processorAccountId)
		{
			this.processorAccountId = processorAccountId;
			return this.self();
		}

		/**
		 * Sets the terminal ID.
		 *
		 * @param terminalId
		 *            the terminal ID.
		 * @return this builder.
		 */
		public BuilderObject setTerminalId(java.lang.String terminalId)
		{
			this.terminalId = terminalId;
			return this.self();
		}

		/**
		 * Stores the caller's list by reference, so later changes to that list reach every object
		 * built from this builder.
		 */
		public BuilderObject setEclSubAccountInfoList(java.util.List<com.fenterio.commerce.ECLSubAccountInfo> eclSubAccountInfoList) { this.eclSubAccountInfoList = eclSubAccountInfoList; return this.self(); }

		/**
		 * Copy the data from this builder to a {@link ResponseTerminalProvisioning} object.
		 * 
		 * @param hostModuleResponseTerminalProvisioning
		 *            the data will be copied here.
		 */
		protected void copyAllValues(ResponseTerminalProvisioning hostModuleResponseTerminalProvisioning)
		{
			// Copies the HostModuleResponse fields; without it the built object carries only the
			// provisioning values.
			super.copyAllValues(hostModuleResponseTerminalProvisioning);
			hostModuleResponseTerminalProvisioning.merchantAlias = this.merchantAlias;
			hostModuleResponseTerminalProvisioning.secretKey = this.secretKey;
			hostModuleResponseTerminalProvisioning.processorAccountId = this.processorAccountId;
			hostModuleResponseTerminalProvisioning.terminalId = this.terminalId;
			// Only the list reference is copied, so the builder and the response share one list.
			hostModuleResponseTerminalProvisioning.eclSubAccountInfoList = this.eclSubAccountInfoList;
		}
	}

	/**
	 * Static nested class representing the {@link ResponseTerminalProvisioning} builder that is used when instantiating
	 * a new {@link ResponseTerminalProvisioning} object.
	 */
	public static class Builder extends AbstractBuilder<Builder, ResponseTerminalProvisioning>
	{
		/** Public constructor that does nothing more than call the superclass constructor. */
		public Builder()
		{
			super();
		}

		/**
		 * Called after all the data for an object to be built has been added to the builder.
		 * 
		 * @return an OperationResultHolder, containing the following... an ECLCommerceErrorCode describing <br>a) whether the ResponseTerminalProvisioning object is valid;
		 *         <br>b) if the ResponseTerminalProvisioning object isn't valid, describing the first fault identified & a new ResponseTerminalProvisioning object or null Object
		 */
		public OperationResultHolder<ResponseTerminalProvisioning> build()
		{
			// Create a new ResponseTerminalProvisioning object
			ResponseTerminalProvisioning hostModuleResponse = new ResponseTerminalProvisioning();
			// Copy before serialising: the native validator sees only the wrapped JSON of this new
			// object. If the code is not ECLNone, the holder's object is null.
			this.copyAllValues(hostModuleResponse);

			// Call the JNI Bridge's validateResponseTerminalProvisioning method
			ECLCommerceError.Codes eclCommerceCode = JsonUtility.getEclCommerceErrorCode(
					HostModuleApiJniBridge.validateResponseTerminalProvisioning(JsonUtility.toJsonWrapped(hostModuleResponse)));

			// Return an OperationResultHolder containing the ECLCommerceErrorCode and the ResponseTerminalProvisioning object
			return new OperationResultHolder<ResponseTerminalProvisioning>(
				eclCommerceCode, 
				(eclCommerceCode == ECLCommerceError.Codes.ECLNone) ? hostModuleResponse : null);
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
