/*
 * Declares a utility class with no fields or methods.
 */
package com.brileno.util;

public class HttpUtil {
}
