/*
 * Wraps the chat backend's ChatService endpoints as blocking calls: each method builds its own
 * HTTP client, runs one request on a new single-thread executor and waits on the Future, so the
 * caller gets a synchronous result while the network I/O runs on a worker thread. The write calls
 * send form-encoded bodies, and most of them take their answer from a response header, which
 * becomes the returned string; sendMessage also writes the server's chat id into local storage
 * through the given ChatsDao. The read calls fetch a JSON array and map it into Chat or Room
 * objects, with Jackson on Android 8.0 (API 26) and newer and with hand-written Gson mapping below
 * that. Every request carries the token from the CommonActivity passed in, and every failure is
 * printed and turned into a null result instead of being thrown.
 */
package com.taldadex.hamro.services;

import android.os.Build;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.data.model.AppDatabase;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.Room;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;

/**
 * Has no fields, so one instance can serve any number of calls; each call builds its own client
 * and executor.
 */
public class ChatServices {
    /**
     * Posts one message to ChatService/SEND and returns the CHAT_ID header of the reply, or null
     * when that header is missing or any step throws. c.getChatPK() picks the local row that
     * receives the server id, and seen is sent as given, without checks.
     */
    public String sendMessage(final ChatsDao chatDao, final Chat c, final String sender, final String receiverId, final String roomId, final String message, final String messageDate, final String seen,
                              final CommonActivity ca) {
        try {
            // A one-element array lets the anonymous Callable store the response where the
            // enclosing method can read it, because inner classes may only capture effectively
            // final locals; the array reference stays final while its slot changes.
            final Response[] callResult = new Response[1];
            // The fresh single-thread executor moves the request off the calling thread, since
            // Android refuses network access on its main thread; future.get() below still makes
            // the caller wait.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<Response> future = executorService.submit(new Callable() {
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("SENDER_ID", sender);
                    form.param("RECEIVER_ID", receiverId);
                    form.param("ROOM_ID", roomId);
                    form.param("MESSAGE", message);
                    form.param("MESSAGE_DATE", messageDate);
                    form.param("SEEN", seen);
                    // The token is read on the worker thread when the request is built, not when
                    // sendMessage is entered.
                    form.param("TOKEN", ca.getToken());

                    // Each request gets a new client, which is closed inside the task once the
                    // response is in hand.
                    Client client = ClientBuilder.newClient(new ClientConfig());
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");

                    // A transport error thrown here leaves call() and reaches future.get() wrapped
                    // in an ExecutionException.
                    callResult[0] = webTarget.path("ChatService").path("SEND").request().post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
                    // Closing releases the connection; only headers are read from this response
                    // afterwards, never its entity.
                    callResult[0].close();
                    client.close();
                    return callResult[0];
                }
            });
            // shutdown() lets the executor's single thread end once the submitted task finishes,
            // so repeated calls leave no idle threads behind; it does not cancel the running
            // request.
            executorService.shutdown();
            // Blocks until the request finishes; an exception inside call() surfaces here and
            // lands in the catch below, which yields null.
            Response response = future.get();

            // response and callResult[0] are the same object, because call() returns the value it
            // has just stored.
            if (response != null && response.getHeaderString("CHAT_ID") != null) {
                // A CHAT_ID that is not a plain number throws NumberFormatException here. The
                // local row then stays unchanged and null is returned. Otherwise the local row
                // (by its key) takes the server's chat id.
                chatDao.updateChatId(Long.valueOf(callResult[0].getHeaderString("CHAT_ID")), c.getChatPK());
                // The id is returned as the header's raw text: a header CHAT_ID: 512 first updates
                // the local row to 512 and then returns the string "512".
                return callResult[0].getHeaderString("CHAT_ID");
            }
        } catch (Exception e) {
            // Any failure, whether a bad CHAT_ID or a network error, only prints its stack trace,
            // and the caller sees null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the same message fields as sendMessage, except SEEN, to ChatService/SEND_NOTIF. It
     * waits for the request to end and prints any failure, but reads nothing from the reply and
     * touches no local data.
     */
    public String sendMessageNotif(final String sender, final String receiverId, final String roomId, final String message, final String messageDate, final CommonActivity ca) {
        try {
            final Response[] callResult = new Response[1];
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<Response> future = executorService.submit(new Callable() {
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("SENDER_ID", sender);
                    form.param("RECEIVER_ID", receiverId);
                    form.param("ROOM_ID", roomId);
                    form.param("MESSAGE", message);
                    form.param("MESSAGE_DATE", messageDate);
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");

                    callResult[0] = webTarget.path("ChatService").path("SEND_NOTIF").request().post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
                    callResult[0].close();
                    client.close();
                    return callResult[0];
                }
            });
            executorService.shutdown();
            // Waiting here keeps the call synchronous, so when this method returns the post has
            // either completed or failed.
            Response response = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the two user ids, the creation date and the status to ChatService/ROOM and returns the
     * ROOM_ID header as text, or null when the header is absent or a step throws.
     */
    public String createRoom(AppDatabase db, final String user1, final String user2, final String create_date, final String status, final CommonActivity ca) {
        try {
            final Response[] callResult = new Response[1];
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<Response> future = executorService.submit(new Callable() {
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("USER1", user1);
                    form.param("USER2", user2);
                    form.param("CREATE_DATE", create_date);
                    form.param("STATUS", status);
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");

                    callResult[0] = webTarget.path("ChatService").path("ROOM").request().post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
                    callResult[0].close();
                    client.close();
                    return callResult[0];
                }
            });
            executorService.shutdown();
            Response response = future.get();

            if (response != null && response.getHeaderString("ROOM_ID") != null) {
                db.chatsDao();
                // The room id comes back as the header's text; callers that need a number must
                // parse it themselves.
                return callResult[0].getHeaderString("ROOM_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends CHAT_ID as a form-encoded PUT, not a POST, to ChatService/READ and returns the ID
     * header, or null when it is missing or the request fails.
     */
    public String readChat(final String chatId, final CommonActivity ca) {
        try {
            final Response[] callResult = new Response[1];
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<Response> future = executorService.submit(new Callable() {
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("CHAT_ID", chatId);
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");

                    // Apart from the PUT verb, the flow matches sendMessage: the response is
                    // closed and only its headers are read afterwards.
                    callResult[0] = webTarget.path("ChatService").path("READ").request().put(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
                    callResult[0].close();
                    client.close();
                    return callResult[0];
                }
            });
            executorService.shutdown();
            Response response = future.get();

            if (response != null && response.getHeaderString("ID") != null) {
                return callResult[0].getHeaderString("ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same shape as readChat: a form PUT to ChatService/DELETE carrying ROOM_ID, with the ID
     * header as the result and null on a missing header or any exception.
     */
    public String deleteRoom(final String roomId, final CommonActivity ca) {
        try {
            final Response[] callResult = new Response[1];
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<Response> future = executorService.submit(new Callable() {
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("ROOM_ID", roomId);
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");

                    callResult[0] = webTarget.path("ChatService").path("DELETE").request().put(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
                    callResult[0].close();
                    client.close();
                    return callResult[0];
                }
            });
            executorService.shutdown();
            Response response = future.get();

            if (response != null && response.getHeaderString("ID") != null) {
                return callResult[0].getHeaderString("ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches all chats of one room from ChatService/CHATS as JSON. There are three outcomes: the
     * mapped list, an empty list when the body is null or empty, and null when the request or
     * parsing fails, so callers can tell "no messages" apart from an error.
     */
    public List<Chat> loadRoomChats(final String roomId, final CommonActivity ca) {
        try {
            // Unlike the write calls, the client is built on the caller's thread and captured by
            // the task, which closes it after the body arrives.
            Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            final List<Chat> chats = new ArrayList<>();
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<String> future = executorService.submit(new Callable() {
                public String call() throws Exception {
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");
                    // get(String.class) returns the whole body as one string and throws on a
                    // non-success status, which ends in a null result.
                    callResult[0] = webTarget.path("ChatService").path("CHATS").queryParam("ROOM_ID", roomId).queryParam("TOKEN", ca.getToken()).request("application/json").get(String.class);
                    client.close();
                    return callResult[0];
                }
            });
            executorService.shutdown();
            String callResultFuture = future.get();

            // An empty reply is a normal outcome and returns the still-empty list rather than
            // null.
            if (callResultFuture == null || callResultFuture.isEmpty()) {
                return chats;
            }
            ObjectMapper mapper = new ObjectMapper();
            // Lets Jackson accept raw control characters, such as unescaped newlines, inside JSON
            // strings, which strict JSON parsing rejects.
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
            try {
                // Older Android versions parse the response by hand with Gson
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Jackson maps each array element onto Chat by property name; callResult[0]
                    // holds the same string as callResultFuture.
                    List<Chat> listPost = mapper.readValue(callResult[0], new TypeReference<List<Chat>>() {
                    });
                    return listPost;
                } else {
                    // The cast assumes the body is a JSON array; an object or scalar body throws
                    // ClassCastException, and the catch turns it into a null result.
                    JsonArray jsonArray = (JsonArray) new com.google.gson.JsonParser().parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jsonObj : jsonArray) {
                        Chat c = new Chat();
                        // chatId, roomId, senderId and status are required: if one is missing,
                        // get() returns null and the getAs call throws, so one bad element
                        // discards the whole list and the method returns null.
                        c.setChatId(jsonObj.getAsJsonObject().get("chatId").getAsLong());
                        c.setRoomId(jsonObj.getAsJsonObject().get("roomId").getAsLong());
                        // The replace strips every double-quote character from the text ifEmpty
                        // returns, including quotes that were part of the message itself.
                        c.setMessage(ct.ifEmpty(jsonObj.getAsJsonObject().get("message")).replace("\"", ""));
                        // The date stays null when the field is absent, JSON null or its text
                        // contains "null". Otherwise it goes through the short-date parser.
                        c.setMessageDate(jsonObj.getAsJsonObject().get("messageDate") != null && !jsonObj.getAsJsonObject().get("messageDate").isJsonNull() && !jsonObj.getAsJsonObject().get("messageDate").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(jsonObj.getAsJsonObject().get("messageDate")).replace("\"", "")) : null);
                        // messageTime follows the same null rules as messageDate and goes through
                        // the same short-date parser, then getTimeStampFromDate turns the parsed
                        // date into a timestamp.
                        c.setMessageTime(jsonObj.getAsJsonObject().get("messageTime") != null && !jsonObj.getAsJsonObject().get("messageTime").isJsonNull() && !jsonObj.getAsJsonObject().get("messageTime").getAsString().contains("null") ? DateUtils.getTimeStampFromDate(DateUtils.getDateFromShortDate(ct.ifEmpty(jsonObj.getAsJsonObject().get("messageTime")).replace("\"", ""))) : null);
                        c.setSenderId(jsonObj.getAsJsonObject().get("senderId").getAsLong());
                        c.setStatus(jsonObj.getAsJsonObject().get("status").getAsInt());
                        chats.add(c);
                    }
                    return chats;
                }
            } catch (Exception e) {
                // Parse failures are printed and fall through to the final return null, just like
                // request failures caught by the outer handler.
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception in one of the two try blocks, because both parse
        // branches and the empty-body check return earlier.
        return null;
    }

    /**
     * Fetches the chats between two users from ChatService/CHATS/USER, keyed by the user pair
     * instead of a room id; the JSON mapping and the empty-list versus null outcomes match the
     * room-id overload.
     */
    public List<Chat> loadRoomChats(final String user1, final String user2, final CommonActivity ca) {
        try {
            Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            final List<Chat> chats = new ArrayList<>();
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<String> future = executorService.submit(new Callable() {
                public String call() throws Exception {
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");
                    // user1, user2 and the token are sent as query parameters of this GET, passed
                    // through exactly as the caller gave them.
                    callResult[0] = webTarget.path("ChatService").path("CHATS").path("USER").queryParam("USER1", user1).queryParam("USER2", user2).queryParam("TOKEN", ca.getToken()).request("application/json").get(String.class);
                    client.close();
                    return callResult[0];
                }
            });
            executorService.shutdown();
            String callResultFuture = future.get();

            if (callResultFuture == null || callResultFuture.isEmpty()) {
                return chats;
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
            try {
                // Older Android versions parse the response by hand with Gson
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    List<Chat> listPost = mapper.readValue(callResult[0], new TypeReference<List<Chat>>() {
                    });
                    return listPost;
                } else {
                    // Each element is mapped as in the room-id overload, so a required field
                    // missing from any element makes the whole call return null.
                    JsonArray jsonArray = (JsonArray) new com.google.gson.JsonParser().parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jsonObj : jsonArray) {
                        Chat c = new Chat();
                        c.setChatId(jsonObj.getAsJsonObject().get("chatId").getAsLong());
                        c.setRoomId(jsonObj.getAsJsonObject().get("roomId").getAsLong());
                        c.setMessage(ct.ifEmpty(jsonObj.getAsJsonObject().get("message")).replace("\"", ""));
                        c.setMessageDate(jsonObj.getAsJsonObject().get("messageDate") != null && !jsonObj.getAsJsonObject().get("messageDate").isJsonNull() && !jsonObj.getAsJsonObject().get("messageDate").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(jsonObj.getAsJsonObject().get("messageDate")).replace("\"", "")) : null);
                        c.setMessageTime(jsonObj.getAsJsonObject().get("messageTime") != null && !jsonObj.getAsJsonObject().get("messageTime").isJsonNull() && !jsonObj.getAsJsonObject().get("messageTime").getAsString().contains("null") ? DateUtils.getTimeStampFromDate(DateUtils.getDateFromShortDate(ct.ifEmpty(jsonObj.getAsJsonObject().get("messageTime")).replace("\"", ""))) : null);
                        c.setSenderId(jsonObj.getAsJsonObject().get("senderId").getAsLong());
                        c.setStatus(jsonObj.getAsJsonObject().get("status").getAsInt());
                        chats.add(c);
                    }
                    return chats;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a room's chats through ChatService/CHATS/LAST, with USER_ID and MSG_TIME sent for
     * the server to filter on; msgTime is passed as the caller's text without reformatting.
     * Results follow the other overloads, plus one more null case below.
     */
    public List<Chat> loadRoomChats(final String roomId, final String userId, final String msgTime, final CommonActivity ca) {
        try {
            // Returns null before building any client when ca.getUserId_2() is null, so to callers
            // this case looks the same as a failed request.
            if (ca.getUserId_2() == null) return null;

            Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            final List<Chat> chats = new ArrayList<>();
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<String> future = executorService.submit(new Callable() {
                public String call() throws Exception {
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");
                    // All four values, the token included, travel as query parameters of this GET.
                    callResult[0] = webTarget.path("ChatService").path("CHATS").path("LAST").queryParam("ROOM_ID", roomId).queryParam("USER_ID", userId).queryParam("MSG_TIME", msgTime).queryParam("TOKEN", ca.getToken()).request("application/json").get(String.class);
                    client.close();
                    return callResult[0];
                }
            });
            executorService.shutdown();
            String callResultFuture = future.get();

            if (callResultFuture == null || callResultFuture.isEmpty()) {
                return chats;
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
            try {
                // Older Android versions parse the response by hand with Gson
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    List<Chat> listPost = mapper.readValue(callResult[0], new TypeReference<List<Chat>>() {
                    });
                    return listPost;
                } else {
                    JsonArray jsonArray = (JsonArray) new com.google.gson.JsonParser().parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jsonObj : jsonArray) {
                        Chat c = new Chat();
                        c.setChatId(jsonObj.getAsJsonObject().get("chatId").getAsLong());
                        c.setRoomId(jsonObj.getAsJsonObject().get("roomId").getAsLong());
                        c.setMessage(ct.ifEmpty(jsonObj.getAsJsonObject().get("message")).replace("\"", ""));
                        c.setMessageDate(jsonObj.getAsJsonObject().get("messageDate") != null && !jsonObj.getAsJsonObject().get("messageDate").isJsonNull() && !jsonObj.getAsJsonObject().get("messageDate").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(jsonObj.getAsJsonObject().get("messageDate")).replace("\"", "")) : null);
                        c.setMessageTime(jsonObj.getAsJsonObject().get("messageTime") != null && !jsonObj.getAsJsonObject().get("messageTime").isJsonNull() && !jsonObj.getAsJsonObject().get("messageTime").getAsString().contains("null") ? DateUtils.getTimeStampFromDate(DateUtils.getDateFromShortDate(ct.ifEmpty(jsonObj.getAsJsonObject().get("messageTime")).replace("\"", ""))) : null);
                        c.setSenderId(jsonObj.getAsJsonObject().get("senderId").getAsLong());
                        c.setStatus(jsonObj.getAsJsonObject().get("status").getAsInt());
                        chats.add(c);
                    }
                    return chats;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches one user's rooms from ChatService/ROOMS and maps them into Room objects, returning
     * an empty list for an empty body and null on any request or parse failure.
     */
    public List<Room> loadUserRooms(final String userId, final CommonActivity ca) {
        try {
            Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            final List<Room> rooms = new ArrayList<>();
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            Future<String> future = executorService.submit(new Callable() {
                public String call() throws Exception {
                    WebTarget webTarget = client.target("https://www.chat-backend.example/api/");
                    callResult[0] = webTarget.path("ChatService").path("ROOMS").queryParam("USER_ID", userId).queryParam("TOKEN", ca.getToken()).request("application/json").get(String.class);
                    client.close();
                    return callResult[0];
                }
            });
            executorService.shutdown();
            String callResultFuture = future.get();

            if (callResultFuture == null || callResultFuture.isEmpty()) {
                return rooms;
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
            try {
                // Older Android versions parse the response by hand with Gson
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    List<Room> listPost = mapper.readValue(callResult[0], new TypeReference<List<Room>>() {
                    });
                    return listPost;
                } else {
                    // On older Android versions the array is walked by hand with Gson, and a body
                    // that is not a JSON array fails the cast and leads to null.
                    JsonArray jsonArray = (JsonArray) new com.google.gson.JsonParser().parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jsonObj : jsonArray) {
                        // Arguments are passed by position in the order roomId, user1, user2,
                        // createDate, lastChange, status, so reordering the Room constructor's
                        // parameters would silently mix up the three long ids. createDate and
                        // lastChange become null when absent, JSON null or containing "null".
                        Room r = new Room(
                                jsonObj.getAsJsonObject().get("roomId").getAsLong(),
                                jsonObj.getAsJsonObject().get("user1").getAsLong(),
                                jsonObj.getAsJsonObject().get("user2").getAsLong(),
                                jsonObj.getAsJsonObject().get("createDate") != null && !jsonObj.getAsJsonObject().get("createDate").isJsonNull() && !jsonObj.getAsJsonObject().get("createDate").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(jsonObj.getAsJsonObject().get("createDate")).replace("\"", "")) : null,
                                jsonObj.getAsJsonObject().get("lastChange") != null && !jsonObj.getAsJsonObject().get("lastChange").isJsonNull() && !jsonObj.getAsJsonObject().get("lastChange").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(jsonObj.getAsJsonObject().get("lastChange")).replace("\"", "")) : null,
                                jsonObj.getAsJsonObject().get("status").getAsInt());
                        rooms.add(r);
                    }
                    return rooms;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through an exception, since both parse branches and the empty-body check
        // return before this point.
        return null;
    }
}
