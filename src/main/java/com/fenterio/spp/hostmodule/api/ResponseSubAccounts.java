package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Represents the results of a request for sub-account information.
 */
public class ResponseSubAccounts extends HostModuleResponse
{
	/** The ECLSubAccountInfo objects (in SPP API lands). */
	@com.fasterxml.jackson.databind.annotation.JsonSerialize(using = com.fenterio.spp.hostmodule.api.JsonUtility.JsonSerializationWrapperSerializer.class)
	private java.util.List<com.fenterio.commerce.ECLSubAccountInfo> eclSubAccountInfoList;

	/**
	 * Constructor used by the Builder to build the ResponseSubAccounts object.
	 */
	protected ResponseSubAccounts()
	{
		// Intentionally left blank
	}

	/**
	 * Returns the stored list itself; changes made by a caller alter this response.
	 */
	public java.util.List<com.fenterio.commerce.ECLSubAccountInfo> getEclSubAccountInfoList()
	{
		// May be null when the builder was never given a list, or the JSON lacked one.
		return eclSubAccountInfoList;
	}

	/**
	 * The abstract builder class for ResponseSubAccounts.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild>
	{
		/** The sub-account list to copy into the ResponseSubAccounts object we are building */
		protected java.util.List<com.fenterio.commerce.ECLSubAccountInfo> eclSubAccountInfoList;
		
		/** Can only be instantiated by subclasses */
		AbstractBuilder()
		{
			super();
		}

		/**
		 * Keeps the caller's list by reference. Null is not rejected here; only the native
		 * validation in build() decides.
		 */
		public BuilderObject setEclSubAccountInfoList(java.util.List<com.fenterio.commerce.ECLSubAccountInfo> eclSubAccountInfoList) { this.eclSubAccountInfoList = eclSubAccountInfoList; return this.self(); }

		/**
		 * Copy the data from this builder to a {@link ResponseSubAccounts} object.
		 * 
		 * @param hostModuleResponseSubAccounts
		 *            the data will be copied here.
		 */
		protected void copyAllValues(ResponseSubAccounts hostModuleResponseSubAccounts)
		{
			// Copies the fields declared in HostModuleResponse before the sub-account list.
			super.copyAllValues(hostModuleResponseSubAccounts);
			// Reference assignment: the builder and the built response share one list.
			hostModuleResponseSubAccounts.eclSubAccountInfoList = this.eclSubAccountInfoList;
		}
	}

	/**
	 * Static nested class representing the {@link ResponseSubAccounts} builder that is used when instantiating a new {@link ResponseSubAccounts} object.
	 */
	public static class Builder extends AbstractBuilder<Builder, ResponseSubAccounts>
	{
		/** Public constructor that does nothing more than call the superclass constructor. */
		public Builder()
		{
			super();
		}

		/**
		 * Called after all the data for an object to be built has been added to the builder.
		 * 
		 * @return an OperationResultHolder, containing the following... an ECLCommerceErrorCode describing ... <br>a) whether the ResponseSubAccounts object is valid;
		 *         <br>b) if the ResponseSubAccounts object isn't valid, describing the first fault identified & a new ResponseSubAccounts object or null Object
		 */
		public OperationResultHolder<ResponseSubAccounts> build()
		{
			// Create a new ResponseSubAccounts object
			ResponseSubAccounts hostModuleResponse = new ResponseSubAccounts();
			// Fields are copied first because the native validator reads only the wrapped JSON of
			// this object. On any code but ECLNone, the holder carries a null response.
			this.copyAllValues(hostModuleResponse);

			// Call the JNI Bridge's validateResponseSubAccounts method
			ECLCommerceError.Codes eclCommerceCode = JsonUtility.getEclCommerceErrorCode(
					HostModuleApiJniBridge.validateResponseSubAccounts(JsonUtility.toJsonWrapped(hostModuleResponse)));

			// Return an OperationResultHolder containing the ECLCommerceErrorCode and the ResponseSubAccounts object
			return new OperationResultHolder<ResponseSubAccounts>(
													eclCommerceCode, 
													(eclCommerceCode == ECLCommerceError.Codes.ECLNone) 
															? hostModuleResponse 
															: null);
		}

		/** Return a reference to this builder disguised as a {@link ResponseSubAccounts.Builder} object. */
		@Override
		protected Builder self()
		{
			// Lets setters inherited from AbstractBuilder return Builder for chaining.
			return this;
		}
	}
}
