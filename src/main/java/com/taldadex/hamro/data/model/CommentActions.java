/*
 * Pairs each comment reaction with a numeric id and a lowercase label.
 */
package com.taldadex.hamro.data.model;

public enum CommentActions {
    LIKE(1,"like"),
    DISLIKE(2,"dislike");
    private final Integer id;
    private final String name;

    private CommentActions(Integer id, String name) {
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
     * Scans all constants and returns the constant name, not the label, so 1 gives LIKE; an
     * unknown or null id gives null.
     */
    public static String getName(Integer id) {
        for (CommentActions action : values()) {
            if (action.id.equals(id)) {
                return action.name();
            }
        }
        return null;
    }


}
