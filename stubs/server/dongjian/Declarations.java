/*
 * Part of the backend replacement (see Server): quarantine declarations (检疫申报), seeded from
 * data/declarations.json and stored as the app sends them; the area and species dictionaries, read from
 * the files the app ships (src/main/assets/city.json, species.json); the declaration sheet as a PDF.
 */
package dongjian;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Declarations {

    static final File ASSETS = new File("src/main/assets");
    static final String OK = "AIS-000000";

    /** ID -> declaration, in the order they came */
    public final Map<String, JSONObject> byId = new LinkedHashMap<>();
    private final JSONArray city, species;

    Declarations(Server server) throws IOException {
        JSONArray seed = JSON.parseArray(Server.read("declarations.json"));
        for (int i = 0; i < seed.size(); i++) {
            byId.put(seed.getJSONObject(i).getString("ID"), seed.getJSONObject(i));
        }
        city = JSON.parseArray(new String(Files.readAllBytes(new File(ASSETS, "city.json").toPath()), StandardCharsets.UTF_8));
        species = JSON.parseArray(new String(Files.readAllBytes(new File(ASSETS, "species.json").toPath()), StandardCharsets.UTF_8));
        server.acts.put("AIS-2002000100000001", this::areas);
        server.acts.put("AIS-2018000100000001", this::kinds);
        server.acts.put("AIS-2001000100000001", this::declare);
        server.acts.put("AIS-2001000200000001", this::list);
        server.acts.put("AIS-2001000100000003", this::detail);
        server.acts.put("AIS-2001000100000002", this::accept);
        server.acts.put("AIS-2001000300000001", this::statistics);
    }

    private static JSONObject status(String status) {
        JSONObject o = new JSONObject(true);
        o.put("AIS_STATUS", status);
        return o;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** the children of PARENT_ID ("0": the provinces) as SYNC_DATA ["id","name",...] */
    Object areas(JSONObject req, JSONObject user) {
        JSONArray data = new JSONArray();
        for (int i = 0; i < city.size(); i++) {
            if (city.getJSONObject(i).getString("pid").equals(req.getString("PARENT_ID"))) {
                data.add(city.getJSONObject(i).getString("id"));
                data.add(city.getJSONObject(i).getString("name"));
            }
        }
        return status(OK).fluentPut("SYNC_DATA", data);
    }

    /** the categories (KINDID "1") or the kinds of the category named KINDID, of CATEGORYID */
    Object kinds(JSONObject req, JSONObject user) {
        String parent = "1".equals(req.getString("KINDID")) ? "-1" : req.getString("KINDID");
        JSONArray record = new JSONArray();
        for (int i = 0; i < species.size(); i++) {
            JSONObject s = species.getJSONObject(i);
            if (s.getString("fenlei").equals(req.getString("CATEGORYID")) && s.getString("psort").equals(parent)) {
                record.add(new JSONObject(true).fluentPut("sort", s.getString("sort")).fluentPut("haschild", s.getString("haschild"))
                        .fluentPut("code", s.getString("code")).fluentPut("unit", s.getString("unit")));
            }
        }
        return status(OK).fluentPut("RECORD", record);
    }

    Object declare(JSONObject req, JSONObject user) {
        synchronized (byId) {
            String id = String.valueOf(byId.size() + 1);
            JSONObject d = new JSONObject(true);
            d.putAll(req);
            d.keySet().removeIf(k -> k.startsWith("__") || k.equals("SYNC_ACT"));
            d.put("ID", id);
            d.put("CODE", String.format("SB%s%06d", today().replace("-", ""), byId.size() + 1));
            d.put("USERNAME", user.getString("USERNAME"));
            d.put("STATUS", "1");
            byId.put(id, d);
        }
        return status(OK);
    }

    /** what the user may see: a 系统管理员 all declarations, anybody else their own */
    private List<JSONObject> visible(JSONObject user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : byId.values()) {
            if (admin(user) || d.getString("USERNAME").equals(user.getString("USERNAME"))) list.add(0, d);
        }
        return list;
    }

    private static boolean admin(JSONObject user) {
        return "系统管理员".equals(user.getString("LEVELSNAME"));
    }

    /** a page (PAGESIZE, PAGENO) of the declarations, newest first */
    Object list(JSONObject req, JSONObject user) {
        List<JSONObject> list = visible(user);
        int size = req.getIntValue("PAGESIZE"), from = (req.getIntValue("PAGENO") - 1) * size;
        JSONArray record = new JSONArray();
        for (JSONObject d : list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))) {
            JSONObject row = new JSONObject(true);
            for (String key : new String[] {"ID", "CONSIGNEE", "TELEPHONE", "SORT", "NUM", "UNIT", "LEAVELOCAL", "ARRIVALLOCAL",
                    "AREATYPE", "INSPDATETIME", "STATUS"}) {
                row.put(key, d.getString(key));
            }
            record.add(row);
        }
        return status(OK).fluentPut("TOTAL", String.valueOf(list.size())).fluentPut("RECORD", record);
    }

    /** one declaration, with the field names of the detail screen */
    Object detail(JSONObject req, JSONObject user) {
        JSONObject d = byId.get(req.getString("QUARID"));
        if (d == null || !visible(user).contains(d)) return status("AIS-910001");
        JSONObject data = new JSONObject(true);
        String[][] names = {{"code", "CODE"}, {"ctype", "CTYPE"}, {"consignee", "CONSIGNEE"}, {"telephone", "TELEPHONE"},
                {"sort", "SORT"}, {"sign", "SIGN"}, {"num", "NUM"}, {"unit", "UNIT"}, {"purpose", "PURPOSE"},
                {"leaveLocal", "LEAVELOCAL"}, {"source", "SOURCE"}, {"leavelTime", "LEAVELTIME"}, {"arrivalLocal", "ARRIVALLOCAL"},
                {"inspUserSign", "INSPUSERSIGN"}, {"inspDateTime", "INSPDATETIME"}, {"areaType", "AREATYPE"}, {"status", "STATUS"},
                {"quarDate", "QUARDATE"}, {"tquarLocal", "TQUARLOCAL"}, {"operator", "OPERATOR"}, {"declDate", "DECLDATE"}};
        for (String[] n : names) {
            data.put(n[0], d.getString(n[1]));
        }
        return status(OK).fluentPut("QUARDECL_DATA", data);
    }

    /** a 系统管理员 accepts (STATUS "2") or refuses ("3") an unaccepted declaration */
    Object accept(JSONObject req, JSONObject user) {
        JSONObject d = byId.get(req.getString("QUARID"));
        if (d == null || !admin(user) || !"1".equals(d.getString("STATUS"))) return status("AIS-910001");
        for (String key : new String[] {"STATUS", "QUARDATE", "TQUARLOCAL", "REASON", "QUARPHONE", "OPERATOR"}) {
            d.put(key, req.getString(key));
        }
        d.put("DECLDATE", today());
        return status(OK);
    }

    /** per kind (SORT): how many declarations (TOTAL) and how many animals (ANUMTOTAL), within the filters */
    Object statistics(JSONObject req, JSONObject user) {
        Map<String, int[]> bySort = new LinkedHashMap<>();
        for (JSONObject d : visible(user)) {
            String date = d.getString("INSPDATETIME");
            if (!req.getString("SDATE").isEmpty() && date.compareTo(req.getString("SDATE")) < 0
                    || !req.getString("EDATE").isEmpty() && date.compareTo(req.getString("EDATE")) > 0
                    || !d.getString("LEAVELOCAL").contains(req.getString("SDOT"))
                    || !d.getString("ARRIVALLOCAL").contains(req.getString("EDOT"))
                    || !req.getString("KSORT").isEmpty() && !req.getString("KSORT").equals(d.getString("SORT"))
                    || !req.getString("KPURPOSE").isEmpty() && !("," + req.getString("KPURPOSE") + ",").contains("," + d.getString("PURPOSE") + ",")) {
                continue;
            }
            int[] count = bySort.computeIfAbsent(d.getString("SORT"), k -> new int[2]);
            count[0]++;
            count[1] += Integer.parseInt(d.getString("NUM"));
        }
        JSONArray record = new JSONArray();
        for (Map.Entry<String, int[]> e : bySort.entrySet()) {
            record.add(new JSONObject(true).fluentPut("SORT", e.getKey()).fluentPut("TOTAL", String.valueOf(e.getValue()[0]))
                    .fluentPut("ANUMTOTAL", String.valueOf(e.getValue()[1])));
        }
        return status(OK).fluentPut("RECORD", record);
    }

    /** GET .../inspPDFDownLoad/printDecl.html?id=QUARID: the declaration sheet */
    void pdf(HttpExchange ex) throws IOException {
        JSONObject d = byId.get(Server.form(ex.getRequestURI().getRawQuery()).get("id"));
        if (d == null) {
            Server.reply(ex, 404, "");
        } else {
            Certs.sendPdf(ex, "动物检疫申报单", d);
        }
    }
}
