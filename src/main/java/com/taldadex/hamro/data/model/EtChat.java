/*
 * Holds one chat message with its room, chat and sender ids, text, date, time and status; the
 * fields are package-private and have no accessors, so only code in this package can read them.
 */
package com.taldadex.hamro.data.model;

import java.sql.Timestamp;
import java.util.Date;

public class EtChat {
    Long room_id;
    Long chatId;
    Long sender_id;
    String message;
    Date message_date;
    Timestamp message_time;
    Integer status;

    public EtChat(Long room_id, Long chatId, Long sender_id, String message, Date message_date, Timestamp message_time, Integer status) {
        this.room_id = room_id;
        this.chatId = chatId;
        this.sender_id = sender_id;
        this.message = message;
        this.message_date = message_date;
        this.message_time = message_time;
        this.status = status;
    }
}
