package net.evsavan.commons.lang;

import java.util.Collection;

/**
 * Argument checks. A failed check throws IllegalArgumentException naming the argument.
 */
public final class Checks {

    private Checks() {
    }

    /**
     * @param value the argument
     * @param name  its name, used in the message
     * @return the argument itself
     */
    public static <T> T verifyNotNull(T value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return value;
    }

    public static String verifyNotEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }

    public static <T> T[] verifyNotEmpty(T[] value, String name) {
        if (value == null || value.length == 0) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }

    public static <T extends Collection<?>> T verifyNotEmpty(T value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be empty");
        }
        return value;
    }
}
