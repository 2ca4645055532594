package com.fenterio.spp.hostmodule.api;

import com.fenterio.commerce.ECLCommerceError;

/**
 * Represents the results of a request for EMV keys.
 */
public class ResponseEmvKeys extends HostModuleResponse
{
	/** The list of EMV keys obtained from the host. */
	@com.fasterxml.jackson.databind.annotation.JsonSerialize(using = com.fenterio.spp.hostmodule.api.JsonUtility.JsonSerializationWrapperSerializer.class)
	private java.util.List<com.fenterio.commerce.ECLPublicKeyData> eclPublicKeyDataList;

	/**
	 * Constructor used by the Builder to build the ResponseEmvKeys object.
	 */
	protected ResponseEmvKeys()
	{
		// Intentionally left blank
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that changes it changes this
	 * response.
	 */
	public java.util.List<com.fenterio.commerce.ECLPublicKeyData> getEclPublicKeyDataList()
	{
		return eclPublicKeyDataList;
	}

	/**
	 * The abstract builder class for ResponseEmvKeys.
	 */
	protected static abstract class AbstractBuilder<BuilderObject, ObjectToBuild> extends HostModuleResponse.AbstractBuilder<BuilderObject, ObjectToBuild>
	{
		/** The list of EMV keys to copy into the ResponseEmvKeys object we are building */
		protected java.util.List<com.fenterio.commerce.ECLPublicKeyData> eclPublicKeyDataList;
		
		/** Can only be instantiated by subclasses */
		AbstractBuilder()
		{
			super();
		}
		
		/**
		 * Stores the caller's list by reference. Null is accepted here and is left for the native
		 * validation in build() to judge.
		 */
		public BuilderObject setEclPublicKeyDataList(java.util.List<com.fenterio.commerce.ECLPublicKeyData> eclPublicKeyDataList) { this.eclPublicKeyDataList = eclPublicKeyDataList; return this.self(); }

		/**
		 * Copy the data from this builder to a {@link ResponseEmvKeys} object.
		 * 
		 * @param hostModuleResponseEmvKeys
		 *            the data will be copied here.
		 */
		protected void copyAllValues(ResponseEmvKeys hostModuleResponseEmvKeys)
		{
			// Copies the fields declared in HostModuleResponse; without this call the built object
			// would carry only the key list.
			super.copyAllValues(hostModuleResponseEmvKeys);
			// Reference assignment: the builder and the built object share one list, so later
			// changes to it show up in both.
			hostModuleResponseEmvKeys.eclPublicKeyDataList = this.eclPublicKeyDataList;
		}
	}

	/**
	 * Static nested class representing the {@link ResponseEmvKeys} builder that is used when instantiating a new {@link ResponseEmvKeys} object.
	 */
	public static class Builder extends AbstractBuilder<Builder, ResponseEmvKeys>
	{
		/** Public constructor that does nothing more than call the superclass constructor. */
		public Builder()
		{
			super();
		}

		/**
		 * Called after all the data for an object to be built has been added to the builder.
		 * 
		 * @return an OperationResultHolder, containing the following... an ECLCommerceErrorCode describing ... a) whether the ResponseEmvKeys object is valid;
		 *         b) if the ResponseEmvKeys object isn't valid, describing the first fault identified & a new ResponseEmvKeys object or null Object
		 */
		public OperationResultHolder<ResponseEmvKeys> build()
		{
			// Create a new ResponseEmvKeys object
			ResponseEmvKeys hostModuleResponseEmvKeys = new ResponseEmvKeys();
			// Fields must be copied before serialising, since the native validator sees only the
			// wrapped JSON of this object. Each call makes a new object, and one that fails
			// validation is discarded.
			this.copyAllValues(hostModuleResponseEmvKeys);

			// Call the JNI Bridge's validateResponseEmvKeys method
			ECLCommerceError.Codes eclCommerceCode = JsonUtility.getEclCommerceErrorCode(
														HostModuleApiJniBridge.validateResponseEmvKeys(JsonUtility.toJsonWrapped(hostModuleResponseEmvKeys)));
			
			// Return an OperationResultHolder containing the ECLCommerceErrorCode and the ResponseEmvKeys object
			return new OperationResultHolder<ResponseEmvKeys>(
													eclCommerceCode, 
													(eclCommerceCode == ECLCommerceError.Codes.ECLNone) 
															? hostModuleResponseEmvKeys 
															: null);
		}

		/** Return a reference to this builder disguised as a {@link ResponseEmvKeys.Builder} object. */
		@Override
		protected Builder self()
		{
			// Lets the setters inherited from AbstractBuilder return Builder, so calls chain.
			return this;
		}
	}
}
