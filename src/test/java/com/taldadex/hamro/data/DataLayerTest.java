/*
 * Checks the chat rooms read from the local database through ChatsDao. Two rooms and six chats are
 * written on a worker thread, each with a fixed creation time. The test then reads back the room
 * list ordered by latest chat, each room's latest message, the unread count per room, the room
 * shared by two users, and a room's chats. Every DAO call goes through off, so none runs on the
 * test's main thread.
 */
package com.taldadex.hamro.data;

import static org.junit.Assert.assertEquals;

import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.Room;
import com.taldadex.hamro.data.model.RoomUser;
import com.taldadex.hamro.data.model.UserRoom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The local database through Hamro.getDbConnection(), queried off the main thread as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Runs the work on a new single-thread executor and blocks on get until it is done; an
     * exception thrown by the work reaches the caller wrapped in ExecutionException.
     */
    private static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void roomsComeBackLatestChatFirstWithUnreadCounts() throws Exception {
        ChatsDao dao = Hamro.getDbConnection().chatsDao();
        // The signed-in user's id for this data; rooms 101 and 102 pair it with users 201 and 202.
        Long me = 1L;
        off(() -> {
            dao.insertRoom(new Room(101L, me, 201L, new Date(), new Date(), 0));
            dao.insertRoom(new Room(102L, me, 202L, new Date(), new Date(), 0));
            dao.insertRoomUser(new RoomUser(101L, me), new RoomUser(101L, 201L));
            insertChat(dao, 101L, 201L, "hello", 1000);
            // Last argument 1, where insertChat passes 0: this chat is the one left out of room
            // 101's unread count.
            Chat read = new Chat(101L, null, 201L, "already read", new Date(500), null, 1);
            read.setCreateTime(new Date(500));
            dao.insertChat(read);
            // This chat is sent by the user, so it does not count as unread in room 102.
            insertChat(dao, 102L, me, "hi there", 2000);
            insertChat(dao, 101L, 201L, "are you coming?", 3000);
            insertChat(dao, 102L, 202L, "see you", 4000);
            return null;
        });

        // Room 102 comes first because its latest chat is at 4000, later than room 101's at 3000.
        List<UserRoom> rooms = off(dao::getAllUserRooms);
        assertEquals(2, rooms.size());
        assertEquals(Long.valueOf(102), rooms.get(0).getRoomId());
        assertEquals("see you", rooms.get(0).getMessage());
        assertEquals(Long.valueOf(101), rooms.get(1).getRoomId());
        assertEquals("are you coming?", rooms.get(1).getMessage());
        // Room 102 has two chats with flag 0, but one was sent by the user, so the count is 1.
        assertEquals(Long.valueOf(1), off(() -> dao.loadUnreadChats(102, me)));
        // Room 101 has three chats from 201, one flagged 1, so the count is 2.
        assertEquals(Long.valueOf(2), off(() -> dao.loadUnreadChats(101, me)));

        // Room 101 is the one whose users are the signed-in user and 201.
        assertEquals(Long.valueOf(101), off(() -> dao.loadRoomByUsers(me, 201L)));
        // 50 is the most chats returned; the first one is room 101's latest, at 3000.
        List<Chat> chats = off(() -> dao.loadAllChatsByRoom(101L, 50));
        assertEquals("are you coming?", chats.get(0).getMessage());
    }

    /**
     * Sets the creation time to the same instant as the constructor's date, so ordering follows
     * the given time and not the time of insertion.
     */
    private static void insertChat(ChatsDao dao, Long roomId, Long sender, String text, long time) {
        Chat chat = new Chat(roomId, null, sender, text, new Date(time), null, 0);
        chat.setCreateTime(new Date(time));
        dao.insertChat(chat);
    }
}
