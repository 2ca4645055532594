package com.fenterio.commerce.datatype.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * This annotation provides data about the usage of a CSDK API. 
 */
@Documented
@Target(value={ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
public @interface CsdkApiUsage {
	
	/**
	 * Identifies the type of usage of the API.
	 * 
	 * @return {@link ApiUsageType}
	 */
	ApiUsageType apiType();
	
}
