/*
 * Stand-in written for this project: a small working replacement of the outside package
 * com.sun.aus.constraints.annotation. Sets, on a property's setter, the smallest value the
 * property may hold; the limit itself is allowed.
 */
package com.sun.aus.constraints.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MinInclusive {

    double value();
}
