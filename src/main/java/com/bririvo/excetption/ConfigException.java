/*
 * Checked exception with constructors for a message, no message, or a message and cause; init
 * builds one from a message.
 */
package com.bririvo.excetption;

public class ConfigException extends Exception {
	public ConfigException(String message) {
		super(message);
	}

	public ConfigException() {
		super();
	}

	public ConfigException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public static ConfigException init(String msg) {
		return new ConfigException(msg);
	}

}
