/*
 * Part of the backend replacement (see Server): the files the app uploads (multipart "file" and
 * "__tokens" to .../isv/terminalFULEngine/spGateWay), served under .../upLoadTMP/FUL/: signatures
 * (SHD_*) under SIGN/, an avatar (UHD_*) as UHD_<md5 of the user>.jpg, the rest under their own name;
 * UHD_NOHEAD.png (data/, a plain placeholder: a grey disc) is the avatar of a user who has uploaded none.
 */
package dongjian;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Uploads {

    private final Server server;
    /** path under upLoadTMP/FUL/ -> content */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Uploads(Server server) throws IOException {
        this.server = server;
        files.put("UHD_NOHEAD.png", Files.readAllBytes(new File(Server.DATA, "UHD_NOHEAD.png").toPath()));
    }

    void upload(HttpExchange ex) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!b.find()) {
            Server.reply(ex, 400, "");
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        Map<String, byte[]> parts = new HashMap<>();
        String fileName = null;
        byte[] data = body.toByteArray();
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] text = new byte[2 + data.length]; // the body with a line break before its first delimiter
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(data, 0, text, 2, data.length);
        for (int at = indexOf(text, delimiter, 0), next; at >= 0 && (next = indexOf(text, delimiter, at + delimiter.length)) > 0; at = next) {
            int headEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            String head = new String(text, at, headEnd - at, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) fileName = file.group(1);
            parts.put(name.group(1), Arrays.copyOfRange(text, headEnd + 4, next));
        }
        JSONObject user = parts.containsKey("__tokens") ? server.tokens.get(new String(parts.get("__tokens"), StandardCharsets.UTF_8)) : null;
        if (user == null || fileName == null || !parts.containsKey("file")) {
            Server.reply(ex, user == null ? 403 : 400, "");
            return;
        }
        String path = fileName.startsWith("SHD_") ? "SIGN/" + fileName
                : fileName.startsWith("UHD_") ? "UHD_" + Server.md5(user.getString("USERNAME")) + ".jpg" : fileName;
        files.put(path, parts.get("file"));
        Server.reply(ex, 200, "OK");
    }

    void download(HttpExchange ex) throws IOException {
        byte[] file = files.get(ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length()));
        if (file == null) {
            Server.reply(ex, 404, "");
            return;
        }
        ex.sendResponseHeaders(200, file.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file);
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) j++;
            if (j == what.length) return i;
        }
        return -1;
    }
}
