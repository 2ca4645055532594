package com.fenterio.commerce.datatype.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Identifies the CSDK release since which an API is supported
 *
 * @see CsdkApiChange
 */
@Documented
@Target(value={ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface SupportedSince {
	/**
	 * Identifies the CSDK release when the API became supported
	 * 
	 * @return String
	 */
	String Version();
}
