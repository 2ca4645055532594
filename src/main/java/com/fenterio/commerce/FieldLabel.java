/*
 * Annotation retained at runtime for types and fields, carrying one required name string that code
 * can read back by reflection.
 */
package com.fenterio.commerce;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@interface FieldLabel {
    public String name();
}
