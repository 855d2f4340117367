/*
 * Declares event storage calls: insert returning a long, update, two deletes, listing all.
 */
package com.taldadex.hamro.data.model;

import java.util.List;

public interface EventsDao {
    long insertEvent(Event event);

    void updateEvent(Event event);

    void delete(Event event);

    void delete(int id);

    List<Event> getAllEventMessages();

}
