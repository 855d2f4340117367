/*
 * Maps each file type to a fixed integer id and a lowercase label.
 */
package com.taldadex.hamro.data.model;

public enum FileTypes {
    TEXT(1, "text"),
    IMAGE(2, "image"),
    VOICE(3, "voice"),
    VIDEO(4, "video"),
    PDF(5, "pdf");

    private final Integer id;
    private final String name;

    FileTypes(Integer id, String name) {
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
     * Returns the constant's own name, for example "IMAGE" for 2, not the lowercase label; null
     * when no id matches, null input included.
     */
    public static String getName(Integer i) {
        for (FileTypes e : values()) {
            if (e.id.equals(i)) return e.name();
        }
        return null;
    }
}
