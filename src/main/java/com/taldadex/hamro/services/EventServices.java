/*
 * Wraps the app's HTTP calls to the events server. Each method sends a form POST or PUT, or a
 * query GET, to an EventService, GalleryService or CommentService path under one base URL, always
 * with the caller's token, and turns the reply into a plain value or a model list. Most methods
 * build the request inside a Callable on a new single-thread executor and then block on
 * future.get(), so the caller still waits for the reply; cancelEvent and loadMemorials call the
 * server directly on the calling thread. Most write calls read their result from a response header
 * (EVENT_ID, ID or ATTEND_ID). List calls parse a JSON array field by field with Gson below
 * Android O, and with Jackson from O upward. Most failures are caught, printed and reported as a
 * null return, and the ca field is shared state that the two join methods set before their request
 * runs.
 */
package com.taldadex.hamro.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.RegisterByPhoneActivity;
import com.taldadex.hamro.data.model.AttendStatus;
import com.taldadex.hamro.data.model.Attendee;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.data.model.Memorial;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;

/**
 * Holds no request state apart from ca; each call builds its own Client and executor, so one
 * instance can serve any sequence of calls.
 */
public class EventServices {


    /**
     * Set only by joinEvent and joinEventList, each of which replaces it with a new CommonActivity
     * built from the passed Context. Their Callables read the token from it when they run.
     */
    CommonActivity ca;
    /**
     * Does nothing, so ca stays null until a join method assigns it; the other methods take their
     * CommonActivity as a parameter instead.
     */
    public EventServices() {

    }

    /**
     * Create Event
     * sends the event data to the server and returns the id from the EVENT_ID header
     */

