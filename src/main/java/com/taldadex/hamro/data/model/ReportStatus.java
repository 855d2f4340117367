/*
 * Report lifecycle states with codes 1 to 4 and lowercase labels. getName(Integer) scans the
 * constants and returns the matching constant's identifier, such as PENDING.
 */
package com.taldadex.hamro.data.model;

public enum ReportStatus {
    PENDING(1,"pending"),
    ACCEPTED(2,"accepted"),
    REJECTED(3,"rejected"),
    SOLVED(4,"solved");

    private final Integer id;
    private final String name;

    private ReportStatus(Integer id, String name) {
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
     * Returns name(), so code 3 gives REJECTED rather than the label rejected; an unmatched or
     * null code gives null.
     */
    public static String getName(Integer val){
        String answer = null;
        for(ReportStatus s : ReportStatus.values()){
            if (s.id.equals(val))
                answer = s.name();
        }
        return answer;
    }
}
