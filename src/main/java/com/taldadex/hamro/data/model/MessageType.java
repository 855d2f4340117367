/*
 * Numeric message-type codes, each with a short label, grouped as general content, group
 * membership, operations and notifications. The ids are not ordinals: they jump from 6 to 22, so a
 * stored code must be compared with getValue(), not ordinal().
 */
package com.taldadex.hamro.data.model;

public enum MessageType {
    //General
    TEXT(0,"text"),
    HTML(1,"html"),
    JSON(2,"json"),
    PICTURE(3,"picture"),
    AUDIO(4,"audio"),
    //Group
    GROUP_ADD_MEMBER(5,"group add member"),
    GROUP_REM_MEMBER(6,"group remove member"),

    //Operation
    CHAT(22,"chat"),
    RATE(23,"rate"),
    LIKE(24,"like"),
    REQUEST(25,"request"),
    ACCEPT(26,"accept"),
    JOIN(27,"join"),
    CANCEL(28,"cancel"),
    COMMENT(29,"comment"),
    //Notification
    INVITE(30,"invite"),
    EDIT(31,"edit"),
    WEEKEND_NOTIF(32,"weekend"),
    INFO_NOTIF(33,"info");

    private final Integer id;
    private final String name;

    private MessageType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getValue() {
        return id;
    }

    public String getName() {
        return name;
    }
}