    public String CreateEvent(String userId, String eventName, String location, String desc, String startDate, String endDate, String startTime, String endTime, String repeatable, Integer times, Integer frequency, Integer limitAttendee, String privateEvent, CommonActivity context) {

        // Any exception lands in the catch below and the method returns null. This covers building
        // the form, the HTTP call (which future.get() wraps as an ExecutionException) and the
        // header read.
        try {
            // One-element arrays let the anonymous Callable store results that the outer method
            // can read, since captured locals must be effectively final.
            final String[] eventId = new String[1];
            final Response[] callResult = new Response[1];
            // The request runs on this executor, but future.get() below blocks until it finishes,
            // so the method stays synchronous for its caller.
            ExecutorService exe= Executors.newSingleThreadExecutor();
            Future<Response> future=exe.submit(new Callable<Response>() {

                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("USER_ID", userId);
                    form.param("EVENT_NAME", eventName);
                    form.param("LOCATION", location);
                    form.param("EVENT_DESC", desc);
                    form.param("START_DATE", startDate);
                    form.param("END_DATE", endDate);
                    form.param("REPEATABLE", repeatable);
                    form.param("START_TIME", startTime);
                    form.param("END_TIME", endTime);
                    // String.valueOf on a null Integer yields the text "null", so a missing times,
                    // frequency or limitAttendee is sent as that word rather than left out.
                    form.param("TIMES", String.valueOf(times));
                    form.param("FREQUENCY", String.valueOf(frequency));
                    form.param("LIMIT_ATTENDEE", String.valueOf(limitAttendee));
                    form.param("PRIVATE", privateEvent);
                    // The token is read on the worker thread when the request is built, not at the
                    // moment CreateEvent is called.
                    form.param("TOKEN", context.getToken());
                    Client client = ClientBuilder.newClient(new ClientConfig());
                    // post with Response.class returns a Response for any HTTP status, so an error
                    // status does not throw here; only the EVENT_ID header check below decides the
                    // result.
                    callResult[0] = client.target("https://www.events-app.example/api/").path("EventService").path("CREATE").request().post(Entity.entity(form,
                            MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return callResult[0];
                }
            });
            Response response=future.get();
            // Example: a reply carrying header EVENT_ID: 42 makes the method return "42". A reply
            // without that header returns null, whatever its status.
            if (response != null && response.getHeaderString("EVENT_ID") != null) {
                // callResult[0] and response are the same object, because call() returns exactly
                // what it stored.
                eventId[0] = callResult[0].getHeaderString("EVENT_ID");
                return eventId[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts one invitation with USER_ID, INVITED and EVENT_ID; each value is sent unchanged as a
     * form field.
     */
    public String inviteToEvent(String userId, String invited, String eventId, CommonActivity context) {

        try {
            final String[]output=new String[1];
            final Response[] callResult = new Response[1];
            ExecutorService exe= Executors.newSingleThreadExecutor();
            Future<Response> future=exe.submit(new Callable<Response>() {

                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("USER_ID", userId);
                    form.param("INVITED", invited);
                    form.param("EVENT_ID", eventId);
                    form.param("TOKEN", context.getToken());
                    Client client = ClientBuilder.newClient(new ClientConfig());
                    callResult[0] = client.target("https://www.events-app.example/api/").path("EventService").path("INVITE").request().post(Entity.entity(form,
                            MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return callResult[0];
                }
            });
            Response response=future.get();
            // Any non-null reply counts as a result. What is returned is the string form of the
            // Response object itself, not its body, so callers get no server content from it.
            if (response != null) {

                output[0] = callResult[0].toString();
                return output[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Sends the same fields as CreateEvent, except that EVENT_ID replaces USER_ID. It uses the
     * UPDATE path and returns the reply's ID header, or null.
     */
    public String EditEvent(String eventId, String eventName, String location, String desc, String startDate, String endDate, String startTime, String endTime, String repeatable, Integer times, Integer frequency, Integer limitAttendee, String privateEvent, CommonActivity context) {

        try {
            final String[] editedId = new String[1];
            final Response[] callResult = new Response[1];
            ExecutorService exe= Executors.newSingleThreadExecutor();
            Future<Response> future=exe.submit(new Callable<Response>() {

                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("EVENT_ID", eventId);
                    form.param("EVENT_NAME", eventName);
                    form.param("LOCATION", location);
                    form.param("EVENT_DESC", desc);
                    form.param("START_DATE", startDate);
                    form.param("END_DATE", endDate);
                    form.param("START_TIME", startTime);
                    form.param("END_TIME", endTime);
                    form.param("REPEATABLE", repeatable);
                    form.param("TIMES", String.valueOf(times));
                    form.param("FREQUENCY", String.valueOf(frequency));
                    form.param("LIMIT_ATTENDEE", String.valueOf(limitAttendee));
                    form.param("PRIVATE", privateEvent);
                    form.param("TOKEN", context.getToken());
                    Client client = ClientBuilder.newClient(new ClientConfig());
                    // Uses PUT rather than POST. As with create, the status is not inspected; only
                    // the ID header below decides the result.
                    callResult[0] = client.target("https://www.events-app.example/api/").path("EventService").path("UPDATE").request().put(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return callResult[0];
                }
            });

            Response response=future.get();
            if (response != null && response.getHeaderString("ID") != null) {
                editedId[0] = callResult[0].getHeaderString("ID");
                return editedId[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the methods above, takes a plain Context and wraps it in a new CommonActivity stored
     * in ca, which supplies the token.
     */
    public Long joinEvent(String userId, String organizedBy, String eventId, String status, Context contexts) {

        try {

            final Long[] joinId = new Long[1];

            final Response[] callResult = new Response[1];
            ExecutorService executorService=Executors.newSingleThreadExecutor();
            // Must run before submit, because the Callable reads ca.getToken() when it executes.
            ca=new CommonActivity(contexts);
            Future<Response> future= executorService.submit(new Callable<Response>() {

                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("EVENT_ID", eventId);
                    form.param("USER_ID", userId);
                    form.param("STATUS", status);
                    form.param("ORGANIZER_ID", organizedBy);
                    form.param("TOKEN", ca.getToken());
                    Client client = ClientBuilder.newClient(new ClientConfig());
                    // The token is sent twice, once as a TOKEN form field and once as a TOKEN
                    // request header.
                    callResult[0] = client.target("https://www.events-app.example/api/").path("EventService").path("JOIN").request().header("TOKEN",ca.getToken()).post(Entity.entity(form,
                            MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return callResult[0];
                }
            });
            Response response=future.get();

            if (response != null) {
                // Long.valueOf throws NumberFormatException when ATTEND_ID is absent (null) or not
                // a number, and the catch turns that into a null return. Example: header
                // ATTEND_ID: 17 returns 17L.
                joinId[0] = Long.valueOf(callResult[0].getHeaderString("ATTEND_ID"));
                return joinId[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Adds several users to an event in one request. userIds goes out as a single USER_IDS string,
     * and the request carries a single STATUS of PENDING and a single ATTEND_DATE.
     */
    public Long joinEventList(String inviter, String userIds, String eventId, Context contexts) {

        try {

            final Long[] joinId = new Long[1];
            // Captured once on the calling thread before submit. Timestamp.toString() formats it
            // as yyyy-mm-dd hh:mm:ss.fffffffff, and that text is sent as ATTEND_DATE.
            Timestamp date = new Timestamp(DateUtils.getNow().getTime());
            final Response[] callResult = new Response[1];
            ca=new CommonActivity(contexts);

            Future<Response> future = Executors.newSingleThreadExecutor().submit(new Callable<Response>() {

                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("EVENT_ID", eventId);
                    form.param("USER_IDS", userIds);
                    form.param("INVITER", inviter);
                    form.param("ATTEND_DATE", date.toString());
                    // The status is fixed here and cannot be chosen by the caller, unlike
                    // joinEvent, which takes status as a parameter.
                    form.param("STATUS", AttendStatus.PENDING.getValue().toString());
                    form.param("TOKEN", ca.getToken());
                    Client client = ClientBuilder.newClient(new ClientConfig());
                    callResult[0] = client.target("https://www.events-app.example/api/").path("EventService").path("JOIN/LIST").request().post(Entity.entity(form,
                            MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return callResult[0];
                }
            });
            Response response=future.get();

            if (response != null) {
                // As in joinEvent, only the ATTEND_ID header is read, so a single id comes back
                // for the whole list; a missing header ends in the catch and a null return.
                joinId[0] = Long.valueOf(callResult[0].getHeaderString("ATTEND_ID"));
                return joinId[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null on a request failure and an empty list for an empty body. Otherwise it returns
     * the parsed attendees, which can still be null when Jackson parsing fails.
     */
    public List<Attendee> loadEventAttendees(String eventId, CommonActivity context) {

        try {

            List<Attendee> attendees = null;
            // The Client is created on the calling thread but used only inside the Callable.
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] output = new String[1];

            Future<String> future= Executors.newSingleThreadExecutor().submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // get(String.class) throws a WebApplicationException for a non-success status.
                    // future.get() rethrows it wrapped, and the outer catch then returns null.
                    output[0] = client.target("https://www.events-app.example/api/").path("EventService").path("ATTENDEES")
                            .queryParam("EVENT_ID", eventId)
                            .queryParam("TOKEN",context.getToken())
                            .request(MediaType.APPLICATION_JSON).get(String.class);
                    return output[0];
                }
            });
            String response=future.get();

            if (response != null && !response.isEmpty()) {

                // The mapper is built and configured on every path but is only used in the API O
                // and later branch.
                ObjectMapper mapper = new ObjectMapper();
                // Lets Jackson accept raw control characters, such as line breaks, inside JSON
                // strings, which strict parsing would reject.
                mapper.configure(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature(), true);
                // Below API 26 the body is read by hand with Gson; from API 26 on, Jackson binds
                // it straight to Attendee objects.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // The cast assumes the body is a JSON array; any other JSON shape throws
                    // ClassCastException and the method returns null.
                    JsonArray array = (JsonArray) new JsonParser().parse(output[0]);//converting output to jason array
                    CommonTools ct = new CommonTools();
                    attendees = new ArrayList<Attendee>();
                    for (JsonElement e : array) {
                        Attendee attendee = new Attendee();
                        JsonObject obj = (JsonObject) e;
                        // Each field is read with get(key).getAsX(). A missing key gives a
                        // NullPointerException, so one bad element aborts the whole list and the
                        // method returns null.
                        attendee.setLocation(obj.get("location").getAsString());
                        attendee.setAttendee_id(obj.get("attendee_id").getAsLong());
                        attendee.setEvent_id(obj.get("event_id").getAsLong());
                        attendee.setAvatar(obj.get("avatar").getAsString());
                        // The date is parsed only when the key is present, is not JSON null, and
                        // its text does not contain "null"; in every other case attend_date is set
                        // to null. Double-quote characters are stripped from the string before
                        // DateUtils.getDateFromShortDate parses it.
                        attendee.setAttend_date(obj.get("attend_date") != null && !obj.get("attend_date").isJsonNull() && !obj.get("attend_date").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(obj.get("attend_date")).replace("\"", "")) : null);
                        attendee.setStatus(obj.get("status").getAsInt());
                        attendee.setGender(obj.get("gender").getAsInt());
                        attendee.setUser_id(obj.get("user_id").getAsLong());
                        attendee.setUser_name(obj.get("user_name").getAsString());
                        attendees.add(attendee);
                    }
                } else {
                    try {
                        // If Jackson fails, attendees stays null, so this path returns null rather
                        // than an empty list.
                        attendees = mapper.readValue(output[0], new TypeReference<List<Attendee>>() {
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                return attendees;
            }
            // no response body: no attendees
            return new ArrayList<Attendee>();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * Uploads the image behind imageForUpload as a raw octet-stream body. The event id, caption,
     * name and token go in the query string, and the method returns the reply's HTTP status code.
     */
    public Integer changePhoto(String eventId, String caption, String name, Uri imageForUpload, Context context, CommonActivity ca) {

        try {


            final Response[] callResult = new Response[1];
            final Client client = ClientBuilder.newClient(new ClientConfig());
            // Opened on the calling thread. If the Uri cannot be opened, openInputStream throws
            // and the method returns null before any request is made.
            final InputStream in = context.getContentResolver().openInputStream(imageForUpload);
            ExecutorService executorService=Executors.newSingleThreadExecutor();
            Future<Response> future= executorService.submit(new Callable<Response>() {
                @Override
                public Response call() throws Exception {
                    callResult[0] = client.target("https://www.events-app.example/api/").path("EventService").path("AVATAR")
                            .queryParam("EVENT_ID", eventId)
                            .queryParam("CAPTION", caption)
                            .queryParam("NAME", name)
                            .queryParam("TOKEN", ca.getToken())
                            .request().post(Entity.entity(in, MediaType.APPLICATION_OCTET_STREAM), Response.class);
                    // Closed only after post returns, because the client reads the request body
                    // from this stream while sending.
                    in.close();
                    return callResult[0];
                }
            });
            Response response=future.get();


            if (response != null) {

                // The status is returned as is, for example 200 or 500; the caller decides which
                // codes count as success.
                return response.getStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;

    }

    /**
     * Asks the FILTER endpoint for events matching the user, friend, city and start filters, all
     * sent as query values. The result is an empty list for an empty body, the parsed events
     * otherwise, or null on failure.
     */
    public List<Event> filterEvent(String usr, String userJoint, String usrFriends, String userFriendJoint, String city, String startDate, String startTime, CommonActivity context) {

        try {

            // Starts empty so that an empty or null body returns an empty list, not null.
            List<Event> Events = new ArrayList<Event>();

            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] output = new String[1];
            Future<String> future=Executors.newSingleThreadExecutor().submit(new Callable<String>() {

                @Override
                public String call() throws Exception {
                    output[0] = client.target("https://www.events-app.example/api/").path("EventService").path("FILTER")
                            .queryParam("USER_ID", usr)
                            .queryParam("USER_JOINT", userJoint)
                            .queryParam("USER_FRIENDS", usrFriends)
                            .queryParam("USER_FRIENDS_JOINT", userFriendJoint)
                            .queryParam("CITY", city)
                            .queryParam("START_DATE", startDate)
                            .queryParam("START_TIME", startTime)
                            .queryParam("TOKEN", context.getToken())
                            .request(MediaType.APPLICATION_JSON).get(String.class);
                    return output[0];
                }
            });
            String response=future.get();

            if (response == null || response.isEmpty()) {

                return Events;

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Assumes a JSON array, as in loadEventAttendees; any other shape ends in the
                // outer catch and a null return.
                JsonArray array = (JsonArray) new JsonParser().parse(output[0]);//converting output to jason array
                CommonTools ct = new CommonTools();
                for (JsonElement e : array) {
                    Event event = new Event();
                    JsonObject obj = (JsonObject) e;
                    // avatarCaption and eventDesc keep exactly what ct.ifEmpty returns, while most
                    // other text fields also have their double-quote characters removed.
                    event.setAvatarCaption(ct.ifEmpty(obj.get("avatarCaption")));
                    event.setEventAvatar(ct.ifEmpty(obj.get("eventAvatar")).replace("\"", ""));
                    // Uses the same guard as the attendee date: a missing value, JSON null, or
                    // text containing "null" gives a null date instead of a parse.
                    event.setEventCanceled(obj.get("eventCanceled") != null && !obj.get("eventCanceled").isJsonNull() && !obj.get("eventCanceled").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(obj.get("eventCanceled")).replace("\"", "")) : null);
                    event.setEventComments(obj.get("eventComments").getAsInt());
                    event.setEventDesc(ct.ifEmpty(obj.get("eventDesc")));
                    event.setEventEndDate(obj.get("eventEndDate") != null && !obj.get("eventEndDate").isJsonNull() && !obj.get("eventEndDate").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(obj.get("eventEndDate")).replace("\"", "")) : null);
                    event.setEventEndTime(ct.ifEmpty(obj.get("eventEndTime")).replace("\"", ""));
                    // The source literal "\\n" is a backslash followed by n, so this removes that
                    // two-character sequence from the name, not real line breaks.
                    event.setEventName(ct.ifEmpty(obj.get("eventName")).replace("\"", "").replace("\\n", ""));
                    event.setEventId(obj.get("eventId").getAsLong());
                    event.setFrequency(obj.get("frequency").getAsInt());
                    // location is kept as structured JSON: the element's JSON text is handed to
                    // ct.toJsonNode, whereas loadMemorials stores its location as plain text.
                    event.setLocation(ct.toJsonNode(obj.get("location").toString()));
                    event.setNumberOfAttendees(obj.get("numberOfAttendees").getAsInt());
                    event.setJoint(obj.get("joint").getAsInt());
                    event.setLimitAttendee(obj.get("limitAttendee").getAsInt());
                    event.setOrganizedBy(ct.ifEmpty(obj.get("organizedBy")).replace("\"", ""));
                    event.setUserId(obj.get("userId").getAsLong());
                    event.setTimes(obj.get("times").getAsInt());
                    event.setEventStartDate(obj.get("eventStartDate") != null && !obj.get("eventStartDate").isJsonNull() && !obj.get("eventStartDate").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(obj.get("eventStartDate")).replace("\"", "")) : null);
                    event.setEventStartTime(ct.ifEmpty(obj.get("eventStartTime")).replace("\"", ""));
                    event.setRepeatable(obj.get("repeatable").getAsString());
                    event.setIsPrivate(obj.get("isPrivate").getAsString());
                    Events.add(event);
                }

            } else {
                ObjectMapper mapper = new ObjectMapper();
                // Uses the older JsonParser.Feature constant for control characters, the same
                // setting that loadEventAttendees applies through JsonReadFeature.
                mapper.configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                try {
                    // Unlike loadMemorials, a Jackson failure here returns null rather than the
                    // empty list.
                    Events = mapper.readValue(output[0], new TypeReference<List<Event>>() {
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return Events;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;

    }

    /**
     * Runs the request directly on the calling thread with no executor, so it must not be called
     * on Android's main thread, where network access throws NetworkOnMainThreadException.
     */
    public Long cancelEvent(String eventId, CommonActivity context) {

        try {


            final Response[] response = new Response[1];
            Form form = new Form();
            form.param("EVENT_ID", eventId);
            form.param("TOKEN", context.getToken());
            Client client = ClientBuilder.newClient(new ClientConfig());
            // As in the other form posts, any HTTP status yields a Response, and only the EVENT_ID
            // header decides the result.
            response[0] = client.target("https://www.events-app.example/api/").path("EventService").path("CANCEL").request()
                    .post(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED), Response.class);



            // Returns the EVENT_ID header as a Long; a non-numeric header throws
            // NumberFormatException and ends in a null return.
            if (response[0] != null && response[0].getHeaderString("EVENT_ID") != null) {
                Long eventID = Long.valueOf(response[0].getHeaderString("EVENT_ID"));

                return eventID;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * Fetches an event's memorials from GalleryService, sending the user id from
     * context.getUserId_2() along with the token. Like cancelEvent, it calls the server on the
     * calling thread.
     */
    public List<Memorial> loadMemorials(String eventId, CommonActivity context) {

        try {

            final Client client = ClientBuilder.newClient(new ClientConfig());
            List<Memorial> memorials = new ArrayList<Memorial>();

            String result = client.target("https://www.events-app.example/api/").path("GalleryService").path("MEMORIAL")
                    .queryParam("EVENT_ID", eventId).queryParam("USER_ID", context.getUserId_2())
                    .queryParam("TOKEN", context.getToken())
                    .request(MediaType.APPLICATION_JSON).get(String.class);



            // Only bodies longer than one character are handled; a null, empty or one-character
            // body skips this block and the method returns null.
            if(result!=null&&result!=""&&result.length()>1) {

                // Checked before parsing, since the plain text TOKEN is not a JSON array and would
                // fail the cast below.
                if (result.equals("TOKEN")) {

                    // token rejected: clear it and send the user back to registration
                    Intent intent = new Intent(context.context, RegisterByPhoneActivity.class);
                    context.saveUserData("TOKEN", null);
                    // Starts registration through context.context, the Context held by the
                    // CommonActivity passed in. Null is returned so callers get no list.
                    context.context.startActivity(intent);
                    return null;

                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // Assumes a JSON array; any other shape throws ClassCastException, which the
                    // outer catch turns into a null return.
                    JsonArray array = (JsonArray) new JsonParser().parse(result);
                    CommonTools ct = new CommonTools();
                    //converting output to jason array
                    for (JsonElement e : array) {
                        Memorial memorial = new Memorial();
                        JsonObject obj = (JsonObject) e;
                        memorial.setAvatarCaption(ct.ifEmpty(obj.get("avatarCaption")));
                        memorial.setMemorialAvatar(ct.ifEmpty(obj.get("memorialAvatar")).replace("\"", ""));
                        memorial.setMemorialComments(obj.get("memorialComments").getAsInt());
                        memorial.setMemorialDesc(ct.ifEmpty(obj.get("memorialDesc")));
                        // Uses the same null guard as the event dates, so an absent or null
                        // memorialDate is stored as null.
                        memorial.setMemorialDate(obj.get("memorialDate") != null && !obj.get("memorialDate").isJsonNull() && !obj.get("memorialDate").getAsString().contains("null") ? DateUtils.getDateFromShortDate(ct.ifEmpty(obj.get("memorialDate")).replace("\"", "")) : null);
                        memorial.setMemorialTime(ct.ifEmpty(obj.get("memorialTime")).replace("\"", ""));
                        memorial.setMemorialName(ct.ifEmpty(obj.get("memorialName")).replace("\"", "").replace("\\n", ""));
                        memorial.setEventId(obj.get("eventId").getAsLong());
                        memorial.setMemorialLikes(obj.get("memorialLikes").getAsInt());
                        // Stored as the element's raw JSON text, so a string value keeps its
                        // surrounding quotes, and an object keeps its braces.
                        memorial.setLocation(obj.get("location").toString());
                        memorial.setLiked(obj.get("liked").getAsInt());
                        memorial.setUserName(ct.ifEmpty(obj.get("userName")).replace("\"", ""));
                        memorial.setUserId(obj.get("userId").getAsLong());
                        // No null guard here: a missing userAvatar gives a NullPointerException,
                        // and the outer catch turns the whole call into a null return.
                        memorial.setUserAvatar(obj.get("userAvatar").getAsString());
                        memorial.setMemorialId(obj.get("memorialId").getAsLong());
                        memorial.setIsPrivate(obj.get("isPrivate").getAsString());
                        memorials.add(memorial);
                    }
                } else {
                    ObjectMapper mapper = new ObjectMapper();
                    // Same control-character setting as in filterEvent.
                    mapper.configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    //convert json string to object
                    try {
                        // If Jackson fails, memorials keeps the empty list created above, so the
                        // method returns an empty list instead of null.
                        memorials = mapper.readValue(result, new TypeReference<List<Memorial>>() {
                        });
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }
                return memorials;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * Posts commentAction with the writer, action date and time, and comment id to the
     * CommentService ACTION path. It returns the reply's ID header as a Long, or null.
     */
    public Long likeMemorial(String userId, String eventId, String writer, String commentAction, String actionDate, String actionTime, String commentId, CommonActivity context) {

        try {
            final Long[] likeId = new Long[1];

            final Response[] callResult = new Response[1];

            // The executor is created inline and only the future is kept; future.get() below waits
            // for the single request.
            Future<Response> future=Executors.newSingleThreadExecutor().submit(new Callable<Response>() {
                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("EVENT_ID", eventId);
                    form.param("COMMENT_ACTION", commentAction);
                    form.param("WRITER", writer);
                    form.param("USER_ID", userId);
                    form.param("ACTION_DATE", actionDate);
                    form.param("ACTION_TIME", actionTime);
                    form.param("COMMENT_ID", commentId);
                    form.param("TOKEN", context.getToken());
                    Client client = ClientBuilder.newClient(new ClientConfig());
                    callResult[0] = client.target("https://www.events-app.example/api/").path("CommentService").path("ACTION").request().post(Entity.entity(form,

                            MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return callResult[0];

                }
            });
            Response response=future.get();

            if (response != null) {
                // A missing or non-numeric ID header makes Long.valueOf throw, so the method
                // returns null instead of an id. Example: header ID: 9 returns 9L.
                likeId[0] = Long.valueOf(callResult[0].getHeaderString("ID"));
                return likeId[0];
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }
}
