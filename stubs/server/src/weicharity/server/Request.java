/*
 * A request to the stand-in server: the form fields (url-encoded or multipart), the uploaded
 * files, and the userId/token headers that the app sends once logged in.
 */
package weicharity.server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {
    public final Map<String, String> params = new LinkedHashMap<>();
    /** Uploaded files: their file names and bytes, in order. */
    public final List<String> fileNames = new ArrayList<>();
    public final List<byte[]> files = new ArrayList<>();
    public final String userIdHeader, tokenHeader;

    Request(HttpExchange exchange, byte[] body) {
        userIdHeader = exchange.getRequestHeaders().getFirst("userId");
        tokenHeader = exchange.getRequestHeaders().getFirst("token");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9));
        } else {
            parsePairs(new String(body, StandardCharsets.UTF_8));
        }
        // A GET (e.g. the image code picture) carries its fields in the query.
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parsePairs(query);
    }

    private void parsePairs(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(StandInServer.decode(eq < 0 ? pair : pair.substring(0, eq)),
                    eq < 0 ? "" : StandInServer.decode(pair.substring(eq + 1)));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                fileNames.add(fileName);
                files.add(content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) at = head.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    public String get(String name) {
        String value = params.get(name);
        return value == null || value.equals("null") ? null : value;
    }

    public int getInt(String name, int otherwise) {
        String value = get(name);
        try {
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
