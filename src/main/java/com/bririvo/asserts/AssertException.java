/*
 * Checked exception carrying a message; exption is a static factory creating one.
 */
package com.bririvo.asserts;

public class AssertException extends Exception {

	public AssertException(String msg) {
		super(msg);
	}

	public static AssertException exption(String msg) {
		return new AssertException(msg);
	}
}
