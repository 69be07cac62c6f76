/*
 * Checks an object's Mandatory and MinInclusive constraint annotations and turns each violation
 * into a localized message, joined either by newlines or by spaces. The constraint set comes from
 * ConstrainedClass. Each value is read by calling the matching getter through reflection, and
 * display names come from DisplayPropertyNameSupport. An empty result means no violation was
 * found.
 */
package com.ed.bgintrastat.iomclient.view.lib;

import com.sun.aus.constraints.annotation.ConstrainedClass;
import com.sun.aus.constraints.annotation.Mandatory;
import com.sun.aus.constraints.annotation.MinInclusive;

import java.beans.IntrospectionException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ValidationTool {

	/**
	 * Chooses the separator appended after each message.
	 */
	private enum Format {
		SAME_LINE,
		NEW_LINE
	}

	public static String validateGetNewLineMessages(Object o, DisplayPropertyNameSupport names, ResourceBundle bundle) {
		return validateGetMessages(o, names, bundle, Format.NEW_LINE);
	}
	
	public static String validateGetSameLineMessages(Object o, DisplayPropertyNameSupport names, ResourceBundle bundle) {
		return validateGetMessages(o, names, bundle, Format.SAME_LINE);
	}

	/**
	 * Messages follow the iteration order of the constrained property set; a property may carry
	 * several constraints, and each is checked in turn.
	 */
	private static String validateGetMessages(Object o, DisplayPropertyNameSupport names, ResourceBundle bundle, Format messageFormat) {
		//Use reflection to find the constrained properties of the class
		Class c = o.getClass();
		ConstrainedClass constrainedClass = ConstrainedClass.getConstrainedClass(c);
		Set<String> props = constrainedClass.getConstrainedProperties();

		StringBuffer buffer = new StringBuffer();

		for (String propName : props) {
			Set<Annotation> constraints = null;
			try {
				constraints = constrainedClass.getConstraints(propName);
			} catch (IntrospectionException ex) {
				Logger.getLogger(ValidationTool.class.getName()).log(Level.SEVERE, ex.getMessage());
			}
			for (Annotation constraint :constraints) {
				if (constraint instanceof Mandatory) {
					// validate non-null value
					Object rtn = invokeGetter(o, propName);
					// Any null value fails. A String also fails when it is empty or whitespace
					// only, while values of other types pass as long as they are non-null.
					if (rtn == null || (rtn instanceof String && ((String)rtn).trim().equals(""))) {
						appendMessage(
								MessageFormat.format(
							    		bundle.getString("validation.ismandatory"),
										names.getDisplayPropertyName(propName)),
										buffer,
										messageFormat);
					}
				} else if (constraint instanceof MinInclusive) {
					// validate value greater than or equal to
					Object rtn = invokeGetter(o, propName);
					// Null is skipped here and left to Mandatory. Integers are compared with the
					// limit cast to int, so a limit of 2.5 becomes 2 and the value 2 passes, while
					// a BigDecimal of 2.4 fails; other number types are not checked.
					double limit = ((MinInclusive) constraint).value();
					if (rtn != null &&
						((rtn instanceof Integer && ((Integer)rtn).intValue() < (int)limit) ||
						(rtn instanceof BigDecimal && ((BigDecimal)rtn).doubleValue() < limit))) {
							// The pattern receives the display name as argument 0 and the limit as
							// argument 1.
							appendMessage(
									MessageFormat.format(
											bundle.getString("validation.lessthanmin"),
											names.getDisplayPropertyName(propName),
											limit),
											buffer,
											messageFormat);
					}
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * The separator follows every message, including the last, so a non-empty result always ends
	 * with a newline or a space.
	 */
	private static void appendMessage(String text, StringBuffer buffer, Format messageFormat) {
		buffer.append(text);
		if (messageFormat == Format.NEW_LINE) {
			buffer.append("\n");
		} else if (messageFormat == Format.SAME_LINE) {
			buffer.append(" ");
		}
	}

	private static Object invokeGetter(Object o, String propName) {
		Object rtn = null;
		try {
			// Builds a bean-style name, so property netMass becomes getNetMass; getters prefixed
			// with "is" are not found.
			String getter = "get" + propName.substring(0, 1).toUpperCase() + propName.substring(1);
			// getDeclaredMethod sees only methods declared on the object's own class, not
			// inherited ones, and calling a non-public one fails with IllegalAccessException.
			Method m = o.getClass().getDeclaredMethod(getter);
			rtn = m.invoke(o);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(ValidationTool.class.getName()).log(Level.SEVERE, ex.getMessage());
		} catch (IllegalArgumentException ex) {
			Logger.getLogger(ValidationTool.class.getName()).log(Level.SEVERE, ex.getMessage());
		} catch (InvocationTargetException ex) {
			Logger.getLogger(ValidationTool.class.getName()).log(Level.SEVERE, ex.getMessage());
		} catch (NoSuchMethodException ex) {
			Logger.getLogger(ValidationTool.class.getName()).log(Level.SEVERE, ex.getMessage());
		} catch (SecurityException ex) {
			Logger.getLogger(ValidationTool.class.getName()).log(Level.SEVERE, ex.getMessage());
		}
		// Any failure is logged and yields null, which the Mandatory check then reports as a
		// missing value.
		return rtn;
	}

}
