/*
 * Rejects a null argument with an IllegalArgumentException whose message names the given
 * parameter.
 */
package net.evsavan.commons.lang;

public final class Checks {
	
	private Checks() {}
	
	public static void verifyNotNull(Object obj, String paramName) {
		if (obj == null) {
			throw new IllegalArgumentException("The " + paramName + " must be not null.");
		}
	}
}
