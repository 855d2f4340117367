/*
 * Room query result that embeds one Room row and collects every Chat row whose roomId equals that
 * room's roomId.
 */
package com.taldadex.hamro.data.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class RoomChats {
    @Embedded
    public Room room;
    @Relation(
            parentColumn = "roomId",
            entityColumn = "roomId"
    )
    public List<Chat> chats;
}
