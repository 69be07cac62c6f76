/*
 * Stand-in written for this project: a small working replacement of the outside package
 * com.sun.aus.constraints.annotation. Finds, through java.beans introspection, the bean
 * properties of a class whose setter carries Mandatory or MinInclusive, and hands out those
 * annotations per property name.
 */
package com.sun.aus.constraints.annotation;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

public class ConstrainedClass {

    private final Class<?> beanClass;

    private ConstrainedClass(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    public static ConstrainedClass getConstrainedClass(Class<?> beanClass) {
        return new ConstrainedClass(beanClass);
    }

    /**
     * Property names in the order the Introspector lists them (sorted by name). A class that
     * cannot be introspected gives an empty set.
     */
    public Set<String> getConstrainedProperties() {
        Set<String> result = new LinkedHashSet<String>();
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
                if (!constraintsOf(pd).isEmpty()) {
                    result.add(pd.getName());
                }
            }
        } catch (IntrospectionException ex) {
            // no properties can be read, so none is constrained
        }
        return result;
    }

    /**
     * The constraint annotations on the setter of the named property; an unknown property name
     * gives an IntrospectionException.
     */
    public Set<Annotation> getConstraints(String propName) throws IntrospectionException {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
            if (pd.getName().equals(propName)) {
                return constraintsOf(pd);
            }
        }
        throw new IntrospectionException("No property " + propName + " in " + beanClass.getName());
    }

    private static Set<Annotation> constraintsOf(PropertyDescriptor pd) {
        Set<Annotation> result = new LinkedHashSet<Annotation>();
        Method setter = pd.getWriteMethod();
        if (setter != null) {
            for (Annotation a : setter.getAnnotations()) {
                if (a instanceof Mandatory || a instanceof MinInclusive) {
                    result.add(a);
                }
            }
        }
        return result;
    }
}
