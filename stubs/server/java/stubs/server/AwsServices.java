/*
 * Backend stand-in (stubs/server), not Amazon's services: the two that the app's streaming proxy calls
 * where its setting R.string.aws_url points. Cognito identity (JSON 1.1, POST with X-Amz-Target) is a
 * plain sign-in service that checks nothing: GetId issues an identity id in the pool's region and
 * GetCredentialsForIdentity hands out temporary credentials for an hour. S3 answers an object GET,
 * whole or a byte Range, from the media files: the bucket a folder under stubs/server/data/media, the
 * key a file in it; a missing object is S3's 404 NoSuchKey.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

final class AwsServices {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final Path media;

    AwsServices(Path media) {
        this.media = media.toAbsolutePath().normalize();
    }

    void handle(HttpExchange exchange) throws IOException {
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        if (target != null) {
            JsonObject in = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
            JsonObject out = new JsonObject();
            int status = 200;
            // Any pool id is accepted and each call issues a new identity, whereas Cognito refuses
            // a pool it does not know.
            if (target.endsWith(".GetId")) {
                String pool = in.get("IdentityPoolId").getAsString();
                out.addProperty("IdentityId", pool.substring(0, pool.indexOf(':') + 1) + UUID.randomUUID());
            } else if (target.endsWith(".GetCredentialsForIdentity")) {
                JsonObject credentials = new JsonObject();
                credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").toUpperCase());
                credentials.addProperty("SecretKey", UUID.randomUUID().toString());
                credentials.addProperty("SessionToken", UUID.randomUUID().toString());
                credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
                out.add("IdentityId", in.get("IdentityId"));
                out.add("Credentials", credentials);
            } else {
                status = 400;
                out.addProperty("__type", "UnknownOperationException");
            }
            send(exchange, status, "application/x-amz-json-1.1", out.toString().getBytes(UTF_8));
            return;
        }
        Path file = media.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(media) || !Files.isRegularFile(file)) {
            send(exchange, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message></Error>").getBytes(UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String type = Catalogue.type(file.getFileName().toString());
        // Only start-end ranges match here. A suffix range such as bytes=-500, which S3 answers
        // with the last 500 bytes, gets the whole object with 200.
        Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        if (!range.matches()) {
            send(exchange, 200, type, bytes);
            return;
        }
        long last = bytes.length - 1;
        long start = Long.parseLong(range.group(1));
        long end = range.group(2).isEmpty() ? last : Math.min(last, Long.parseLong(range.group(2)));
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidRange</Code></Error>".getBytes(UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        send(exchange, 206, type, Arrays.copyOfRange(bytes, (int) start, (int) end + 1));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
