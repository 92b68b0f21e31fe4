/*
 * Reports the library version as a fixed string.
 */
package org.nutz;

public final class Nutz {

    public static String version() {
        return "1.b.51";
    }

}
