/*
 * Holds the fields of a bridge reply, filled by tag name through reflection, and maps the reply
 * status to an error.
 */
package com.fenterio.commerce;

import java.lang.reflect.Field;
import java.util.ArrayList;

class BridgeResponse {
	public String Status;
	public String StatusText;
	public String BridgeID;
	public String BridgeResponse;
	public String title;
	public String body;

	public String getUuid() {
		return BridgeID;
	}

	/**
	 * Looks the name up on the runtime class and then its superclasses; a list field gets the
	 * value appended, and any other field is set to it. Any exception, such as a missing field,
	 * moves the search up one class, so an unknown tag name is ignored once Object is passed.
	 */
	public void setValueForProperty(String inPropertyName, String inValue) {
		Class<?> cls = getClass();
		while (cls != null) {
			try {
				Field field = cls.getDeclaredField(inPropertyName);
				if (field.getType().equals(ArrayList.class)) {
					@SuppressWarnings("unchecked")
					ArrayList<String> array = (ArrayList<String>) field.get(this);
					array.add(inValue);
				} else {
					field.set(this, inValue);
				}
				return;
			} catch (Exception ex) {
				// not set on this class, try the superclass
				cls = cls.getSuperclass();
			}
		}
	}

	protected ECCError checkForErrorCode() {
		// Only Status 0 is success; otherwise the general BMS error is used unless the text
		// refines it. For example, Status 40 with text containing Invalid LocationName gives the
		// location code, while a missing Status gives the general code.
		if ("0".equals(Status)) { // SUCCESS
			return null;
		}

		ECLCommerceError.Codes code = ECLCommerceError.Codes.ECLBridgeMaintenanceSystemError;

		if ("40".equals(Status) && StatusText != null) {
			if (StatusText.contains("Invalid bridge id")) {
				code = ECLCommerceError.Codes.ECLBridgeMaintenanceSystemUuidInvalid;
			} else if (StatusText.contains("Invalid BridgeName") || StatusText.contains("BridgeName not found")) {
				code = ECLCommerceError.Codes.ECLBridgeMaintenanceSystemNameInvalid;
			} else if (StatusText.contains("Invalid CustomerName") || StatusText.contains("CustomerName element missing")) {
				code = ECLCommerceError.Codes.ECLBridgeMaintenanceSystemCustomerMissingOrInvalid;
			} else if (StatusText.contains("Invalid LocationName") || StatusText.contains("LocationName element missing")) {
				code = ECLCommerceError.Codes.ECLBridgeMaintenanceSystemLocationMissingOrInvalid;
			}
		} else if ("1".equals(Status) && StatusText != null) {
			if (StatusText.contains("Error processing request")) {
				code = ECLCommerceError.Codes.ECLBridgeMaintenanceSystemErrorProcessingRequest;
			}
		}

		return new ECLCommerceError(code);
	}
}
