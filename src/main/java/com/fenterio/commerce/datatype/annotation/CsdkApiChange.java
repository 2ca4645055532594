package com.fenterio.commerce.datatype.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Identifies a versioned change to an API
 *
 * @see CsdkApiUsage
 * @see ECLApiChangeType
 */
@Documented
@Target(value={ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface CsdkApiChange {
	/**
	 * Identifies the type of change to the API
	 * 
	 * @return {@link ECLApiChangeType}
	 */
	ECLApiChangeType type();
	
	/**
	 * Identifies the CSDK release when the change takes effect 
	 * 
	 * @return String
	 */
	String version();
}
