/*
 * Stands in for the app's backend server (the "dongjian" gateways), which cannot be had here: a small
 * server on the JDK's com.sun.net.httpserver that answers the requests the app makes, with the app's own
 * field names, from the data it stores. It is seeded from the files in stubs/server/data.
 * Start: java ... dongjian.Server [port]; the port defaults to the one of the app's settings file.
 */
package dongjian;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Server {

    /** one operation of the syncTransferData gateway: element 0 of the request, the user -> the reply */
    public interface SyncAct {
        Object answer(JSONObject req, JSONObject user) throws Exception;
    }

    public static final File DATA = new File(System.getProperty("server.data", "stubs/server/data"));

    private final HttpServer http;
    private final String root;
    final JSONArray users;
    /** the newest version of the app, its apk in data/ */
    public final JSONObject version;
    /** token -> user */
    final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    public final Certs certs;
    public final Uploads uploads = new Uploads(this);
    public final Declarations declarations;
    public final Inspections inspections;
    /** SYNC_ACT -> operation; filled by the parts of the server */
    final Map<String, SyncAct> acts = new HashMap<>();

    public Server(String serverUri) throws IOException {
        URI uri = URI.create(serverUri);
        root = uri.getPath();
        users = JSON.parseArray(read("users.json"));
        version = JSON.parseObject(read("version.json"));
        certs = new Certs(this);
        declarations = new Declarations(this);
        inspections = new Inspections(this);
        new Institutions(this);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext(root + "/isv/terminalWebEngine/spGateWay", this::web);
        http.createContext(root + "/isv/appAuthEngine/spGateWay", this::login);
        http.createContext(root + "/isv/terminalSyncEngine/spGateWay", this::sync);
        http.createContext(root + "/isv/terminalTFSEngine/spGateWay", this::sync);
        http.createContext(root + "/upLoadTMP/apk/", this::apk);
        http.createContext(root + "/isv/appSyncEngine/spGateWay/Warning/WarningContent", this::warning);
        http.createContext(root + "/developers/certPDFDownLoad/", certs::pdf);
        http.createContext(root + "/isv/certSyncEngine/spGateWay", certs::sync);
        http.createContext(root + "/isv/bill/info", certs::info);
        http.createContext(root + "/developers/inspPDFDownLoad/", declarations::pdf);
        http.createContext(root + "/isv/terminalFULEngine/spGateWay", uploads::upload);
        http.createContext(root + "/upLoadTMP/FUL/", uploads::download);
        http.start();
    }

    /** the server address of the app's settings file */
    public static String configuredUri() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(new File("src/main/assets/config.properties").toPath())) {
            p.load(in);
        }
        return p.getProperty("server_uri");
    }

    public static void main(String[] args) throws IOException {
        new Server(configuredUri());
        System.out.println("server replacement on " + configuredUri());
    }

    public void stop() {
        http.stop(0);
    }

    /** the version check and the help page: view_code */
    private void web(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if ("version".equals(q.get("view_code"))) {
            JSONObject v = (JSONObject) version.clone();
            v.put("apk_url", "http://" + ex.getRequestHeaders().getFirst("Host") + root + "/upLoadTMP/apk/" + v.getString("apk_name"));
            reply(ex, 200, v.toJSONString());
        } else if ("help".equals(q.get("view_code"))) {
            reply(ex, 200, read("help.html"), "text/html; charset=UTF-8");
        } else {
            reply(ex, 404, "");
        }
    }

    /** login: username and the MD5 of the password, checked against the users */
    private void login(HttpExchange ex) throws IOException {
        Map<String, String> f = form(body(ex));
        JSONObject o = new JSONObject(true);
        JSONObject user = user(f.get("username"));
        if (user == null || !md5(user.getString("PASSWORD")).equals(f.get("password"))) {
            o.put("result", 1);
            o.put("msg", "用户名或密码错误");
        } else {
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            JSONObject paras = new JSONObject(true);
            paras.putAll(user);
            paras.remove("PASSWORD");
            paras.put("buttons", new JSONArray());
            paras.put("pluginButtons", JSON.parseArray(read("plugins.json")));
            o.put("result", 0);
            o.put("msg", "登录成功");
            o.put("tokens", token);
            o.put("paras", paras);
        }
        reply(ex, 200, o.toJSONString());
    }

    /** the syncTransferData gateway: dispatches on element 0's SYNC_ACT */
    private void sync(HttpExchange ex) throws IOException {
        Map<String, String> f = form(body(ex));
        JSONObject req = JSON.parseArray(f.get("syncTransferData")).getJSONObject(0);
        String token = f.containsKey("__tokens") ? f.get("__tokens") : req.getString("__TOKEN");
        SyncAct act = acts.get(req.getString("SYNC_ACT"));
        JSONObject user = token == null ? null : tokens.get(token);
        if (user == null) {
            reply(ex, 403, "");
            return;
        }
        if (act == null) {
            JSONObject unknown = new JSONObject(true);
            unknown.put("SYNC_STATUS", "100002");
            unknown.put("SYNC_EXCEPTION", "未知的交易：" + req.getString("SYNC_ACT"));
            reply(ex, 200, unknown.toJSONString());
            return;
        }
        try {
            reply(ex, 200, JSON.toJSONString(act.answer(req, user)));
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e));
        }
    }

    /** the warning for the token's user: the declarations waiting for them to accept, "" when there are none */
    private void warning(HttpExchange ex) throws IOException {
        JSONObject user = tokens.get(String.valueOf(form(ex.getRequestURI().getRawQuery()).get("tokens")));
        if (user == null) {
            reply(ex, 403, "");
            return;
        }
        int waiting = 0;
        for (JSONObject d : declarations.byId.values()) {
            if ("系统管理员".equals(user.getString("LEVELSNAME")) && "1".equals(d.getString("STATUS"))) waiting++;
        }
        reply(ex, 200, new JSONObject().fluentPut("WARNING", waiting == 0 ? "" : "有" + waiting + "条检疫申报待受理，请及时处理").toJSONString());
    }

    private void apk(HttpExchange ex) throws IOException {
        File f = new File(DATA, new File(ex.getRequestURI().getPath()).getName());
        if (!f.isFile()) {
            reply(ex, 404, "");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    JSONObject user(String name) {
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getString("USERNAME").equals(name)) return users.getJSONObject(i);
        }
        return null;
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        reply(ex, code, text, "text/plain; charset=UTF-8");
    }

    static void reply(HttpExchange ex, int code, String text, String type) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
