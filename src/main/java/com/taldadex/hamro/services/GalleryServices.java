/*
 * Uploads images and memorial media to a REST gallery service, and reads, updates and deletes
 * gallery entries, using a JAX-RS client. Each upload or update builds its request inside a
 * Callable, submits it to a new single-thread executor and blocks on future.get(). The result is
 * taken from a response header. The two load methods issue a GET on the calling thread. They parse
 * the returned JSON array with Jackson on API 26 (O) and later, and with Gson by hand below that.
 * Every request carries ca.getToken() as a query or form parameter, and any exception is printed
 * and turned into a null return.
 */
package com.taldadex.hamro.services;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.MyFile;
import com.taldadex.hamro.data.model.Memorial;
import com.taldadex.hamro.utils.CommonTools;
import com.taldadex.hamro.utils.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;

public class GalleryServices {
    CommonActivity ca;

    /**
     * Streams the content at uri as an octet-stream POST to GalleryService/SEND, with the metadata
     * as query parameters. Returns the GALLERY_ID response header, or null when that header is
     * absent or any step throws.
     */
    public String sendImage(String userId, String caption, String createdOn, String name, String status, Uri uri, Context context, final CommonActivity ca) {
        try {
            // Captured locals must be effectively final, so this one-element array is how the
            // Callable hands the response back to this thread after future.get().
            final Response[] response = new Response[1];
            final Client client = ClientBuilder.newClient(new ClientConfig());
            // The stream is opened here, on the calling thread, before the task runs; a URI that
            // cannot be opened throws here and the method returns null.
            final InputStream in = context.getContentResolver().openInputStream(uri);
            Callable<Response> task = new Callable<Response>() {
                @Override
                public Response call() throws IOException {
                    // Double quotes are removed from the caption only; a null caption makes
                    // replace throw, which surfaces from future.get() and leads to a null return.
                    response[0] = client.target(TaldadexConstants.REST_SERVICE_URL).path("GalleryService").path("SEND")
                            .queryParam("USER_ID", userId)
                            .queryParam("CAPTION", caption.replace("\"", ""))
                            .queryParam("CREATED_ON", createdOn)
                            .queryParam("NAME", name)
                            .queryParam("STATUS", status)
                            .queryParam("TOKEN", ca.getToken())
                            .request().post(Entity.entity(in, MediaType.APPLICATION_OCTET_STREAM), Response.class);
                    // Closed only after post has returned, so the client has finished reading the
                    // body.
                    in.close();
                    return response[0];
                }
            };
            Future<Response> future = Executors.newSingleThreadExecutor().submit(task);
            // Blocks until the task finishes; an exception inside call() is rethrown here wrapped
            // in ExecutionException and caught below, giving null.
            future.get();

            // Success is judged only by the presence of the GALLERY_ID header; a response without
            // it yields null whatever its HTTP status.
            if (response[0] != null && response[0].getHeaderString("GALLERY_ID") != null) {
                return response[0].getHeaderString("GALLERY_ID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as sendImage, posting to GalleryService/MEMORIAL with the event id and location
     * added and the caption sent unchanged. Returns the MEMORIAL_ID header or null.
     */
    public String sendMemorial(String eventId, String userId, String location, String caption, String createdOn, String name, String status, Uri uri, Context context, final CommonActivity ca) {
        try {
            final Response[] response = new Response[1];
            final Client client = ClientBuilder.newClient(new ClientConfig());
            final InputStream in = context.getContentResolver().openInputStream(uri);
            Callable<Response> task = new Callable<Response>() {
                @Override
                public Response call() throws IOException {
                    response[0] = client.target(TaldadexConstants.REST_SERVICE_URL).path("GalleryService").path("MEMORIAL")
                            .queryParam("EVENT_ID", eventId)
                            .queryParam("USER_ID", userId)
                            .queryParam("LOCATION", location)
                            .queryParam("CAPTION", caption)
                            .queryParam("CREATED_ON", createdOn)
                            .queryParam("NAME", name)
                            .queryParam("STATUS", status)
                            .queryParam("TOKEN", ca.getToken())
                            .request().post(Entity.entity(in, MediaType.APPLICATION_OCTET_STREAM), Response.class);
                    in.close();
                    return response[0];
                }
            };
            Future<Response> future = Executors.newSingleThreadExecutor().submit(task);
            future.get();

            if (response[0] != null && response[0].getHeaderString("MEMORIAL_ID") != null) {
                return response[0].getHeaderString("MEMORIAL_ID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches an event's memorials as a JSON array with a GET made directly on the calling thread.
     * Returns an empty list for a null or empty body and the parsed list otherwise. Returns null
     * on any failure, including a non-2xx status, which get(String.class) reports by throwing.
     */
    public List<Memorial> loadEventMemorial(String userId, String eventId, final CommonActivity ca) {
        try {
            Client client = ClientBuilder.newClient(new ClientConfig());
            String[] strResponse = new String[1];
            List<Memorial> memorial = new ArrayList<>();

            strResponse[0] = client.target(TaldadexConstants.REST_SERVICE_URL).path("GalleryService").path("MEMORIAL")
                    .queryParam("USER_ID", userId)
                    .queryParam("EVENT_ID", eventId)
                    .queryParam("TOKEN", ca.getToken())
                    .request(MediaType.APPLICATION_JSON).get(String.class);

            if (strResponse[0] != null && !strResponse[0].isEmpty()) {

                // Jackson binds each array element straight into Memorial; enabling unquoted
                // control characters lets raw characters such as newlines inside JSON strings
                // parse instead of failing the whole read.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    memorial = mapper.readValue(strResponse[0], new TypeReference<List<Memorial>>() {
                    });
                } else {
                    // If the body is valid JSON but not an array, for example an object, the cast
                    // on the next line throws ClassCastException and the method returns null.
                    JsonElement json = new com.google.gson.JsonParser().parse(strResponse[0]); //strResponse is JSON array as string
                    JsonArray jArray = (JsonArray) json;
                    CommonTools cc = new CommonTools();
                    for (JsonElement obj : jArray) {
                        JsonObject person = (JsonObject) obj;

                        // Every key except MEMORIAL_DATE must be present, or get(...) yields null
                        // and the whole list fails. A JSON null date, or one whose string contains
                        // "null", becomes a null date; any other date has its quotes stripped and
                        // is parsed as a short date.
                        Memorial m = new Memorial(
                                person.get("MEMORIAL_NAME").getAsString(),
                                person.get("LOCATION").getAsString(),
                                (person.get("MEMORIAL_DATE") != null && !person.get("MEMORIAL_DATE").isJsonNull() && !person.get("MEMORIAL_DATE").getAsString().contains("null") ? DateUtils.getDateFromShortDate(CommonTools.ifEmpty(person.get("MEMORIAL_DATE")).replace("\"", "")) : null),
                                person.get("MEMORIAL_TIME").getAsString(),
                                person.get("MEMORIAL_LIKES").getAsInt(),
                                person.get("LIKED").getAsInt(),
                                person.get("MEMORIAL_COMMENTS").getAsInt(),
                                person.get("MEMORIAL_ID").getAsLong(),
                                person.get("IS_PRIVATE").getAsString(),
                                person.get("MEMORIAL_DESC").getAsString(),
                                person.get("EVENT_ID").getAsLong(),
                                person.get("MEMORIAL_AVATAR").getAsString(),
                                person.get("AVATAR_CAPTION").getAsString(),
                                person.get("USER_ID").getAsLong(),
                                person.get("USER_NAME").getAsString(),
                                person.get("USER_AVATAR").getAsString());
                        memorial.add(m);
                    }
                }
            }
            return memorial;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends GALLERY_ID, STATUS and the token as a form-encoded PUT to GalleryService/STATUS. The
     * client is created inside the task, so the whole exchange runs on the executor thread.
     * Returns the ID response header or null.
     */
    public String updateImageStatus(String galleryId, String status, final CommonActivity ca) {
        try {
            final Response[] response = new Response[1];
            Callable<Response> task = new Callable<Response>() {
                @Override
                public Response call() throws IOException {
                    Form form = new Form();
                    form.param("GALLERY_ID", galleryId);
                    form.param("STATUS", status);
                    form.param("TOKEN", ca.getToken());
                    final Client client = ClientBuilder.newClient(new ClientConfig());

                    response[0] = client.target(TaldadexConstants.REST_SERVICE_URL).path("GalleryService").path("STATUS")
                            .request().put(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return response[0];
                }
            };
            Future<Response> future = Executors.newSingleThreadExecutor().submit(task);
            future.get();

            // As in the other write calls, only the presence of the ID header counts as success.
            if (response[0] != null && response[0].getHeaderString("ID") != null) {
                return response[0].getHeaderString("ID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletion is requested with a form-encoded PUT to the GalleryService/DELETE path, not with an
     * HTTP DELETE. The form carries only the gallery id and the token, and the ID response header
     * is returned, or null.
     */
    public String deleteImage(String galleryId, final CommonActivity ca) {
        try {
            final Response[] response = new Response[1];
            Callable<Response> task = new Callable<Response>() {
                @Override
                public Response call() throws IOException {
                    Form form = new Form();
                    form.param("GALLERY_ID", galleryId);
                    form.param("TOKEN", ca.getToken());
                    final Client client = ClientBuilder.newClient(new ClientConfig());

                    response[0] = client.target(TaldadexConstants.REST_SERVICE_URL).path("GalleryService").path("DELETE")
                            .request().put(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return response[0];
                }
            };
            Future<Response> future = Executors.newSingleThreadExecutor().submit(task);
            future.get();

            if (response[0] != null && response[0].getHeaderString("ID") != null) {
                return response[0].getHeaderString("ID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Loads a user's gallery as seen by viewer, following the same GET-and-parse pattern as
     * loadEventMemorial but producing MyFile objects. The Gson branch reads lower-case keys. The
     * result is an empty list for an empty body, or null on any failure.
     */
    public List<MyFile> loadUserGallery(String userId, String viewer, final CommonActivity ca) {
        try {
            Client client = ClientBuilder.newClient(new ClientConfig());
            String[] strResponse = new String[1];
            List<MyFile> gallery = new ArrayList<MyFile>();

            strResponse[0] = client.target(TaldadexConstants.REST_SERVICE_URL).path("GalleryService").path("GALLERY")
                    .queryParam("USER_ID", userId)
                    .queryParam("VIEWER", viewer)
                    .queryParam("TOKEN", ca.getToken())
                    .request(MediaType.APPLICATION_JSON).get(String.class);
            if (strResponse[0] != null && !strResponse[0].isEmpty()) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ObjectMapper mapper = new ObjectMapper();
                    // This has the same effect as ALLOW_UNQUOTED_CONTROL_CHARS in
                    // loadEventMemorial: mappedFeature() returns that parser feature.
                    mapper.configure(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS.mappedFeature(), true);
                    gallery = mapper.readValue(strResponse[0], new TypeReference<List<MyFile>>() {
                    });
                } else {
                    JsonElement json = new com.google.gson.JsonParser().parse(strResponse[0]); //strResponse is JSON array as string
                    JsonArray jArray = (JsonArray) json;
                    CommonTools cc = new CommonTools();
                    for (JsonElement obj : jArray) {
                        MyFile myFile = new MyFile();
                        JsonObject person = (JsonObject) obj;

                        // The caption goes through CommonTools.ifEmpty without the quote stripping
                        // applied to type and name.
                        myFile.setCaption(CommonTools.ifEmpty(person.get("caption")));
                        myFile.setType(CommonTools.ifEmpty(person.get("type")).replace("\"", ""));
                        // Numeric fields use getAsInt/getAsLong, so a missing key (null element)
                        // or a JSON null throws. One bad element therefore makes the whole method
                        // return null.
                        myFile.setStatus(person.get("status").getAsInt());
                        myFile.setCreatedBy(person.get("createdBy").getAsLong());
                        myFile.setId(person.get("id").getAsLong());
                        // A missing createdOn, a JSON null, or a string containing "null" gives a
                        // null date. Otherwise quotes are stripped and the text goes to
                        // DateUtils.getDateFromShortDate; for example "createdOn": null sets null.
                        myFile.setCreatedOn(person.get("createdOn") != null && !person.get("createdOn").isJsonNull() && !person.get("createdOn").getAsString().contains("null") ? DateUtils.getDateFromShortDate(CommonTools.ifEmpty(person.get("createdOn")).replace("\"", "")) : null);
                        myFile.setName(CommonTools.ifEmpty(person.get("name")).replace("\"", ""));
                        myFile.setSize(person.get("size").getAsInt());
                        gallery.add(myFile);
                    }
                }
            }
            return gallery;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the caption unchanged, with GALLERY_ID and the token, as a form-encoded PUT to
     * GalleryService/CAPTION; form encoding carries any quotes in it. Returns the ID header or
     * null.
     */
    public String updateImageCaption(String galleryId, String caption, final CommonActivity ca) {
        try {
            final Response[] response = new Response[1];
            Callable<Response> task = new Callable<Response>() {
                @Override
                public Response call() throws IOException {
                    Form form = new Form();
                    form.param("GALLERY_ID", galleryId);
                    form.param("CAPTION", caption);
                    form.param("TOKEN", ca.getToken());
                    final Client client = ClientBuilder.newClient(new ClientConfig());

                    response[0] = client.target(TaldadexConstants.REST_SERVICE_URL).path("GalleryService").path("CAPTION")
                            .request().put(Entity.entity(form, MediaType.APPLICATION_FORM_URLENCODED), Response.class);
                    return response[0];

                }
            };
            Future<Response> future = Executors.newSingleThreadExecutor().submit(task);
            future.get();

            if (response[0] != null && response[0].getHeaderString("ID") != null) {
                return response[0].getHeaderString("ID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
