/*
 * Maps friendship states to fixed integer ids, accepted 1 through blocked 4, with lowercase
 * labels.
 */
package com.taldadex.hamro.data.model;

public enum FriendshipStatus {
    ACCEPTED(1, "accepted"),
    PENDING(2, "pending"),
    REJECTED(3, "rejected"),
    BLOCKED(4, "blocked");

    private final Integer id;
    private final String name;

    FriendshipStatus(Integer id, String name) {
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
     * Returns the constant's own name, such as "PENDING" for 2, not its lowercase label; null when
     * no id matches.
     */
    public static String getName(Integer i) {
        for (FriendshipStatus e : values()) {
            if (e.id.equals(i)) return e.name();
        }
        return null;
    }
}
