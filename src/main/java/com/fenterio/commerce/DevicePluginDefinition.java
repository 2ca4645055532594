/*
 * Holds one device plugin's description as read from or written to JSON by Jackson: its type, the
 * implementation, factory and configuration class names as plain strings, the supported payment
 * gateway types and the operating system. Jackson builds it through the no-argument constructor
 * and fills the fields by their JsonProperty names. Unknown JSON properties are skipped when
 * reading, and null fields are left out when writing.
 */
package com.fenterio.commerce;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumSet;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DevicePluginDefinition {

	@JsonProperty("type")
	private DevicePluginType type;
	@JsonProperty("rootImplementationClass") // Root device provider implementation class
	private String rootImplementationClass;
	@JsonProperty("rootFactoryImplementationClass") // Root factory provider implementation class
	private String rootFactoryImplementationClass;
	/**
	 * Kept as a name only; nothing here loads or checks the class.
	 */
	@JsonProperty("configurationProviderClass")
	private String configurationProviderClass;
	/**
	 * Has no initial value, so it stays null unless the JSON carries it or setPaymentGatewayTypes
	 * is called.
	 */
	@JsonProperty("paymentGatewayTypes")
	private EnumSet<ECLPaymentGatewayType> paymentGatewayTypes;
	@JsonProperty("operatingSystem")
	private PluginOperatingSystem operatingSystem;

	/**
	 * Needed by Jackson, which creates an empty instance before filling its fields.
	 */
	public DevicePluginDefinition() {}

	public DevicePluginType getType() {
		return type;
	}

	public void setType(DevicePluginType type) {
		this.type = type;
	}

	public String getRootImplementationClass() {
		return rootImplementationClass;
	}

	public void setRootImplementationClass(String rootImplementationClass) {
		this.rootImplementationClass = rootImplementationClass;
	}

	public String getRootFactoryImplementationClass() {
		return rootFactoryImplementationClass;
	}

	public void setRootFactoryImplementationClass(String rootFactoryImplementationClass) {
		this.rootFactoryImplementationClass = rootFactoryImplementationClass;
	}

	public String getConfigurationProviderClass() {
		return configurationProviderClass;
	}

	public void setConfigurationProviderClass(String configurationProviderClass) {
		this.configurationProviderClass = configurationProviderClass;
	}

	/**
	 * Returns the held set itself, so a caller's changes to it alter this definition.
	 */
	public EnumSet<ECLPaymentGatewayType> getPaymentGatewayTypes() {
		return paymentGatewayTypes;
	}

	public void setPaymentGatewayTypes(EnumSet<ECLPaymentGatewayType> paymentGatewayTypes) {
		this.paymentGatewayTypes = paymentGatewayTypes;
	}

	/**
	 * Needs a set assigned first, by JSON or setPaymentGatewayTypes; on a null set this throws
	 * NullPointerException. Adding a type already present leaves the EnumSet unchanged.
	 */
	public void addPaymentGatewayType(ECLPaymentGatewayType paymentGatewayType) {
		paymentGatewayTypes.add(paymentGatewayType);
	}

	public PluginOperatingSystem getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(PluginOperatingSystem operatingSystem) {
		this.operatingSystem = operatingSystem;
	}
}
