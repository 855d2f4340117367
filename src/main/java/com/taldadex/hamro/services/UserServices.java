/*
 * Wraps the app's REST server calls in a Jersey JAX-RS client. Each method builds a request to a
 * path under SERVER_URL, adds a TOKEN parameter, and turns the reply into a String, Long or model
 * object. Write calls send URL-encoded forms and read their result from response headers such as
 * USER_ID, RES, FRIENDSHIP_ID or COMMENT_ID. Most read calls fetch a JSON string and map it field
 * by field with Gson below Android O, or in one step with Jackson's ObjectMapper from O on. Some
 * methods run the request in a Callable on a new single-thread executor and block on Future.get;
 * others call the server on the caller's thread. Most failures are caught and printed, and the
 * method returns null or a partly filled value instead of throwing.
 */
package com.taldadex.hamro.services;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.RegisterByPhoneActivity;
import com.taldadex.hamro.data.model.Comment;
import com.taldadex.hamro.data.model.Errors;
import com.taldadex.hamro.data.model.Event;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.data.model.FriendshipStatus;
import com.taldadex.hamro.data.model.User;
import com.taldadex.hamro.data.model.UserInfo;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;

import java.io.FileNotFoundException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;

import static com.taldadex.hamro.utils.CommonTools.ifEmpty;
import static com.taldadex.hamro.utils.DateUtils.getDate;
import static com.taldadex.hamro.utils.DateUtils.getDateFromShortDate;
import static com.taldadex.hamro.utils.DateUtils.getNow;
import static com.taldadex.hamro.utils.DateUtils.getTimeStampFromDate;

public class UserServices {

    /**
     * Base URL for every request in this class; each method appends its service and action as
     * separate path() segments, for example EventService then LIST.
     */
    private static final String SERVER_URL = "https://www.app-server.example/Api/";

    CommonTools ct = new CommonTools();

    /**
     * Assigned only by verifyCode, whose Callable reads it. The other methods take a
     * CommonActivity parameter named ca, which hides this field inside their bodies. Because the
     * field is shared instance state, two verifyCode calls running at once on the same
     * UserServices would overwrite each other's value.
     */
    CommonActivity ca;


