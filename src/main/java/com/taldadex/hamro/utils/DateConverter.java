/*
 * Room type converters mapping Date and Timestamp to epoch-millisecond Long values and back, and
 * JsonNode to its JSON text and back. Every direction passes null through as null. The
 * ProvidedTypeConverter annotation means Room expects an instance registered on its database
 * builder.
 */
package com.taldadex.hamro.utils;

import androidx.room.ProvidedTypeConverter;
import androidx.room.TypeConverter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.util.Date;

@ProvidedTypeConverter
public class DateConverter {

    @TypeConverter
    public static Date toDate(Long timestamp)
    {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date)
    {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Long toTimestamp(Timestamp time) {
        return time == null ? null : time.getTime();
    }

    @TypeConverter
    public static Timestamp fromTimestamp(Long time) {
        return time == null ? null : new Timestamp(time);
    }

    @TypeConverter
    public static JsonNode toJsonNode(String in) {
        JsonNode result = null;
        ObjectMapper om = new ObjectMapper();
        if (in != null) {
            try {
                // Malformed JSON is printed and yields null, so a corrupt stored column reads back
                // as a null node.
                result = om.readTree(in);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @TypeConverter
    public static String fromJsonNode(JsonNode node) {
        // The text written here is what toJsonNode parses back.
        return node == null ? null : node.toString();
    }
}
