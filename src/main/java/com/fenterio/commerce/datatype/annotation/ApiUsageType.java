package com.fenterio.commerce.datatype.annotation;

/**
 * Identifies the usage of APIs annotated with {@link CsdkApiUsage}
 * <ul>
 * 	<li>{@link #OPERATION}: This API is provided by the CSDK for operational use</li>
 *  <li>{@link #TEST}: This API is provided by the CSDK for testing purposes only.</li>
 * </ul>
 */
public enum ApiUsageType {

	/** API is applicable for use in operational production environments. */
	OPERATION,
	
	/** API is applicable for testing usage only and is not for operational/production usage */
	TEST
}
