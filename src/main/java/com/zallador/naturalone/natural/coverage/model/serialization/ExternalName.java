/*
 * Runtime-retained annotation that attaches an external name to a field or type; because it is
 * @Inherited, a subclass of an annotated class reports its name through reflection.
 */
package com.zallador.naturalone.natural.coverage.model.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation defines the externalized name of a member.
 */
@Target(value = {ElementType.FIELD, ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
@Inherited
public @interface ExternalName {

  String name();
  
}
