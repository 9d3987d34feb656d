package com.galvafen.gamedata.utils;

/**
 * Checks the category and action of a custom event.
 */
public class CatActValidator {

    /**
     * True when both cat and act hold more than whitespace.
     */
    public static boolean isValid(String cat, String act) {
        return !isBlank(cat) && !isBlank(act);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
