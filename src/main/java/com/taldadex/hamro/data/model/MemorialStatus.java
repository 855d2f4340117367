/*
 * Pairs like and dislike with codes 1 and 2 and lowercase labels. getName(Integer) scans the
 * constants and returns the matching constant's identifier, LIKE or DISLIKE, and returns null for
 * any other id, null included.
 */
package com.taldadex.hamro.data.model;

public enum MemorialStatus {
    LIKE(1,"liked"),
    DISLIKE(2,"disliked");

    private final Integer id;
    private final String name;

    private MemorialStatus(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getValue() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static String getName(Integer val){
        String answer = null;
        for(MemorialStatus g : MemorialStatus.values()){
            if (g.id.equals(val))
                answer = g.name();
        }
        return answer;
    }
}
