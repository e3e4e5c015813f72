/*
 * Backend stand-in (stubs/server), not the app's real backend: one HTTP request of the app with its
 * parameters, read from the query string, an x-www-form-urlencoded body (POST) or the string and
 * file parts of a multipart/form-data body (PUT and uploads).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Request {
    /**
     * Captures the boundary value, with or without quotes, up to a quote or semicolon:
     * "multipart/form-data; boundary=\"xyz\"" gives xyz.
     */
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    final String method;
    /** The path segments after the /api/ prefix. */
    final List<String> path = new ArrayList<>();
    /**
     * Query, form and string multipart values all land here; a body value replaces a query value
     * of the same name, since the body is read second.
     */
    final Map<String, String> params = new HashMap<>();
    final Map<String, StubServer.Blob> files = new HashMap<>();

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getPath();
        // Empty segments are dropped, so "/api/users/5/" and "/api//users/5" both give [users, 5].
        if (rawPath.startsWith(StubServer.PREFIX)) rawPath = rawPath.substring(StubServer.PREFIX.length());
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) path.add(segment);
        }
        form(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        // String.valueOf turns a missing header into "null", which matches neither type, so the
        // body is then left unparsed.
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = BOUNDARY.matcher(type);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, ISO_8859_1));
        } else if (type.startsWith("multipart/form-data") && boundary.find()) {
            multipart(new String(body, ISO_8859_1), "--" + boundary.group(1));
        }
    }

    String at(int index) {
        // Out of range gives an empty string, not an exception.
        return index >= 0 && index < path.size() ? path.get(index) : "";
    }

    String param(String name) {
        return params.get(name);
    }

    long number(String name, long fallback) {
        String value = params.get(name);
        // A missing or empty value gives the fallback; any other non-numeric value throws
        // NumberFormatException.
        return value == null || value.isEmpty() ? fallback : Long.parseLong(value.trim());
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            // A bare name with no '=' is stored with an empty value.
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** The body is held as ISO-8859-1 text so that every byte of a file part stays as it came. */
    private void multipart(String body, String delimiter) {
        // The preamble and the closing "--" tail have no blank line after a header block, so the
        // split skips them at the next check.
        for (String part : body.split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            // Drops the CRLF that precedes the next delimiter, so file bytes end where they were
            // sent.
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            // The leading start, semicolon or space keeps "filename=" from matching as the field
            // name.
            String name = header(head, "(?:^|[;\\s])name=\"([^\"]*)\"");
            if (name == null) continue;
            if (header(head, "filename=\"([^\"]*)\"") == null) {
                // Turns the ISO-8859-1 text back into its raw bytes and reads them as UTF-8, so
                // non-ASCII field values survive.
                params.put(name, new String(content.getBytes(ISO_8859_1), UTF_8));
            } else {
                String type = header(head, "(?i)content-type:\\s*([^;\\r\\n]+)");
                files.put(name, new StubServer.Blob(type == null ? "application/octet-stream" : type.trim(),
                        content.getBytes(ISO_8859_1)));
            }
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
