/*
 * Pairs each attendance state with a numeric code and a lowercase label, and maps a stored code
 * back to a constant name.
 */
package com.taldadex.hamro.data.model;

public enum AttendStatus {
    ACCEPTED(1, "accepted"),
    PENDING(2, "pending"),
    REJECTED(3, "rejected"),
    BLOCKED(4, "blocked"),
    CANCELED(5, "canceled");

    private final Integer id;
    private final String name;

    AttendStatus(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getValue() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the upper-case constant name (3 gives "REJECTED"), not the lowercase label; an
     * unknown or null code gives null.
     */
    public static String getName(Integer value) {
        for (AttendStatus type : values()) {
            if (type.id.equals(value)) {
                return type.name();
            }
        }
        return null;
    }
}
