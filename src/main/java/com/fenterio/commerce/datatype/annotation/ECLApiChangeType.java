package com.fenterio.commerce.datatype.annotation;

/**
 * Identifies the type of a versioned change to an API annotated with {@link CsdkApiChange}
 * <ul>
 * 	<li>{@link #Add}: The API was added in the given CSDK release</li>
 *  <li>{@link #Update}: The API was changed in the given CSDK release</li>
 * </ul>
 */
public enum ECLApiChangeType {

	/** API was added. */
	Add,

	/** API was updated. */
	Update
}
