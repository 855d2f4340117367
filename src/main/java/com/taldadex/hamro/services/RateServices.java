/*
 * Sends ratings and feedback to a remote rating REST service and reads rating summaries and rating
 * lists back, using a JAX-RS (Jersey) client. Every method runs its HTTP call on a new
 * single-thread executor and then blocks the calling thread on Future.get, so the caller waits for
 * the whole network round trip. The two POST methods send form-encoded fields plus the token taken
 * from the CommonActivity, and return the RATING_ID response header. The two GET methods map JSON
 * with Jackson on API 26 and above, and with hand-written Gson code below that. Any exception is
 * printed and turns into a null result.
 */
package com.taldadex.hamro.services;

import android.os.Build;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.data.model.Rate;
import com.taldadex.hamro.data.model.RateResult;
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
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;

public class RateServices {
    /**
     * Returns the RATING_ID header from the POST to RateService/RATE. Returns null if the header
     * is absent or if anything fails: building the request, the network call, the wait being
     * interrupted, or getToken. rateDate and rate are sent exactly as the caller formatted them.
     */
    public String rateUser(final String userId, final String rateBy, final String comment,
                           final String rateDate, final String rate, CommonActivity ca) {
        try {
            // A one-element array lets the anonymous Callable hand the Response back, because a
            // lambda or inner class may only capture effectively final locals. It holds the same
            // object that the Future returns.
            final Response[] callResult = new Response[1];
            ExecutorService ecPool = Executors.newSingleThreadExecutor();
            Future<Response> listFuture = ecPool.submit(new Callable<Response>() {
                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("USER_ID", userId);
                    form.param("RATE_BY", rateBy);
                    form.param("COMMENT", comment);
                    form.param("RATE_DATE", rateDate);
                    form.param("RATE", rate);
                    // getToken is called on the worker thread, when the request is built, not when
                    // rateUser is entered.
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    // The raw Response is requested, not an entity, so that its headers can be
                    // read after the call.
                    callResult[0] = client.target("https://www.app-server.example/api/").path("RateService").path("RATE").request()
                            .post(Entity.entity(form, "application/x-www-form-urlencoded"),
                                    Response.class);
                    return callResult[0];
                }
            });
            // This blocks until the request finishes. An exception thrown inside call() arrives
            // here as an ExecutionException and is caught below, so the method returns null.
            Response result = listFuture.get();
            if (result != null && callResult[0].getHeaderString("RATING_ID") != null) {
                return callResult[0].getHeaderString("RATING_ID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    CommonActivity ca;

    /**
     * Does a GET on RateService/RATE_RESULT with USER_ID and TOKEN as query parameters. The result
     * depends on the case. An empty body gives a new, empty RateResult, not null. On API 26 and
     * above a Jackson parse failure gives null. Below API 26 the last element of the JSON array is
     * returned. Any other failure gives null.
     */
    public RateResult loadUserRateResult(final String userId, CommonActivity ca) {
        try {
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            // This default is returned both for an empty body and for an empty JSON array in the
            // pre-O branch.
            RateResult rateResultList = new RateResult();
            ExecutorService ecPool = Executors.newSingleThreadExecutor();
            Future<String> listFuture = ecPool.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    callResult[0] = client.target("https://www.app-server.example/api/").path("RateService").path("RATE_RESULT")
                            .queryParam("USER_ID", userId).queryParam("TOKEN", ca.getToken()).request("application/json").get(String.class);
                    return callResult[0];
                }
            });
            String result = listFuture.get();
            if (result != null && !result.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Lets Jackson accept raw control characters, such as literal newlines, inside
                    // JSON string values instead of rejecting the body.
                    objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    // A body that is an array of one result, as the branch below reads it, maps
                    // to that result too.
                    objectMapper.configure(DeserializationFeature.UNWRAP_SINGLE_VALUE_ARRAYS, true);
                    RateResult rateResult = null;
                    try {
                        rateResult =
                                objectMapper
                                        .readValue(callResult[0],
                                                new TypeReference<RateResult>() {
                                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return rateResult;
                } else {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    // The body must be a JSON array. A plain object fails this cast, the exception
                    // is caught by the outer handler, and the method returns null.
                    JsonArray array = (JsonArray) parser.parse(callResult[0]);
                    CommonTools cmmt = new CommonTools();
                    for (JsonElement obj : array) {
                        RateResult parsed = new RateResult();
                        JsonObject objres = (JsonObject) obj;
                        // Gson's get returns null for a missing key, so a missing rateCount,
                        // rateAverage or userId throws here and the whole call yields null.
                        // Example: [{"rateCount":3,"rateAverage":4.5,"userId":7}] maps to count 3,
                        // average 4.5, user 7.
                        parsed.setRateCount(objres.get("rateCount").getAsInt());
                        parsed.setRateAverage(objres.get("rateAverage").getAsDouble());
                        parsed.setUserId(objres.get("userId").getAsLong());
                        // Each element overwrites the previous one. With two elements in the
                        // array, the second one is returned.
                        rateResultList = parsed;
                    }
                    return rateResultList;
                }
            } else {
                return rateResultList;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Does a GET on RateService/RATES, with the same query parameters as loadUserRateResult. An
     * empty body gives an empty list. A Jackson parse failure on API 26 and above gives null, and
     * so does any other exception.
     */
    public List<Rate> loadUserRates(String userId, CommonActivity ca) {
        try {
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final String[] callResult = new String[1];
            final List<Rate> rateList = new ArrayList<>();
            ExecutorService ecPool = Executors.newSingleThreadExecutor();
            Future<String> listFuture = ecPool.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    callResult[0] = client.target("https://www.app-server.example/api/").path("RateService").path("RATES")
                            .queryParam("USER_ID", userId).queryParam("TOKEN", ca.getToken()).request("application/json").get(String.class);
                    return callResult[0];
                }
            });
            String result = listFuture.get();
            if (result != null && !result.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unlike loadUserRateResult, single values are not unwrapped here. The body
                    // must be a JSON array, or Jackson fails and null is returned.
                    objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    List<Rate> rateResult = null;
                    try {
                        rateResult =
                                objectMapper
                                        .readValue(callResult[0],
                                                new TypeReference<List<Rate>>() {
                                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return rateResult;
                } else {
                    com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
                    JsonArray array = (JsonArray) parser.parse(callResult[0]);
                    CommonTools cmmt = new CommonTools();
                    for (JsonElement obj : array) {
                        Rate rate = new Rate();
                        JsonObject objres = (JsonObject) obj;
                        // ratingId, rateBy, userId, gender and rate are all required. A missing
                        // key makes get return null, the getAs call throws, and the whole list is
                        // discarded in favour of null.
                        rate.setRatingId(objres.get("ratingId").getAsLong());
                        rate.setRateBy(objres.get("rateBy").getAsLong());
                        rate.setUserId(objres.get("userId").getAsLong());
                        // The date is parsed only when the key exists, is not JSON null and its
                        // text does not contain "null". Otherwise it stays null. Quotes are
                        // stripped before parsing.
                        rate.setRateDate(objres.get("rateDate") != null && !objres.get("rateDate").isJsonNull() && !objres.get("rateDate").getAsString().contains("null")
                                ? DateUtils.getDateFromShortDate(cmmt.ifEmpty(objres.get("rateDate")).replace("\"", "")) : null);
                        // Double quotes are stripped from the ifEmpty text. The Java literal "\\n"
                        // is a backslash followed by n, so only that two-character escape sequence
                        // is removed, not real newline characters. Example: "hi\nthere" with a
                        // literal backslash becomes hithere.
                        rate.setComment(cmmt.ifEmpty(objres.get("comment")).replace("\"", "").replace("\\n", ""));
                        rate.setGender(objres.get("gender").getAsInt());
                        rate.setRate(objres.get("rate").getAsDouble());
                        rate.setUserName(cmmt.ifEmpty(objres.get("userName")).replace("\"", "").replace("\\n", ""));
                        rate.setAvatar(cmmt.ifEmpty(objres.get("avatar")).replace("\"", "").replace("\\n", ""));
                        rate.setLocation(cmmt.ifEmpty(objres.get("location")).replace("\"", "").replace("\\n", ""));
                        // Elements are added in array order, so the list keeps the server's
                        // ordering.
                        rateList.add(rate);
                    }
                    return rateList;
                }
            } else
                return rateList;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Posts to RateService/FEEDBACK. userId is sent as FEEDBACK_BY, comment as FEEDBACK and
     * rateDate as FEEDBACK_DATE. Like rateUser, it returns the RATING_ID response header, or null
     * if that header is missing or the call fails.
     */
    public String userFeedback(final String userId, final String rateBy, final String comment,
                               final String rateDate, final String rate, CommonActivity ca) {
        try {
            final Response[] callResult = new Response[1];
            ExecutorService ecPool = Executors.newSingleThreadExecutor();
            Future<Response> listFuture = ecPool.submit(new Callable<Response>() {
                @Override
                public Response call() throws Exception {
                    Form form = new Form();
                    form.param("FEEDBACK_BY", userId);
                    form.param("FEEDBACK", comment);
                    form.param("FEEDBACK_DATE", rateDate);
                    form.param("RATE", rate);
                    form.param("TOKEN", ca.getToken());

                    Client client = ClientBuilder.newClient(new ClientConfig());
                    callResult[0] = client.target("https://www.app-server.example/api/").path("RateService").path("FEEDBACK").request()
                            .post(Entity.entity(form, "application/x-www-form-urlencoded"),
                                    Response.class);
                    return callResult[0];
                }
            });
            Response result = listFuture.get();
            // result and callResult[0] are the same object, so both checks are made on the one
            // Response.
            if (result != null && callResult[0].getHeaderString("RATING_ID") != null) {
                return callResult[0].getHeaderString("RATING_ID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
