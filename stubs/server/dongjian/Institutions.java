/*
 * Part of the backend replacement (see Server): institutions and personnel (机构人员) — official vets,
 * assistant inspectors and the supervision institutions, seeded from data/personnel.json and
 * data/institutions.json; training and publicity (培训宣传), seeded from data/trainings.json.
 */
package dongjian;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Institutions {

    static final String OK = "AIS-000000";

    /** ID -> person; TYPE "1" official vet, "0" assistant inspector */
    public final Map<String, JSONObject> personnel = new LinkedHashMap<>();
    /** ID -> institution; INVSTYPE "0" 动物卫生监督所, "1" 动物检疫站 */
    public final Map<String, JSONObject> institutions = new LinkedHashMap<>();
    /** ID -> training or publicity item (KIND 培训 / 宣传), oldest first */
    public final Map<String, JSONObject> trainings = new LinkedHashMap<>();
    private final Map<String, String> areaNames;

    public Institutions(Server server) throws IOException {
        load("personnel.json", personnel);
        load("institutions.json", institutions);
        load("trainings.json", trainings);
        areaNames = Inspections.areaNames();
        Inspections.register(server, "AIS-2008000100000001", (req, user) -> people("1", req));
        Inspections.register(server, "AIS-2008000200000001", (req, user) -> people("0", req));
        Inspections.register(server, "AIS-2008000100000002", (req, user) -> person("1", "VETERINARY_DATA", req));
        Inspections.register(server, "AIS-2008000200000002", (req, user) -> person("0", "ASSISUSER_DATA", req));
        Inspections.register(server, "AIS-2013000100000001", this::institutions);
        Inspections.register(server, "AIS-2013000100000002", this::institution);
        Inspections.register(server, "AIS-2013000100000003", this::statistics);
        Inspections.register(server, "AIS-2004000100000001", (req, user) -> trainings("培训", req));
        Inspections.register(server, "AIS-2004000200000001", (req, user) -> trainings("宣传", req));
        Inspections.register(server, "AIS-2004000100000002", (req, user) -> training("培训", req));
        Inspections.register(server, "AIS-2004000200000002", (req, user) -> training("宣传", req));
    }

    private static void load(String file, Map<String, JSONObject> into) throws IOException {
        for (Object o : JSON.parseArray(Server.read(file))) {
            into.put(((JSONObject) o).getString("ID"), (JSONObject) o);
        }
    }

    private static JSONObject status(String status) {
        JSONObject o = new JSONObject(true);
        o.put("AIS_STATUS", status);
        return o;
    }

    /** a page of [{ID, NAME}] under the key, with TOTAL */
    private static JSONObject names(List<JSONObject> list, JSONObject req, String key) {
        JSONArray record = new JSONArray();
        for (JSONObject o : Inspections.page(list, req)) {
            record.add(new JSONObject(true).fluentPut("ID", o.getString("ID")).fluentPut("NAME", o.getString("NAME")));
        }
        return status(OK).fluentPut("TOTAL", String.valueOf(list.size())).fluentPut(key, record);
    }

    /**
     * the people of the act's TYPE (and VET_TYPE, when given) within AREAID whose name contains KEYWORD: SEARCHLEVEL "0"
     * (本级) those of AREAID itself, otherwise (下级) those of the areas below it
     */
    Object people(String type, JSONObject req) {
        String vetType = Inspections.field(req, "VET_TYPE"), keyword = Inspections.field(req, "KEYWORD");
        int depth = Inspections.chain(Inspections.field(req, "AREAID").split(",")).size();
        boolean below = !Inspections.field(req, "SEARCHLEVEL").equals("0");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : personnel.values()) {
            if (p.getString("TYPE").equals(type) && (vetType.isEmpty() || vetType.equals(type)) && Inspections.inArea(p, req)
                    && (Inspections.chain(p.getString("AREA1"), p.getString("AREA2"), p.getString("AREA3")).size() > depth) == below
                    && p.getString("NAME").contains(keyword)) {
                list.add(p);
            }
        }
        return names(list, req, "RECORD");
    }

    Object person(String type, String key, JSONObject req) {
        JSONObject p = personnel.get(Inspections.field(req, "ID"));
        if (p == null || !p.getString("TYPE").equals(type)) return status("AIS-910001");
        JSONObject data = new JSONObject(true);
        for (String f : new String[] {"name", "sex", "birthday", "tel", "title", "unit", "education", "major"}) {
            data.put(f, p.getString(f.toUpperCase()));
        }
        data.put("address", Inspections.address(p, areaNames));
        data.put("inDate", p.getString("INDATE"));
        data.put("userLevel", p.getString("USERLEVEL"));
        return status(OK).fluentPut(key, data);
    }

    /** the institutions within AREAID whose name contains KNAME (missing = all) */
    private List<JSONObject> matching(JSONObject req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : institutions.values()) {
            if (Inspections.inArea(o, req) && o.getString("NAME").contains(Inspections.field(req, "KNAME"))) list.add(o);
        }
        return list;
    }

    Object institutions(JSONObject req, JSONObject user) {
        return names(matching(req), req, "RECORD_LIST");
    }

    Object institution(JSONObject req, JSONObject user) {
        JSONObject o = institutions.get(Inspections.field(req, "ID"));
        if (o == null) return status("AIS-910001");
        JSONObject data = new JSONObject(true);
        String[][] names = {{"name", "NAME"}, {"tel", "TEL"}, {"dispAddress", "DISPADDRESS"}, {"gpsCoordinateX", "GPSX"},
                {"gpsCoordinateY", "GPSY"}, {"remark", "REMARK"}, {"inDate", "INDATE"}, {"work", "WORK"}};
        for (String[] n : names) {
            data.put(n[0], o.getString(n[1]));
        }
        return status(OK).fluentPut("RECORD_DATA", data);
    }

    /** per INVSTYPE: how many of the matching institutions */
    Object statistics(JSONObject req, JSONObject user) {
        Map<String, Integer> byType = new TreeMap<>();
        for (JSONObject o : matching(req)) {
            byType.merge(o.getString("INVSTYPE"), 1, Integer::sum);
        }
        JSONArray record = new JSONArray();
        for (Map.Entry<String, Integer> e : byType.entrySet()) {
            record.add(new JSONObject(true).fluentPut("INVSTYPE", e.getKey()).fluentPut("TOTAL", String.valueOf(e.getValue())));
        }
        return status(OK).fluentPut("RECORD", record);
    }

    /** a page of the items of the kind, newest first */
    Object trainings(String kind, JSONObject req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : trainings.values()) {
            if (t.getString("KIND").equals(kind)) list.add(0, t);
        }
        JSONArray record = new JSONArray();
        for (JSONObject t : Inspections.page(list, req)) {
            record.add(new JSONObject(true).fluentPut("ID", t.getString("ID")).fluentPut("SUBJECT", t.getString("SUBJECT")));
        }
        return status(OK).fluentPut("RECORD", record);
    }

    Object training(String kind, JSONObject req) {
        JSONObject t = trainings.get(Inspections.field(req, "TRAINID"));
        if (t == null || !t.getString("KIND").equals(kind)) return status("AIS-910001");
        JSONObject data = new JSONObject(true);
        String[][] names = {{"subject", "SUBJECT"}, {"company", "COMPANY"}, {"trainObj", "TRAINOBJ"}, {"location", "LOCATION"},
                {"content", "CONTENT"}};
        for (String[] n : names) {
            data.put(n[0], t.getString(n[1]));
        }
        return status(OK).fluentPut("TRAIN_DATA", data);
    }
}
