/*
 * Stand-in written for this project: a small working replacement of the outside package
 * com.sun.aus.constraints.annotation. Marks a bean property, on its setter, as one that must hold
 * a value; ValidationTool reports a null or blank value of such a property.
 */
package com.sun.aus.constraints.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Mandatory {
}
