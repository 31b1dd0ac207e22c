// Stand-in for MobTools (Mob): not served by Maven Central.
package com.mob.tools.utils;

/** Casting and text helpers. */
public class R {
    /** The value's text, or "" for null. */
    public static String toString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object value) {
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public static <T> T forceCast(Object value, T defaultValue) {
        return value == null ? defaultValue : (T) value;
    }
}