    /**
     * Posts the phone number to SMSService/sendSMS on the caller's thread. If the reply has a
     * USER_ID header, that id is stored and returned. Otherwise the value Errors.getName gives for
     * the ERROR header is returned, or null when neither header is present. The caller gets ids
     * and error names through the same String return, so it must tell them apart itself.
     */
    public String RegisterNewUser(final String phoneNumber, CommonActivity ca, View v) throws FileNotFoundException {
        try {
            // A one-element array used only as a holder for the response. The Callable-based
            // methods below use the same shape so an anonymous class can write the result.
            final Response[] callResult = new Response[1];
            final Form form = new Form();
            form.param("PhoneNumber", phoneNumber);
            // A literal "-" goes in as TOKEN; this is the only method that does not take the token
            // from CommonActivity.getToken.
            form.param("TOKEN", "-");
            final Client client = ClientBuilder.newClient(new ClientConfig());
            Response response = client
                    .target(SERVER_URL)
                    .path("SMSService").path("sendSMS")
                    .request()
                    .post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
            callResult[0] = response;
            if (response != null) {
                // USER_ID is checked before ERROR, so a reply carrying both headers is treated as
                // a success.
                if ((callResult[0].getHeaderString("USER_ID") != null)) {
                    // The id is saved under the key "ID" before returning, so the stored value is
                    // already in place when the caller receives it.
                    ca.saveUserData("ID", callResult[0].getHeaderString("USER_ID"));
                    return callResult[0].getHeaderString("USER_ID");
                } else {
                    if (callResult[0].getHeaderString("ERROR") != null) {
                        // Errors.getName is applied to the raw ERROR header text, and its result
                        // is returned in place of a user id.
                        return Errors.getName(callResult[0].getHeaderString("ERROR"));
                    } else {
                        return null;
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a token built by CommonActivity.getToken(phone, vCode) to SMSService/VerifyCode on a
     * separate thread and waits for it. A numeric, non-zero USER_ID header is returned as is; an
     * absent header or "0" yields "0". A non-numeric header makes Integer.valueOf throw, which the
     * catch turns into null, and a failed request also returns null. Example: header "42" returns
     * "42"; header "0" returns "0".
     */
    public String verifyCode(final String phone, final String vCode) {
        try {
            final Response[] callResult = new Response[1];
            // A fresh CommonActivity is stored in the field because the anonymous Callable reads
            // ca from the field, not from a parameter.
            ca = new CommonActivity();
            Callable<Response> t = new Callable<Response>() {
                @Override
                public Response call() throws Exception {

                    Form form = new Form();
                    form.param("TOKEN", ca.getToken(phone, vCode));

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    callResult[0] = client
                            .target(SERVER_URL)
                            .path("SMSService").path("VerifyCode")
                            .request()
                            .post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);

                    return callResult[0];
                }
            };
            // The request runs on the executor's worker thread, but get() blocks the caller until
            // it finishes. Any exception thrown inside call() comes back wrapped in an
            // ExecutionException, which the outer catch turns into null.
            Future<Response> callThread = Executors.newSingleThreadExecutor().submit(t);
            Response rs = callThread.get();

            if (rs != null) {
                // The && short-circuits, so Integer.valueOf only runs when the header exists; a
                // value such as "abc" still throws here.
                if ((callResult[0].getHeaderString("USER_ID") != null)
                        && (Integer.valueOf(callResult[0].getHeaderString("USER_ID")) != 0)) {
                    return callResult[0].getHeaderString("USER_ID");
                } else {
                    return "0";
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches EventService/DETAILS for one event and viewer on a worker thread. Below Android O
     * the Gson branch copies only eventId into a new Event; from O on Jackson binds the whole JSON
     * object. A null body returns null, while a parse failure returns whatever evt holds at that
     * moment.
     */
    public Event getEventDetails(final String eventId, final String userId, final CommonActivity ca) {
        try {
            Event evt = null;
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            callResult[0] = null;
            Callable<String> t = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // get(String.class) returns the raw body text; parsing is done afterwards on
                    // the caller's thread.
                    callResult[0] = client
                            .target(SERVER_URL)
                            .path("EventService").path("DETAILS").queryParam("EVENT_ID", eventId)
                            .queryParam("USER_ID", userId)
                            .queryParam("TOKEN", ca.getToken())
                            .request("application/json")
                            .get(String.class);
                    return callResult[0];
                }
            };
            Future<String> callThread = Executors.newSingleThreadExecutor().submit(t);
            // The value s is not read again; the code reads callResult[0], which call() set before
            // returning. Future.get guarantees the worker's write is visible here.
            String s = callThread.get();


            try {
                if (callResult[0] != null) {
                    ObjectMapper om = new ObjectMapper();


                    // Lets Jackson accept raw control characters, such as a literal newline inside
                    // a JSON string value, instead of rejecting the whole body.
                    om.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    // Build.VERSION_CODES.O is API level 26; older devices take the Gson path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                        // The cast requires the body to be a JSON object; an array or other value
                        // throws ClassCastException, which the inner catch prints, and the method
                        // then returns null.
                        JsonObject jo = (JsonObject) parser.parse(callResult[0]);
                        CommonTools ct = new CommonTools();
                        evt = new Event();
                        // Only the id is filled on this path; every other Event field keeps its
                        // default. getAsLong throws when eventId is missing, leaving evt as an
                        // Event with no id set.
                        evt.setEventId(jo.get("eventId").getAsLong());

                    } else {
                        evt = om.readValue(callResult[0], Event.class);
                    }

                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return evt;
        } catch (
                Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists events for a user from EventService/LIST on the caller's thread. A null, empty or
     * one-character body returns null. The body "TOKEN" signals a rejected token: the stored TOKEN
     * is cleared, RegisterByPhoneActivity is started and null is returned. Otherwise the JSON
     * array becomes a list of Event, by hand below Android O and with Jackson from O on.
     */
    public List<Event> getAllEvents(final String userId, final CommonActivity ca) {

        try {
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            callResult[0] = null;
            ObjectMapper om;
            List<Event> evt = new ArrayList<Event>();
            callResult[0] = client
                    .target(SERVER_URL)
                    .path("EventService").path("LIST")
                    .queryParam("USER_ID", userId)
                    .queryParam("TOKEN", ca.getToken())
                    .request("application/json")
                    .get(String.class);
            // length() > 1 makes a one-character body count as empty; for example "x" returns null
            // without any parsing.
            if ((callResult[0] != null) && (callResult[0] != "") && callResult[0].length() > 1) {
                if (callResult[0].equals("TOKEN")) {
                    Intent intent = new Intent(ca.context, RegisterByPhoneActivity.class);
                    // The stored TOKEN is cleared before the activity starts, so the register
                    // screen begins with no token saved.
                    ca.saveUserData("TOKEN", null);
                    ca.context.startActivity(intent);
                    return null;
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                        // The body must be a JSON array of objects. A different shape throws a
                        // ClassCastException, which the outer catch turns into null.
                        JsonArray ja = (JsonArray) parser.parse(callResult[0]);
                        CommonTools ct = new CommonTools();
                        for (JsonElement jo : ja) {
                            Event e = new Event();

                            JsonObject jObject = (JsonObject) jo;
                            // ct.ifEmpty and the bare ifEmpty calls both reach the same static
                            // CommonTools.ifEmpty, so the instance is not needed for the call.
                            e.setAvatarCaption(ct.ifEmpty(jObject.get("avatarCaption")));
                            // The text ifEmpty produces from a JsonElement can still carry JSON
                            // quote characters, so every double quote is removed. For example,
                            // "pic.png" with quotes becomes pic.png.
                            e.setEventAvatar(ct.ifEmpty(jObject.get("eventAvatar")).replace("\"", ""));
                            // The three date fields stay null when the key is missing, JSON null or
                            // its text contains "null". Otherwise quote characters are stripped
                            // from the ifEmpty text before it is parsed as a short date.
                            e.setEventCanceled(jObject.get("eventCanceled") != null && !jObject.get("eventCanceled").isJsonNull() && !jObject.get("eventCanceled").getAsString().contains("null") ? getDateFromShortDate(ifEmpty(jObject.get("eventCanceled")).replace("\"", "")) : null);
                            // getAsInt is called with no null check, so a missing eventComments
                            // key throws a NullPointerException. That aborts the whole list, and
                            // the method returns null rather than skipping one event. The same
                            // holds for every key read this way below.
                            e.setEventComments(jObject.get("eventComments").getAsInt());
                            e.setEventDesc(ct.ifEmpty(jObject.get("eventDesc")));
                            e.setEventEndDate(jObject.get("eventEndDate") != null && !jObject.get("eventEndDate").isJsonNull() && !jObject.get("eventEndDate").getAsString().contains("null") ? getDateFromShortDate(ifEmpty(jObject.get("eventEndDate")).replace("\"", "")) : null);
                            e.setEventEndTime(ifEmpty(jObject.get("eventEndTime")).replace("\"", ""));
                            // replace("\\n", "") removes the two-character sequence backslash
                            // followed by n, not a real newline. For example, the text
                            // Party\nNight becomes PartyNight.
                            e.setEventName(ifEmpty(jObject.get("eventName")).replace("\"", "").replace("\\n", ""));
                            e.setEventId(jObject.get("eventId").getAsLong());
                            e.setFrequency(jObject.get("frequency").getAsInt());
                            // location is not read as a string: its full JSON text, nested object
                            // included, is handed to ct.toJsonNode.
                            e.setLocation(ct.toJsonNode(jObject.get("location").toString()));
                            e.setNumberOfAttendees(jObject.get("numberOfAttendees").getAsInt());
                            e.setJoint(jObject.get("joint").getAsInt());
                            e.setLimitAttendee(jObject.get("limitAttendee").getAsInt());
                            e.setOrganizedBy(ifEmpty(jObject.get("organizedBy")).replace("\"", ""));
                            // userId and eventId are read as longs; a non-numeric value makes
                            // getAsLong throw, which ends the whole list parse.
                            e.setUserId(jObject.get("userId").getAsLong());
                            e.setTimes(jObject.get("times").getAsInt());
                            e.setEventStartDate(jObject.get("eventStartDate") != null && !jObject.get("eventStartDate").isJsonNull() && !jObject.get("eventStartDate").getAsString().contains("null") ? getDateFromShortDate(ifEmpty(jObject.get("eventStartDate")).replace("\"", "")) : null);
                            e.setEventStartTime(ifEmpty(jObject.get("eventStartTime")).replace("\"", ""));
                            // repeatable and isPrivate are kept as strings, so whatever form the
                            // server sends (for example "true" or "1") passes through unchanged.
                            e.setRepeatable(jObject.get("repeatable").getAsString());
                            e.setIsPrivate(jObject.get("isPrivate").getAsString());
                            evt.add(e);
                        }
                    } else {

                        om = new ObjectMapper();
                        om.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                        try {
                            // The anonymous TypeReference keeps the generic List<Event> type at
                            // runtime, so Jackson builds Event objects rather than plain maps.
                            evt = om.readValue(callResult[0], new TypeReference<List<Event>>() {
                            });
                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        }

                        return evt;
                    }

                }

                return evt;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Sends the whole profile as a PUT form to UserService/USERS/PROFILE on the caller's thread
     * and returns the RES header, or null when there is no response or no RES header. String
     * arguments go into the form as they are; numeric ones pass through ifEmpty first. Every field
     * is sent on each call, so a partial update still needs all current values.
     */
    public String UpdateProfileAbout(Long id, String firstName, String lastName, String location, String email, String about, Integer gender, String birthDate, String occupation, String education, Integer language, Integer secLanguage, Integer pet, Integer kids, Integer smoke, Integer car, Integer transport, String interests, String places, String experience, String sharables, CommonActivity ca) {

        try {
            final Response[] callResult = new Response[1];
            final Form form = new Form();
            // id and the Integer codes go through CommonTools.ifEmpty to become form strings,
            // since Form.param takes only strings.
            form.param("USER_ID", ifEmpty(id));
            form.param("FIRST_NAME", firstName);
            form.param("LAST_NAME", lastName);
            form.param("LOCATION", location);
            form.param("EMAIL", email);
            form.param("ABOUT", about);
            form.param("GENDER", ifEmpty(gender));
            form.param("BIRTH_DATE", birthDate);
            form.param("OCCUPATION", occupation);
            form.param("EDUCATION", education);
            form.param("LANGUAGE", ifEmpty(language));
            form.param("SEC_LANGUAGE", ifEmpty(secLanguage));
            form.param("PET", ifEmpty(pet));
            form.param("KIDS", ifEmpty(kids));
            form.param("SMOKE", ifEmpty(smoke));
            form.param("CAR", ifEmpty(car));
            form.param("TRANSPORTATION", ifEmpty(transport));
            form.param("INTERESTS", interests);
            form.param("PLACES", places);
            form.param("EXPERIENCE", experience);
            form.param("SHAREABLES", sharables);
            // The token is read from the given CommonActivity when the form is built, before the
            // request is sent.
            form.param("TOKEN", ca.getToken());

            final Client client = ClientBuilder.newClient(new ClientConfig());

            Response response = client
                    .target(SERVER_URL)
                    .path("UserService").path("USERS").path("PROFILE")
                    .request()
                    .put(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
            callResult[0] = response;
            // Both checks are needed: a response without a RES header is reported as null, just
            // like no response.
            if ((response != null) && (callResult[0].getHeaderString("RES") != null)) {

                return callResult[0].getHeaderString("RES");
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Fetches the "about" text for a user from UserService/USER/ABOUT on the caller's thread and
     * always parses with Gson, whatever the Android version. An empty body returns "". A missing
     * key or JSON null for "about" throws inside the inner try, so u stays null and null is
     * returned.
     */
    public String getAboutViewProfile(final String userId, final CommonActivity ca) {
        try {
            String u = null;
            Client client = ClientBuilder.newClient(new ClientConfig());
            com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
            // The GET is made directly on the calling thread, unlike the methods that hand their
            // request to an executor.
            String sp = client
                    .target(SERVER_URL)
                    .path("UserService").path("USER").path("ABOUT")
                    .queryParam("USER_ID", userId)
                    .queryParam("TOKEN", ca.getToken())
                    .request("application/json")
                    .get(String.class);
            try {
                if ((sp != null) && !sp.isEmpty()) {


                    // The cast requires a JSON object; an array body throws inside the inner try
                    // and yields null.
                    JsonObject jo = (JsonObject) parser.parse(sp);

                    u = jo.get("about").getAsString();

                } else {
                    // An empty body is reported as an empty string, not null, so callers can tell
                    // "no text" from a failure.
                    u = "";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return u;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the user's friend list from FriendService/FRIENDS/USER, passing the id as the
     * lower-case query key "id". A null or empty body returns an empty list. Below Android O each
     * element is mapped by hand, and any bad element makes the whole call return null. From O on,
     * a Jackson parse error also leaves the empty list.
     */
    public List<Friend> loadAllFriends(final String userId, final CommonActivity ca) {
        try {
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            List<Friend> f = new ArrayList<Friend>();
            callResult[0] = client
                    .target(SERVER_URL)
                    .path("FriendService").path("FRIENDS").path("USER")
                    .queryParam("id", userId)
                    .queryParam("TOKEN", ca.getToken())
                    .request("application/json")
                    .get(String.class);
            if ((callResult[0] != null) && !callResult[0].isEmpty()) {


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    JsonArray ja = (JsonArray) parser.parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jo : ja) {
                        Friend e = new Friend();

                        JsonObject jObject = (JsonObject) jo;
                        // getAsString throws on JSON null or a missing key, so avatar, names and
                        // location must be present. Only request_date has a null guard.
                        e.setAvatar(ifEmpty(jObject.get("avatar").getAsString()));
                        e.setFirst_name(ifEmpty(jObject.get("first_name").getAsString()));
                        e.setLast_name(ifEmpty(jObject.get("last_name").getAsString()));
                        e.setFriendship_id(jObject.get("friendship_id").getAsLong());
                        e.setGender(jObject.get("gender").getAsInt());
                        e.setLocation(ifEmpty(jObject.get("location").getAsString()));
                        // request_date stays null when the key is missing, is JSON null, or its
                        // text contains "null". Otherwise the quotes are stripped, the text is
                        // parsed by DateUtils.getDate, and the result is turned into a Timestamp
                        // by getTimeStampFromDate.
                        e.setRequest_date(jObject.get("request_date") != null && !jObject.get("request_date").isJsonNull() && !jObject.get("request_date").getAsString().contains("null") ? getTimeStampFromDate(getDate(ifEmpty(jObject.get("request_date")).replace("\"", ""))) : null);
                        e.setRequest_status(jObject.get("request_status").getAsInt());
                        e.setRequester_id(jObject.get("requester_id").getAsLong());
                        e.setResponder_id(jObject.get("responder_id").getAsLong());

                        f.add(e);
                    }
                } else {
                    // This ObjectMapper is not given ALLOW_UNQUOTED_CONTROL_CHARS, so a raw
                    // control character inside a string value fails the parse here, unlike in the
                    // event and comment readers.
                    ObjectMapper om = new ObjectMapper();
                    try {

                        f = om.readValue(callResult[0], new TypeReference<List<Friend>>() {
                        });
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                }

            }
            return f;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same element mapping as loadAllFriends, but it reads pending requests from
     * FriendService/FRIENDS/REQUESTS/USER on a worker thread. On the Jackson path a parse error
     * returns null instead of an empty list.
     */
    public List<Friend> loadAllFriendsRequests(final String userId, final CommonActivity ca) {
        try {
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            List<Friend> f = new ArrayList<Friend>();
            Callable<String> t = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    callResult[0] = client
                            .target(SERVER_URL)
                            .path("FriendService").path("FRIENDS").path("REQUESTS").path("USER")
                            .queryParam("id", userId)
                            .queryParam("TOKEN", ca.getToken())
                            .request("application/json")
                            .get(String.class);
                    return callResult[0];
                }
            };
            Future<String> callThread = Executors.newSingleThreadExecutor().submit(t);
            // friendsString and callResult[0] hold the same text; the emptiness test uses the
            // first, and parsing below uses the second.
            String friendsString = callThread.get();
            if ((friendsString != null) && !friendsString.isEmpty()) {


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    JsonArray ja = (JsonArray) parser.parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jo : ja) {
                        Friend e = new Friend();

                        JsonObject jObject = (JsonObject) jo;
                        e.setAvatar(ifEmpty(jObject.get("avatar").getAsString()));
                        e.setFirst_name(ifEmpty(jObject.get("first_name").getAsString()));
                        e.setLast_name(ifEmpty(jObject.get("last_name").getAsString()));
                        e.setFriendship_id(jObject.get("friendship_id").getAsLong());
                        e.setGender(jObject.get("gender").getAsInt());
                        e.setLocation(ifEmpty(jObject.get("location").getAsString()));
                        e.setRequest_date(jObject.get("request_date") != null && !jObject.get("request_date").isJsonNull() && !jObject.get("request_date").getAsString().contains("null") ? getTimeStampFromDate(getDate(ifEmpty(jObject.get("request_date")).replace("\"", ""))) : null);
                        e.setRequest_status(jObject.get("request_status").getAsInt());
                        e.setRequester_id(jObject.get("requester_id").getAsLong());
                        e.setResponder_id(jObject.get("responder_id").getAsLong());

                        f.add(e);
                    }
                } else {
                    ObjectMapper om = new ObjectMapper();
                    try {
                        f = om.readValue(callResult[0], new TypeReference<List<Friend>>() {
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Setting f to null makes a Jackson parse failure look like a request
                        // failure to the caller.
                        f = null;
                    }
                }


            }
            return f;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a PUT to FriendService/FRIENDSHIP with the friendship id and new status on a worker
     * thread, and returns the RES header or null. A null request_status throws inside call() at
     * toString(); get() rethrows it wrapped, and the method returns null.
     */
    public String updateFriendshipRequest(final String friendship_id, final Integer request_status, CommonActivity ca) {
        try {
            final Response[] callResult = new Response[1];
            Callable<Response> t = new Callable<Response>() {
                @Override
                public Response call() throws Exception {

                    Form form = new Form();
                    form.param("FRIENDSHIP_ID", friendship_id);
                    form.param("REQUEST_STATUS", request_status.toString());
                    // ca here is the method parameter captured by the anonymous class, not the
                    // instance field.
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    Response response = client
                            .target(SERVER_URL)

                            .path("FriendService").path("FRIENDSHIP")
                            .request()
                            .put(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
                    callResult[0] = response;
                    return callResult[0];
                }
            };
            Future<Response> callThread = Executors.newSingleThreadExecutor().submit(t);
            Response response = callThread.get();
            if ((response != null) && (callResult[0].getHeaderString("RES") != null)) {
                return callResult[0].getHeaderString("RES");
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a pending friendship by POSTing to FriendService/FRIENDSHIP and returns the
     * FRIENDSHIP_ID header as a Long. A missing or non-numeric header makes Long.valueOf throw,
     * and the catch returns null, so the caller cannot tell this apart from a failed request.
     */
    public Long createFriendship(final String requester_id, final String responder_id, CommonActivity ca) {
        try {
            // The request time is taken on the caller's thread before the Callable runs.
            // Timestamp.toString sends it in JDBC escape format, with fractional seconds.
            final Timestamp requestDate = new Timestamp(getNow().getTime());
            // New requests always start in the PENDING state; the status is sent as the integer
            // from FriendshipStatus.getValue.
            final Integer requestStatus = FriendshipStatus.PENDING.getValue();
            final Response[] callResult = new Response[1];
            Callable<Response> t = new Callable<Response>() {
                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("REQUESTER_ID", requester_id);
                    form.param("RESPONDER_ID", responder_id);
                    form.param("REQUEST_DATE", requestDate.toString());
                    form.param("REQUEST_STATUS", requestStatus.toString());
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    Response response = client
                            .target(SERVER_URL)

                            .path("FriendService").path("FRIENDSHIP")
                            .request()
                            .post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
                    callResult[0] = response;
                    return callResult[0];
                }
            };
            Future<Response> callThread = Executors.newSingleThreadExecutor().submit(t);
            Response response = callThread.get();
            if (response != null) {
                return Long.valueOf(callResult[0].getHeaderString("FRIENDSHIP_ID"));
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the profile of userId as seen by viewer from UserService/USER/PROFILE on the
     * caller's thread. Below Android O only the avatar is copied into a new UserInfo; from O on
     * Jackson binds the whole object. A null body returns null.
     */
    public UserInfo getUserProfile(final String userId, final String viewer, final CommonActivity ca) {
        try {
            UserInfo u = null;
            Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] sp = new String[1];
            sp[0] = null;
            sp[0] = client
                    .target(SERVER_URL)
                    .path("UserService").path("USER").path("PROFILE")
                    .queryParam("USER_ID", userId)
                    .queryParam("VIEWER", viewer)
                    .queryParam("TOKEN", ca.getToken())
                    .request("application/json")
                    .get(String.class);

            if (sp[0] != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    // Unlike the Jackson branch, this path has no inner try. A non-object body or
                    // a missing avatar key throws to the outer catch and returns null.
                    JsonObject jo = (JsonObject) parser.parse(sp[0]);
                    CommonTools ct = new CommonTools();
                    u = new UserInfo();
                    u.setAvatar(ifEmpty(jo.get("avatar").getAsString()));
                } else {

                    ObjectMapper om = new ObjectMapper();
                    om.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    try {
                        // Repeats the null check and also skips an empty body, leaving u null
                        // instead of letting Jackson fail on empty input.
                        if (sp[0] != null && sp[0].length() > 0 && sp[0] != "") {
                            u = om.readValue(sp[0], UserInfo.class);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }


            }
            return u;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the comments of one event from CommentService/COMMENTS on a worker thread. A null or
     * empty body gives an empty list. A bad element on the Gson path, or a Jackson parse error,
     * gives null.
     */
    public List<Comment> loadEventComments(final String eventId, final CommonActivity ca) {
        try {
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            List<Comment> c = new ArrayList<Comment>();
            Callable<String> t = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    callResult[0] = client
                            .target(SERVER_URL)
                            .path("CommentService").path("COMMENTS")
                            .queryParam("EVENT_ID", eventId)
                            .queryParam("TOKEN", ca.getToken())
                            .request("application/json")
                            .get(String.class);
                    return callResult[0];
                }
            };
            Future<String> callThread = Executors.newSingleThreadExecutor().submit(t);
            String s = callThread.get();
            if ((s != null) && !s.isEmpty()) {


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    // callResult[0] is the same text as s, which was already checked to be
                    // non-null and non-empty.
                    JsonArray ja = (JsonArray) parser.parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jo : ja) {
                        Comment comment = new Comment();

                        JsonObject jObject = (JsonObject) jo;

                        comment.setLocation(ifEmpty(jObject.get("location").getAsString()));
                        // comment_date follows the same rule as the other dates: null for a
                        // missing key, JSON null or text containing "null"; otherwise quotes are
                        // stripped and the text goes through getDate and getTimeStampFromDate.
                        comment.setComment_date(jObject.get("comment_date") != null && !jObject.get("comment_date").isJsonNull() && !jObject.get("comment_date").getAsString().contains("null") ? getTimeStampFromDate(getDate(ifEmpty(jObject.get("comment_date")).replace("\"", ""))) : null);
                        // comment_time is parsed with the same getDate and wrapped in
                        // java.sql.Time through its millisecond value, so the Time holds whatever
                        // full instant getDate returns.
                        comment.setComment_time(jObject.get("comment_time") != null && !jObject.get("comment_time").isJsonNull() && !jObject.get("comment_time").getAsString().contains("null") ? new Time(getDate(ifEmpty(jObject.get("comment_time")).replace("\"", "")).getTime()) : null);
                        comment.setEvent_id(jObject.get("event_id").getAsLong());
                        comment.setEvent_comment_id(jObject.get("event_comment_id").getAsLong());
                        comment.setGender(jObject.get("gender").getAsInt());
                        comment.setUser_comment(jObject.get("user_comment").getAsString());
                        // reply_to_comment is read with getAsLong and no null guard, so the server
                        // must send a number, not JSON null, even for a top-level comment.
                        comment.setReply_to_comment(jObject.get("reply_to_comment").getAsLong());
                        comment.setUser_avatar(jObject.get("user_avatar").getAsString());
                        comment.setLikes(jObject.get("likes").getAsInt());
                        comment.setUser_id(jObject.get("user_id").getAsLong());
                        comment.setUser_name(jObject.get("user_name").getAsString());

                        c.add(comment);
                    }
                } else {
                    ObjectMapper om = new ObjectMapper();

                    om.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    try {
                        c = om.readValue(callResult[0], new TypeReference<List<Comment>>() {
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Null here, rather than the empty list, lets callers tell a parse failure
                        // from an event with no comments.
                        c = null;
                    }
                }


            }
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same mapping as loadEventComments, but it reads CommentService/MEMORIAL_COMMENTS with
     * MEMORIAL_ID. Each element must still carry event_id and event_comment_id, since the same
     * Comment setters and keys are used.
     */
    public List<Comment> loadMemorialComments(final String memorialId, final CommonActivity ca) {
        try {
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            List<Comment> c = new ArrayList<Comment>();
            Callable<String> t = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    callResult[0] = client
                            .target(SERVER_URL)
                            .path("CommentService").path("MEMORIAL_COMMENTS")
                            .queryParam("MEMORIAL_ID", memorialId)
                            .queryParam("TOKEN", ca.getToken())
                            .request("application/json")
                            .get(String.class);
                    return callResult[0];
                }
            };
            Future<String> callThread = Executors.newSingleThreadExecutor().submit(t);
            String s = callThread.get();
            if ((s != null) && !s.isEmpty()) {


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    JsonArray ja = (JsonArray) parser.parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jo : ja) {
                        Comment comment = new Comment();

                        JsonObject jObject = (JsonObject) jo;

                        comment.setLocation(ifEmpty(jObject.get("location").getAsString()));
                        comment.setComment_date(jObject.get("comment_date") != null && !jObject.get("comment_date").isJsonNull() && !jObject.get("comment_date").getAsString().contains("null") ? getTimeStampFromDate(getDate(ifEmpty(jObject.get("comment_date")).replace("\"", ""))) : null);
                        comment.setComment_time(jObject.get("comment_time") != null && !jObject.get("comment_time").isJsonNull() && !jObject.get("comment_time").getAsString().contains("null") ? new Time(getDate(ifEmpty(jObject.get("comment_time")).replace("\"", "")).getTime()) : null);
                        comment.setEvent_id(jObject.get("event_id").getAsLong());
                        comment.setEvent_comment_id(jObject.get("event_comment_id").getAsLong());
                        comment.setGender(jObject.get("gender").getAsInt());
                        comment.setUser_comment(jObject.get("user_comment").getAsString());
                        comment.setReply_to_comment(jObject.get("reply_to_comment").getAsLong());
                        comment.setUser_avatar(jObject.get("user_avatar").getAsString());
                        comment.setLikes(jObject.get("likes").getAsInt());
                        comment.setUser_id(jObject.get("user_id").getAsLong());
                        comment.setUser_name(jObject.get("user_name").getAsString());

                        c.add(comment);
                    }
                } else {
                    ObjectMapper om = new ObjectMapper();

                    om.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    try {
                        c = om.readValue(callResult[0], new TypeReference<List<Comment>>() {
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        c = null;
                    }
                }


            }
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a new comment to CommentService/WRITE on the caller's thread and returns the
     * COMMENT_ID header as a Long. A missing header makes Long.valueOf throw, and the method
     * returns null.
     */
    public Long writeComment(final String eventId, final String organizer, final String userId, final String userComment,
                             final String replyTo, final CommonActivity ca) {
        try {
            // Date and time come from two separate getNow calls and are each sent as full
            // timestamps, so the two values can differ by the time between the calls.
            final Timestamp commentDate = new Timestamp(getNow().getTime());
            final Timestamp commentTime = new Timestamp(getNow().getTime());
            Form form = new Form();
            form.param("EVENT_ID", eventId);
            form.param("ORGANIZER", organizer);
            form.param("USER_ID", userId);
            form.param("USER_COMMENT", userComment);
            form.param("COMMENT_DATE", commentDate.toString());
            form.param("COMMENT_TIME", commentTime.toString());
            // replyTo goes in as given; its meaning for a top-level comment is decided by the
            // server.
            form.param("REPLY_TO", replyTo);
            form.param("TOKEN", ca.getToken());

            Client client = ClientBuilder.newClient(new ClientConfig());
            Response response = client
                    .target(SERVER_URL)

                    .path("CommentService").path("WRITE")
                    .request()
                    .post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);


            if (response != null) {
                return Long.valueOf(response.getHeaderString("COMMENT_ID"));
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as writeComment but adds MEMORIAL_ID and posts to CommentService/WRITE_MEMORIAL. The
     * new id still comes back in the COMMENT_ID header.
     */
    public Long writeMemorial(final String eventId, final String memorialId, final String organizer, final String userId, final String userComment,
                              final String replyTo, final CommonActivity ca) {
        try {
            final Timestamp commentDate = new Timestamp(getNow().getTime());
            final Timestamp commentTime = new Timestamp(getNow().getTime());
            Form form = new Form();
            form.param("EVENT_ID", eventId);
            form.param("MEMORIAL_ID", memorialId);
            form.param("ORGANIZER", organizer);
            form.param("USER_ID", userId);
            form.param("USER_COMMENT", userComment);
            form.param("COMMENT_DATE", commentDate.toString());
            form.param("COMMENT_TIME", commentTime.toString());
            form.param("REPLY_TO", replyTo);
            form.param("TOKEN", ca.getToken());

            Client client = ClientBuilder.newClient(new ClientConfig());
            Response response = client
                    .target(SERVER_URL)

                    .path("CommentService").path("WRITE_MEMORIAL")
                    .request()
                    .post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);

            if (response != null) {
                // As in writeComment, a missing COMMENT_ID header throws NumberFormatException,
                // which the catch turns into null.
                return Long.valueOf(response.getHeaderString("COMMENT_ID"));
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a comment action, with its writer, actor, event and comment, to CommentService/ACTION
     * on a worker thread and returns the ID header as a Long. A missing or non-numeric header, or
     * any failure inside call(), returns null.
     */
    public Long commentAction(final String commentAction, final String writer, final String userId, final String eventId,
                              final String commentId, final CommonActivity ca) {
        try {
            // Both timestamps are taken on the caller's thread when the method starts, not when
            // the worker sends the request.
            final Timestamp actionDate = new Timestamp(getNow().getTime());
            final Timestamp actionTime = new Timestamp(getNow().getTime());
            final Response[] callResult = new Response[1];

            Callable<Response> t = new Callable<Response>() {
                @Override
                public Response call() throws Exception {

                    Form form = new Form();
                    form.param("COMMENT_ACTION", commentAction);
                    form.param("WRITER", writer);
                    form.param("USER_ID", userId);
                    form.param("EVENT_ID", eventId);
                    form.param("ACTION_DATE", actionDate.toString());
                    form.param("ACTION_TIME", actionTime.toString());
                    form.param("COMMENT_ID", commentId);
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    Response response = client
                            .target(SERVER_URL)

                            .path("CommentService").path("ACTION")
                            .request()
                            .post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);
                    callResult[0] = response;
                    return callResult[0];
                }
            };
            Future<Response> callThread = Executors.newSingleThreadExecutor().submit(t);
            Response response = callThread.get();


            if (response != null) {
                return Long.valueOf(response.getHeaderString("ID"));
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks UserService/CHANGED which of the listed users changed, pairing each user id with a date
     * at the same index, and returns the matching User records. A null or empty user list returns
     * null without a request. Dates must have at least as many entries as usrList, or get(i)
     * throws and the method returns null.
     */
    public List<User> loadUsers(List<String> usrList, List<String> Dates, final CommonActivity ca) {


        try {
            if (usrList == null) {
                return null;
            }
            if (usrList.size() == 0) {
                return null;
            }
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            List<User> c = new ArrayList<User>();
            // sb is not declared final but is never reassigned, so the anonymous Callable can
            // still capture it.
            StringBuffer sb = new StringBuffer();
            final StringBuffer sbt = new StringBuffer();
            for (int i = 0; i < usrList.size(); i++) {

                // Each entry is followed by a comma, including the last one. For example, users
                // [5, 9] with dates [d1, d2] send USERS=5,9, and DATES=d1,d2, both ending in a
                // trailing comma.
                sb.append(usrList.get(i) + ",");
                sbt.append(Dates.get(i) + ",");
            }
            Callable<String> t = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    callResult[0] = client
                            .target(SERVER_URL)
                            .path("UserService")
                            .path("CHANGED")
                            .queryParam("USERS", sb.toString())
                            .queryParam("DATES", sbt.toString())
                            .queryParam("TOKEN", ca.getToken())
                            .request("application/json")
                            .get(String.class);
                    return callResult[0];
                }
            };
            Future<String> callThread = Executors.newSingleThreadExecutor().submit(t);
            String s = callThread.get();
            if ((s != null) && !s.isEmpty()) {


                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    JsonArray ja = (JsonArray) parser.parse(callResult[0]);
                    CommonTools ct = new CommonTools();
                    for (JsonElement jo : ja) {
                        User user = new User();

                        JsonObject jObject = (JsonObject) jo;

                        // location goes through ifEmpty, while avatar, firstName, gender and
                        // lastName are taken straight from getAsString, so a JSON null in those
                        // keys throws and ends the whole list.
                        user.setLocation(ifEmpty(jObject.get("location").getAsString()));
                        user.setAvatar(jObject.get("avatar").getAsString());
                        user.setFirstName(jObject.get("firstName").getAsString());
                        user.setGender(jObject.get("gender").getAsString());
                        // lastChange uses the shared date rule: null for a missing key, JSON null
                        // or text containing "null"; otherwise getDate and getTimeStampFromDate.
                        user.setLastChange(jObject.get("lastChange") != null && !jObject.get("lastChange").isJsonNull() && !jObject.get("lastChange").getAsString().contains("null") ? getTimeStampFromDate(getDate(ifEmpty(jObject.get("lastChange")).replace("\"", ""))) : null);
                        user.setLastName(jObject.get("lastName").getAsString());
                        user.setUserId(jObject.get("userId").getAsLong());
                        c.add(user);
                    }
                } else {
                    ObjectMapper om = new ObjectMapper();

                    om.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    try {
                        c = om.readValue(callResult[0], new TypeReference<List<User>>() {
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A Jackson parse failure returns null rather than the empty list that an
                        // empty body produces.
                        c = null;
                    }
                }


            }
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches one user's info from UserService/INFO on the caller's thread. A null or empty id
     * returns null without a request. Below Android O only location is filled; from O on Jackson
     * binds the whole User, and a parse error leaves u null.
     */
    public User loadUserInfo(final String userId, final CommonActivity ca) {
        try {
            if (userId == null) {
                return null;
            }
            if (userId.length() == 0) {
                return null;
            }
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] s = new String[1];
            User u = null;

            s[0] = client
                    .target(SERVER_URL)
                    .path("UserService").path("INFO")
                    .queryParam("USER_ID", userId)
                    .queryParam("TOKEN", ca.getToken())
                    .request("application/json")
                    .get(String.class);

            if ((s[0] != null) && !s[0].isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    // This cast and the location read run outside any inner try, so a non-object
                    // body or a missing location key returns null through the outer catch.
                    JsonObject jo = (JsonObject) parser.parse(s[0]);
                    CommonTools ct = new CommonTools();
                    u = new User();
                    u.setLocation(ifEmpty(jo.get("location").getAsString()));
                } else {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        om.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);

                        // Any Jackson exception is caught just above the outer catch, so it yields
                        // null the same way a request failure does.
                        u = om.readValue(s[0], User.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return u;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
