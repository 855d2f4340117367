/*
 * Maps gallery visibility states to fixed integer ids, public 1 through friends 5, with lowercase
 * labels.
 */
package com.taldadex.hamro.data.model;

public enum GalleryStatus {
    PUBLIC(1, "public"),
    PROFILE(2, "profile"),
    DELETED(3, "deleted"),
    PRIVATE(4, "private"),
    FRIENDS(5, "friends");

    private final Integer id;
    private final String name;

    GalleryStatus(Integer id, String name) {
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
     * Returns the constant's own name, such as "DELETED" for 3, not the lowercase label; unknown
     * or null ids return null.
     */
    public static String getName(Integer i) {
        for (GalleryStatus e : values()) {
            if (e.id.equals(i)) return e.name();
        }
        return null;
    }
}
