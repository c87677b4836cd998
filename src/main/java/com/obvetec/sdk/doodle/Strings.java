package com.obvetec.sdk.doodle;

final class Strings {

    private Strings() {
    }

    /**
     * True for null, empty, or only whitespace (spaces, tabs, line breaks).
     */
    public static boolean isNullOrBlank(String value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
