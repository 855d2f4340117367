/*
 * Maps gender codes to an English and a Persian display name. The static lookups scan every
 * constant and return null when no id matches; for example, getName(1, "fa_IR") yields the Persian
 * text of MAN.
 */
package com.taldadex.hamro.data.model;

public enum GenderEnum {
    UNKNOWN(2,"Unknown","نامشخص"),
    MAN(1,"Man","مرد"),
    WOMAN(0,"Woman","زن");

    private final Integer id;
    private final String name;
    private final String fName;

    private GenderEnum(Integer id, String name, String fName) {
        this.id = id;
        this.name = name;
        this.fName = fName;
    }

    public Integer getValue() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the constant's declared identifier from name(), such as MAN, not the name field; an
     * unknown or null id gives null.
     */
    public static String getName(Integer val){
        String answer = null;
        for(GenderEnum g : GenderEnum.values()){
            if (g.id.equals(val))
                answer = g.name();
        }
        return answer;
    }

    public static String getName(Integer val,String locale){
        String answer = null;
        for(GenderEnum g : GenderEnum.values()){
            // locale is read only after an id matches, so it must be non-null in that case; any
            // locale containing "fa", in any case, selects the Persian text.
            if (g.id.equals(val))
                if (locale.toLowerCase().contains("fa"))
                    answer = g.fName;
                else
                    answer = g.name;
        }
        return answer;
    }
}
