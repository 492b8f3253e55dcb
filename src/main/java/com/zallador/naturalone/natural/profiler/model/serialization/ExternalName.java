/*
 * Runtime-visible, inherited annotation that gives a class its XML element name and a field its
 * XML attribute name.
 */
package com.zallador.naturalone.natural.profiler.model.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ExternalName {

	String name();

}
