// Stand-in for map.ir: reverse geocoding (nearest place) and search, from the small place table in places.json.
package hamro.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Answers only from the bundled place table: reverse returns the nearest row however far off, with
 * district fixed and postal code and plaque empty, and search is a plain substring match where
 * empty text returns every row, unlike map.ir's live data.
 */
final class MapIr {
    private final ObjectMapper m;
    private final JsonNode places;

    MapIr(ObjectMapper m) throws Exception {
        this.m = m;
        places = m.readTree(MapIr.class.getResourceAsStream("/places.json"));
    }

    private ObjectNode geom(JsonNode p) {
        ObjectNode g = m.createObjectNode().put("type", "Point");
        g.putArray("coordinates").add(p.get("lng").asDouble()).add(p.get("lat").asDouble());
        return g;
    }

    /** The reverse-geocode answer for the place nearest to lat/lon. */
    ObjectNode reverse(double lat, double lon) {
        JsonNode best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonNode p : places) {
            double dy = p.get("lat").asDouble() - lat, dx = (p.get("lng").asDouble() - lon) * Math.cos(Math.toRadians(lat));
            if (dx * dx + dy * dy < bestD) {
                bestD = dx * dx + dy * dy;
                best = p;
            }
        }
        String city = best.get("city").asText(), name = best.get("name").asText(), addr = best.get("address").asText();
        ObjectNode r = m.createObjectNode();
        r.put("address", "ایران، " + addr).put("postal_address", addr).put("address_compact", addr)
                .put("primary", name).put("name", name).put("poi", name).put("country", "ایران")
                .put("province", "استان " + best.get("province").asText()).put("county", "شهرستان " + city)
                .put("district", "بخش مرکزی").put("rural_district", "").put("city", "شهر " + city).put("village", "")
                .put("region", "").put("neighbourhood", best.get("neighbourhood").asText()).put("last", name)
                .put("plaque", "").put("postal_code", "");
        r.set("geom", geom(best));
        return r;
    }

    /** Search rows whose name, address or city contain the text. */
    ObjectNode search(String text) {
        String t = Text.norm(text == null ? "" : text);
        ObjectNode r = m.createObjectNode();
        ArrayNode v = m.createArrayNode();
        for (JsonNode p : places) {
            if (t.isEmpty() || (p.get("name").asText() + " " + p.get("address").asText() + " " + p.get("city").asText()).contains(t)) {
                ObjectNode o = v.addObject();
                o.put("title", p.get("name").asText()).put("address", p.get("address").asText())
                        .put("type", "poi").put("fclass", p.get("fclass").asText());
                o.set("geom", geom(p));
            }
        }
        r.set("value", v);
        return r;
    }
}
