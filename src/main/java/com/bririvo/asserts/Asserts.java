/*
 * Null check: on a null object, builds an AssertException with the given text.
 */
package com.bririvo.asserts;

public class Asserts {
	public static void notNull(Object object, String throwtext) {
		if (null == object)
			AssertException.exption(throwtext);
	}
}
