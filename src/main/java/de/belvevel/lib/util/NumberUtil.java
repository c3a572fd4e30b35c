/*
 * Reports whether a string parses as a double, returning false instead of throwing.
 */
package de.belvevel.lib.util;

public class NumberUtil {

	public static boolean isNumeric(final String substring) {
		try {
			Double.parseDouble(substring);
		} catch (final NumberFormatException nfe) {
			return false;
		}
		return true;
	}

}
