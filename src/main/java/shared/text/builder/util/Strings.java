/*
 * Joins a prefix and any value's string form into one message string; the private constructor
 * keeps the class from being instantiated.
 */
package shared.text.builder.util;

/**
 * String helpers for messages.
 */
public final class Strings {

    private Strings() {
    }

    /** The text followed by the value's string form ("null" for null). */
    public static String concat(String text, Object value) {
        return text + value;
    }
}
