// Stand-in for the backend's token check: verifies the HS256 JWT the app builds (key bytes = code + jti).
package hamro.stub;

import com.fasterxml.jackson.databind.JsonNode;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collection;

final class Jwt {
    /** The payload of a well-formed token, read without verifying; null if it is not a JWT. */
    static JsonNode payload(String token) {
        try {
            String[] p = token.split("\\.");
            if (p.length != 3) return null;
            JsonNode h = Backend.JSON.readTree(Base64.getUrlDecoder().decode(p[0]));
            if (!"HS256".equals(h.path("alg").asText())) return null;
            return Backend.JSON.readTree(Base64.getUrlDecoder().decode(p[1]));
        } catch (Exception e) {
            return null;
        }
    }

    /** True if one of the codes (ASCII or Persian/Arabic-Indic digits) signed the token and its times hold. */
    static boolean verify(String token, Collection<String> codes) {
        JsonNode pl = payload(token);
        if (pl == null || codes.isEmpty()) return false;
        String jti = pl.path("jti").asText();
        long now = System.currentTimeMillis() / 1000, iat = pl.path("iat").asLong(), exp = pl.path("exp").asLong(), nbf = pl.path("nbf").asLong(iat);
        if (exp <= iat || exp - iat > 3600) return false;
        // A device whose clock runs live is held to it; a frozen test clock (far from now) only to the token's own window.
        if (Math.abs(now - iat) < 86400 && (exp < now || nbf > now + 300)) return false;
        int dot = token.lastIndexOf('.');
        byte[] sig = Base64.getUrlDecoder().decode(token.substring(dot + 1));
        byte[] signed = token.substring(0, dot).getBytes(StandardCharsets.US_ASCII);
        for (String code : codes)
            for (String form : new String[]{code, Text.digits(code, '\u06F0'), Text.digits(code, '\u0660')}) {
                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec((form + jti).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                    if (MessageDigest.isEqual(mac.doFinal(signed), sig)) return true;
                } catch (Exception ignored) {
                }
            }
        return false;
    }
}
