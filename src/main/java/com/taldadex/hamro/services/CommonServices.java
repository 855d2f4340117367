/*
 * Calls two CommonService endpoints of the backend directly on the calling thread, with no
 * executor, so callers must stay off Android's main thread, where network access is refused.
 * reportViolation posts a form-encoded report marked with the pending status and returns the
 * server's RES header, and getAppVersion reads JSON that Jackson maps into a Version. Both send
 * the token from their CommonActivity argument and return null when the request or parsing fails.
 */
package com.taldadex.hamro.services;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.data.model.ReportStatus;
import com.taldadex.hamro.data.model.Version;
import com.taldadex.hamro.utils.CommonTools;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;

public class CommonServices {
    /**
     * Shared helper; reportViolation passes userId through its ifEmpty before sending it.
     */
    CommonTools ct = new CommonTools();
    CommonActivity ca;

    /**
     * Returns the RES header text, or null when it is absent or any step throws; every report goes
     * out with the PENDING status value, whatever the caller passes.
     */
    public String reportViolation(String userId, String objectId, String objectName, String reason, String details, CommonActivity ca) {
        try {
            final Response[] response = new Response[1];

            Form form = new Form();
            form.param("USER_ID", ct.ifEmpty(userId));
            form.param("OBJECT_ID", objectId);
            form.param("OBJECT_NAME", objectName);
            form.param("REASON", reason);
            form.param("DETAILS", details);
            form.param("STATUS", ReportStatus.PENDING.getValue().toString());
            form.param("TOKEN", ca.getToken());

            Client client = ClientBuilder.newClient(new ClientConfig());
            WebTarget webTarget = client.target("https://www.chat-backend.example/api/");

            response[0] = webTarget.path("CommonService").path("report").request().post(Entity.entity(form, "application/x-www-form-urlencoded"), Response.class);

            if (response[0] != null && response[0].getHeaderString("RES") != null) {
                return response[0].getHeaderString("RES");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Version getAppVersion(CommonActivity ca) {
        try {
            final String[] response = new String[1];
            Client client = ClientBuilder.newClient(new ClientConfig());
            response[0] = client.target("https://www.chat-backend.example/api/")
                    .path("CommonService")
                    .path("version")
                    .queryParam("TOKEN", ca.getToken())
                    .request("application/json")
                    .get(String.class);

            Version v = null;
            // An empty or null body skips parsing, and a Jackson failure is caught inside, so in
            // both cases v stays null and the method returns null.
            if (response[0] != null && response[0].length() > 0) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
                    v = mapper.readValue(response[0], Version.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
