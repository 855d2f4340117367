/*
 * Pairs each chat state with a numeric code and an upper-case label, and maps a stored code back
 * to a constant name.
 */
package com.taldadex.hamro.data.model;

public enum ChatStatus {
    ACCEPTED(0, "DELIVERED"),
    READ(1, "READ"),
    INVITATION(2, "INVITATION"),
    NEW_ROOM(3, "NEW"),
    EVENT(4, "EVENT");

    private final Integer id;
    private final String name;

    ChatStatus(Integer id, String name) {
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
     * Returns the constant name, not the label: 0 gives "ACCEPTED", not "DELIVERED"; an unknown or
     * null code gives null.
     */
    public static String getName(Integer value) {
        for (ChatStatus type : values()) {
            if (type.id.equals(value)) {
                return type.name();
            }
        }
        return null;
    }
}
