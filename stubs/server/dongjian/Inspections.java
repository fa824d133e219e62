/*
 * Part of the backend replacement (see Server): supervision inspections (监督检查), seeded from
 * data/inspections.json and stored as the app sends them, their list, detail and statistics; the place
 * archives (监督档案) of the eight place types, seeded from data/places.json.
 */
package dongjian;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inspections {

    static final String OK = "AIS-000000";
    /** the list SYNC_ACT of each place type's archive; its detail is the same code ending in "2" */
    static final String[][] PLACE_TYPES = {{"AIS-2013000300000001", "动物饲养场、养殖小区"}, {"AIS-2013000200000001", "动物屠宰加工场所"},
            {"AIS-2013000700000001", "专营动物交易市场"}, {"AIS-2013000800000001", "兼营动物、动物产品交易市场"},
            {"AIS-2013001000000001", "动物产品贮藏场所"}, {"AIS-2013000400000001", "动物诊疗机构"},
            {"AIS-2013000500000001", "动物隔离场"}, {"AIS-2013000600000001", "无害化处理场所"}};
    /** detail field -> stored field of an inspection */
    private static final String[][] DETAIL = {{"placeType", "PLACETYPE"}, {"name", "NAME"}, {"legalName", "LEGALNAME"},
            {"legalTel", "LEGALTEL"}, {"dispAddress", "DISPADDRESS"}, {"certificateNo", "CERTIFICATENO"}, {"selectArea", "SELECTAREA"},
            {"office", "OFFICE"}, {"equipment", "EQUIPMENT"}, {"recorde", "RECORDE"}, {"activity", "ACTIVITY"}, {"others", "OTHERS"},
            {"existPro", "EXISTPRO"}, {"dealAdvice", "DEALADVICE"}, {"checkerA", "CHECKERA"}, {"checkerB", "CHECKERB"},
            {"legalSign", "LEGALSIGN"}, {"checkInfo", "CHECKINFO"}};
    private static final String[] STORED = {"PLACETYPE", "CHECKTIME", "NAME", "PLACEID", "LEGALNAME", "LEGALTEL", "ADDRESS", "DISPADDRESS",
            "AREA1", "AREA2", "AREA3", "CERTIFICATENO", "CHECKINFO", "SELECTAREA", "OFFICE", "EQUIPMENT", "RECORDE", "ACTIVITY", "OTHERS",
            "EXISTPRO", "DEALADVICE", "CHECKERA", "CHECKERB", "LEGALSIGN", "MODIFYDATE"};

    /** ID -> inspection, in the order they came */
    public final Map<String, JSONObject> byId = new LinkedHashMap<>();
    /** ID -> place archive */
    public final Map<String, JSONObject> places = new LinkedHashMap<>();
    private final Map<String, String> areaNames;

    public Inspections(Server server) throws IOException {
        for (Object o : JSON.parseArray(Server.read("inspections.json"))) {
            byId.put(((JSONObject) o).getString("ID"), (JSONObject) o);
        }
        for (Object o : JSON.parseArray(Server.read("places.json"))) {
            places.put(((JSONObject) o).getString("ID"), (JSONObject) o);
        }
        areaNames = areaNames();
        register(server, "AIS-2009000100000001", this::store);
        register(server, "AIS-2009000200000001", this::list);
        register(server, "AIS-2009000200000002", this::detail);
        register(server, "AIS-2009000300000001", this::statistics);
        for (String[] t : PLACE_TYPES) {
            register(server, t[0], (req, user) -> places(t[1], req));
            register(server, t[0].substring(0, t[0].length() - 1) + "2", (req, user) -> place(t[1], req));
        }
    }

    /** adds an operation to the server, refusing a SYNC_ACT that another part already answers */
    static void register(Server server, String act, Server.SyncAct f) {
        if (server.acts.putIfAbsent(act, f) != null) throw new IllegalStateException("SYNC_ACT registered twice: " + act);
    }

    private static JSONObject status(String status) {
        JSONObject o = new JSONObject(true);
        o.put("AIS_STATUS", status);
        return o;
    }

    /** a request field, "" when missing */
    static String field(JSONObject req, String key) {
        String v = req.getString(key);
        return v == null ? "" : v.trim();
    }

    /** area id -> name, from the app's dictionary */
    static Map<String, String> areaNames() throws IOException {
        Map<String, String> m = new HashMap<>();
        JSONArray city = JSON.parseArray(new String(Files.readAllBytes(new File(Declarations.ASSETS, "city.json").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < city.size(); i++) {
            m.put(city.getJSONObject(i).getString("id"), city.getJSONObject(i).getString("name"));
        }
        return m;
    }

    /** the chosen ids of a chain: without "" and "1" (not chosen) */
    static List<String> chain(String... ids) {
        List<String> l = new ArrayList<>();
        for (String id : ids) {
            if (id != null && !id.trim().isEmpty() && !"1".equals(id.trim())) l.add(id.trim());
        }
        return l;
    }

    /** whether the record's chain AREA1,AREA2,AREA3 starts with the request's AREAID ("" = everywhere) */
    static boolean inArea(JSONObject rec, JSONObject req) {
        List<String> want = chain(field(req, "AREAID").split(","));
        List<String> own = chain(rec.getString("AREA1"), rec.getString("AREA2"), rec.getString("AREA3"));
        return want.size() <= own.size() && own.subList(0, want.size()).equals(want);
    }

    /** "sheng_山东省,shi_<city>[,xian_<county>]" of the record's AREA1..3, as the app writes addresses */
    static String address(JSONObject rec, Map<String, String> names) {
        String[] prefix = {"sheng_", "shi_", "xian_"};
        List<String> own = chain(rec.getString("AREA1"), rec.getString("AREA2"), rec.getString("AREA3"));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < own.size(); i++) {
            sb.append(i == 0 ? "" : ",").append(prefix[i]).append(names.getOrDefault(own.get(i), ""));
        }
        return sb.toString();
    }

    /** page PAGENO (from 1) of PAGESIZE records */
    static <T> List<T> page(List<T> list, JSONObject req) {
        int size = req.getIntValue("PAGESIZE") > 0 ? req.getIntValue("PAGESIZE") : 20;
        int from = (Math.max(req.getIntValue("PAGENO"), 1) - 1) * size;
        return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
    }

    /** "yyyy-MM-dd H:M" -> "yyyy-MM-dd HH:mm:00" */
    static String inDate(String checkTime) {
        String[] dt = checkTime.trim().split("\\s+");
        String[] d = dt[0].split("-"), t = dt.length > 1 ? dt[1].split(":") : new String[] {"0", "0"};
        return String.format("%s-%02d-%02d %02d:%02d:00", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2]),
                Integer.parseInt(t[0]), Integer.parseInt(t.length > 1 ? t[1] : "0"));
    }

    Object store(JSONObject req, JSONObject user) {
        String inDate;
        try {
            inDate = inDate(field(req, "CHECKTIME"));
        } catch (RuntimeException e) {
            return status("AIS-910001");
        }
        synchronized (byId) {
            JSONObject d = new JSONObject(true);
            d.put("ID", String.valueOf(byId.size() + 1));
            d.put("USERNAME", user.getString("USERNAME"));
            for (String key : STORED) {
                d.put(key, field(req, key));
            }
            d.put("FORMDATE", field(req, "INDATE"));
            d.put("INDATE", inDate);
            byId.put(d.getString("ID"), d);
        }
        return status(OK);
    }

    /** the inspections within AREAID and the dates SDATE..EDATE (either may be ""), newest first */
    private List<JSONObject> matching(JSONObject req) {
        String from = field(req, "SDATE"), to = field(req, "EDATE");
        List<JSONObject> list = new ArrayList<>();
        synchronized (byId) {
            for (JSONObject d : byId.values()) {
                String day = d.getString("INDATE").substring(0, 10);
                if (inArea(d, req) && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) list.add(0, d);
            }
        }
        list.sort((a, b) -> b.getString("INDATE").compareTo(a.getString("INDATE")));
        return list;
    }

    /** SEARCHLEVEL 1: KEYWORD is part of the NAME; 2: one unit's history, KEYWORD is its NAME */
    Object list(JSONObject req, JSONObject user) {
        String keyword = field(req, "KEYWORD");
        boolean exact = req.getIntValue("SEARCHLEVEL") == 2;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : matching(req)) {
            if (exact ? d.getString("NAME").equals(keyword) : d.getString("NAME").contains(keyword)) list.add(d);
        }
        JSONArray record = new JSONArray();
        for (JSONObject d : page(list, req)) {
            record.add(new JSONObject(true).fluentPut("ID", d.getString("ID")).fluentPut("NAME", d.getString("NAME"))
                    .fluentPut("INDATE", d.getString("INDATE")));
        }
        return status(OK).fluentPut("TOTAL", String.valueOf(list.size())).fluentPut("RECORD", record);
    }

    Object detail(JSONObject req, JSONObject user) {
        JSONObject d = byId.get(field(req, "ID"));
        if (d == null) return status("AIS-910001");
        JSONObject data = new JSONObject(true);
        for (String[] n : DETAIL) {
            data.put(n[0], d.getString(n[1]));
        }
        return status(OK).fluentPut("CHECKRECORD_DATA", data);
    }

    /** per unit NAME (containing KNAME): how many inspections, within AREAID and SDATE..EDATE */
    Object statistics(JSONObject req, JSONObject user) {
        Map<String, Integer> byName = new LinkedHashMap<>();
        for (JSONObject d : matching(req)) {
            if (d.getString("NAME").contains(field(req, "KNAME"))) byName.merge(d.getString("NAME"), 1, Integer::sum);
        }
        JSONArray record = new JSONArray();
        for (Map.Entry<String, Integer> e : byName.entrySet()) {
            record.add(new JSONObject(true).fluentPut("NAME", e.getKey()).fluentPut("TOTAL", String.valueOf(e.getValue())));
        }
        return status(OK).fluentPut("RECORD", record);
    }

    /** the archived places of one type within AREAID whose name contains SEARCH_KEY */
    Object places(String type, JSONObject req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : places.values()) {
            if (p.getString("TYPE").equals(type) && inArea(p, req) && p.getString("NAME").contains(field(req, "SEARCH_KEY"))) list.add(p);
        }
        JSONArray record = new JSONArray();
        for (JSONObject p : page(list, req)) {
            record.add(new JSONObject(true).fluentPut("ID", p.getString("ID")).fluentPut("NAME", p.getString("NAME")));
        }
        return status(OK).fluentPut("TOTAL", String.valueOf(list.size())).fluentPut("RECORD_LIST", record);
    }

    /** one archived place of the type, with the field names the inspection form fills itself from */
    Object place(String type, JSONObject req) {
        JSONObject p = places.get(field(req, "ID"));
        if (p == null || !p.getString("TYPE").equals(type)) return status("AIS-910001");
        String area = address(p, areaNames);
        JSONObject data = new JSONObject(true);
        data.put("farmName", p.getString("NAME"));
        data.put("dispAddress", area.replaceAll("(^|,)[a-z]+_", "") + p.getString("PLACE"));
        data.put("legalName", p.getString("LEGALNAME"));
        data.put("legalTel", p.getString("LEGALTEL"));
        data.put("area1", p.getString("AREA1"));
        data.put("area2", p.getString("AREA2"));
        data.put("area3", p.getString("AREA3"));
        data.put("address", area + ",address_" + p.getString("PLACE"));
        return status(OK).fluentPut("RECORD_DATA", data);
    }
}
