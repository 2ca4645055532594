/*
 * Declares an abstract type with no fields, methods or constructors of its own.
 */
package com.fenterio.commerce.datatype;

public abstract class ECLMoneyUtilStripTrailingZerosBackport
{
}
