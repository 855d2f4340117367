/*
 * Maps numeric error codes to string resources and resolves their text through Hamro's application
 * context.
 */
package com.taldadex.hamro.data.model;

import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.R;

public enum  Errors {

    PHONE_NUMBER_LENGTH_NOT_11(7000, R.string.err_7000),
    EVENT_NAME_SHOULD_BE_MORE_THAN_TWO(7001, R.string.err_7001);
    private final Integer id;
    private final Integer name;

    private Errors(Integer id, Integer name) {
        this.id = id;
        this.name = name;
    }

    public Integer getValue() {
        return id;
    }

    public Integer getName() {
        return name;
    }

    /**
     * "7000" yields the err_7000 text and an unknown code gives null; null or non-numeric input
     * throws NumberFormatException.
     */
    public static String getName(String value) {
        for (Errors errors : values()) {
            if (errors.id == Integer.parseInt(value)) {
                return Hamro.getInstance().getApplicationContext().getString(errors.name);
            }
        }
        return null;
    }

    /**
     * Prints the localized message, not the constant name.
     */
    @Override
    public String toString() {
        return Hamro.getInstance().getApplicationContext().getString(name);
    }
}
