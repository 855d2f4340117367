package com.taldadex.hamro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.data.model.EventsDao;
import com.taldadex.hamro.data.model.Room;
import com.taldadex.hamro.data.model.RoomUser;
import com.taldadex.hamro.data.model.User;
import com.taldadex.hamro.data.model.UserDao;
import com.taldadex.hamro.data.model.UserRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * The local database through Hamro.getDbConnection(), queried off the main thread as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void usersAreInsertedFoundUpdatedAndDuplicatesRefused() throws Exception {
        UserDao dao = Hamro.getDbConnection().userDao();
        User user = new User("a.jpg", "Tehran", "1", new Date(), 7L, "Sara", "Karimi");
        off(() -> { dao.insertUser(user); return null; });
        assertEquals(Integer.valueOf(1), off(() -> dao.loadUserById(7)));
        assertNull(off(() -> dao.loadUserById(8)));

        user.setFirstName("Sarah");
        off(() -> { dao.updateUser(user); return null; });
        User found = off(() -> dao.findById(7));
        assertEquals("Sarah", found.getFirstName());
        assertEquals("Tehran", found.getLocation());
        assertEquals(user.getLastChange(), found.getLastChange());

        try {
            off(() -> { dao.insertUser(user); return null; });
            fail("a second user with the same id was stored");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof SQLiteConstraintException);
        }
        assertEquals(1, (int) off(() -> dao.getAll().size()));
    }

    @Test
    public void roomsComeBackLatestChatFirstWithUnreadCounts() throws Exception {
        ChatsDao dao = Hamro.getDbConnection().chatsDao();
        Long me = 1L;
        off(() -> {
            dao.insertRoom(new Room(101L, me, 201L, new Date(), new Date(), 0));
            dao.insertRoom(new Room(102L, me, 202L, new Date(), new Date(), 0));
            dao.insertRoomUser(new RoomUser(101L, me), new RoomUser(101L, 201L));
            insertChat(dao, 101L, 201L, "hello", 1000);
            insertChat(dao, 102L, me, "hi there", 2000);
            insertChat(dao, 101L, 201L, "are you coming?", 3000);
            insertChat(dao, 102L, 202L, "see you", 4000);
            return null;
        });

        List<UserRoom> rooms = off(dao::getAllUserRooms);
        assertEquals(2, rooms.size());
        assertEquals(Long.valueOf(102), rooms.get(0).getRoomId());
        assertEquals("see you", rooms.get(0).getMessage());
        assertEquals(Long.valueOf(101), rooms.get(1).getRoomId());
        assertEquals("are you coming?", rooms.get(1).getMessage());
        assertEquals(Long.valueOf(1), off(() -> dao.loadUnreadChats(102, me)));
        assertEquals(Long.valueOf(2), off(() -> dao.loadUnreadChats(101, me)));

        assertEquals(Long.valueOf(101), off(() -> dao.loadRoomByUsers(me, 201L)));
        List<Chat> chats = off(() -> dao.loadAllChatsByRoom(101L, 50));
        assertEquals("are you coming?", chats.get(0).getMessage());
    }

    private static void insertChat(ChatsDao dao, Long roomId, Long sender, String text, long time) {
        Chat chat = new Chat(roomId, null, sender, text, new Date(time), null, 0);
        chat.setCreateTime(new Date(time));
        dao.insertChat(chat);
    }

    @Test
    public void eventsAreInsertedUpdatedListedAndDeleted() throws Exception {
        EventsDao dao = Hamro.getDbConnection().eventsDao();
        Event event = new Event();
        event.setEventId(5L);
        event.setEventName("Hiking");
        event.setLocation(new ObjectMapper().readTree("{\"name\":\"Darband\"}"));
        event.setEventStartDate(new Date(86_400_000L));
        event.setCreateDate(new Date());
        off(() -> dao.insertEvent(event));

        event.setEventName("Hiking at dawn");
        off(() -> { dao.updateEvent(event); return null; });
        List<Event> events = off(dao::getAllEventMessages);
        assertEquals(1, events.size());
        assertEquals("Hiking at dawn", events.get(0).getEventName());
        assertEquals("Darband", events.get(0).getLocation().get("name").asText());
        assertEquals(event.getEventStartDate(), events.get(0).getEventStartDate());

        off(() -> { dao.delete(5); return null; });
        assertTrue(off(dao::getAllEventMessages).isEmpty());
    }
}
