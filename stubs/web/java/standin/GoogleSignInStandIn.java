package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for Google's sign-in service (accounts.google.com, www.googleapis.com and oauth2.googleapis.com, which
 * the hosts file puts on one address), a plain stand-in that approves at once: the device-code endpoint
 * (/o/oauth2/device/code) hands out a device code and a user code to show, the token endpoints (/oauth2/v4/token,
 * /token) answer the first poll for a device code with tokens for the one user it is given at its start (an unsigned
 * ID token naming their id and name) and refresh a refresh token it issued; any other code or token is refused
 * (invalid_grant). It remembers the access tokens it issued, which {@link #isAccessToken} tells.
 */
public final class GoogleSignInStandIn extends StandInServer {
    public static final String HOST = "accounts.google.com";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder BASE64 = Base64.getUrlEncoder().withoutPadding();

    private final String userId;
    private final String userName;
    private final Map<String, String> deviceCodes = new ConcurrentHashMap<>();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    public GoogleSignInStandIn(final String userId, final String userName) throws IOException {
        super(HOST, 443);
        this.userId = userId;
        this.userName = userName;
    }

    /** Whether this stand-in issued the access token. */
    public boolean isAccessToken(final String token) {
        return accessTokens.contains(token);
    }

    private static String token(final String prefix, final int bytes) {
        final byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return prefix + BASE64.encodeToString(random);
    }

    @Override
    protected void serve(final HttpExchange exchange, final URI uri) throws IOException {
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final Map<String, String> form = query(URI.create("?" + body));
        if (!exchange.getRequestMethod().equals("POST") || form.getOrDefault("client_id", "").isEmpty()) {
            error(exchange, 401, "invalid_client");
        } else if (uri.getPath().equals("/o/oauth2/device/code")) {
            final String deviceCode = token("AH-", 24);
            final StringBuilder userCode = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                userCode.append(i == 4 ? '-' : (char) ('A' + RANDOM.nextInt(26)));
            }
            deviceCodes.put(deviceCode, form.get("scope"));
            send(exchange, "application/json", JSON.createObjectNode().put("device_code", deviceCode)
                    .put("user_code", userCode.toString()).put("verification_url", "https://www.google.com/device")
                    .put("expires_in", 1800).put("interval", 1).toString());
        } else if (!uri.getPath().equals("/oauth2/v4/token") && !uri.getPath().equals("/token")) {
            error(exchange, 404, "not_found");
        } else if (form.containsKey("code") && deviceCodes.containsKey(form.get("code"))) {
            final String scope = deviceCodes.remove(form.get("code"));
            final String refreshToken = token("1//", 32);
            refreshTokens.add(refreshToken);
            final long now = System.currentTimeMillis() / 1000;
            final ObjectNode claims = JSON.createObjectNode().put("iss", "https://" + HOST).put("aud", form.get("client_id"))
                    .put("sub", userId).put("name", userName).put("iat", now).put("exp", now + 3600);
            final String idToken = BASE64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + BASE64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
            send(exchange, "application/json", accessToken().put("refresh_token", refreshToken).put("scope", scope)
                    .put("id_token", idToken).toString());
        } else if ("refresh_token".equals(form.get("grant_type")) && refreshTokens.contains(form.get("refresh_token"))) {
            send(exchange, "application/json", accessToken().toString());
        } else {
            error(exchange, 400, "invalid_grant");
        }
    }

    private ObjectNode accessToken() {
        final String accessToken = token("ya29.", 32);
        accessTokens.add(accessToken);
        return JSON.createObjectNode().put("access_token", accessToken).put("token_type", "Bearer").put("expires_in", 3599);
    }

    private static void error(final HttpExchange exchange, final int code, final String error) throws IOException {
        send(exchange, code, "application/json", JSON.createObjectNode().put("error", error).toString()
                .getBytes(StandardCharsets.UTF_8));
    }
}
