/*
 * Part of the backend replacement (see Server): the quarantine certificates it stores, seeded from
 * data/certs.json and issued by the app's forms, and the PDF of each, written with PDFBox from the
 * certificate's own fields.
 */
package dongjian;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

public class Certs {

    /** a font with the Chinese characters (Debian's fonts-wqy-microhei) */
    static final File FONT = new File("/usr/share/fonts/truetype/wqy/wqy-microhei.ttc");

    /** CERTNO -> certificate */
    public final Map<String, JSONObject> byNo = new ConcurrentHashMap<>();

    private final Server server;

    Certs(Server server) throws IOException {
        this.server = server;
        server.acts.put("AIS-2011000100000001", this::statistics);
        JSONArray seed = JSON.parseArray(Server.read("certs.json"));
        for (int i = 0; i < seed.size(); i++) {
            byNo.put(seed.getJSONObject(i).getString("CERTNO"), seed.getJSONObject(i));
        }
    }

    /**
     * POST .../isv/certSyncEngine/spGateWay (syncTransferData, __tokens): stores the certificate unless
     * another user holds its number; answers [{SYNC_NO, SYNC_STATUS, SYNC_EXCEPTION}]
     */
    void sync(HttpExchange ex) throws IOException {
        Map<String, String> f = Server.form(Server.body(ex));
        JSONObject user = server.tokens.get(String.valueOf(f.get("__tokens")));
        if (user == null) {
            Server.reply(ex, 403, "");
            return;
        }
        JSONObject cert = JSON.parseArray(f.get("syncTransferData")).getJSONObject(0);
        cert.keySet().removeIf(k -> k.startsWith("__") || k.equals("SYNC_ACT"));
        JSONObject old = byNo.get(cert.getString("CERTNO"));
        JSONObject answer = new JSONObject(true);
        answer.put("SYNC_NO", cert.getString("SYNC_NO"));
        if (cert.getString("CONSIGNEE") == null || cert.getString("CONSIGNEE").trim().isEmpty()) {
            answer.put("SYNC_STATUS", "100002");
            answer.put("SYNC_EXCEPTION", "货主不能为空");
        } else if (old != null && !old.getString("USERNAME").equals(user.getString("USERNAME"))) {
            answer.put("SYNC_STATUS", "100002");
            answer.put("SYNC_EXCEPTION", "证号已被使用");
        } else {
            cert.put("USERNAME", user.getString("USERNAME"));
            byNo.put(cert.getString("CERTNO"), cert);
            answer.put("SYNC_STATUS", "100001");
            answer.put("SYNC_EXCEPTION", "");
        }
        JSONArray reply = new JSONArray();
        reply.add(answer);
        Server.reply(ex, 200, reply.toJSONString());
    }

    /** GET .../isv/bill/info?code=: a certificate's card; ISV-NO 001 found, 002 none, 003 a malformed code */
    void info(HttpExchange ex) throws IOException {
        String code = String.valueOf(Server.form(ex.getRequestURI().getRawQuery()).get("code"));
        JSONObject cert = byNo.get(code);
        JSONObject card = new JSONObject(true);
        card.put("ISV-NO", !code.matches("(DA|DB|CA|CB)\\d{10}") ? "003" : cert == null ? "002" : "001");
        card.put("code", code);
        if (cert != null) {
            String[][] fields = {{"owner", "CONSIGNEE"}, {"ownerTel", "TELEPHONE"}, {"sort", "SPECIES"}, {"productName", "PRODUCTNAME"},
                    {"start_dot", "START_DOT"}, {"end_dot", "END_DOT"}, {"purpose", "PURPOSE"}, {"carrier", "CARER"},
                    {"carTel", "CARER_TEL"}, {"factory", "PROD_ADDR"}, {"destination", "DESTINATION"}, {"validDate", "EFFECTDATE"},
                    {"veterinarySign", "VET_SIGN"}, {"signDate", "SIGNDATE"}, {"haQuarSeal", "SGOVERNSIGN"}};
            for (String[] f : fields) {
                card.put(f[0], String.valueOf(cert.getOrDefault(f[1], "")).replaceAll("sheng_|shi_|xian_|yzc_", ""));
            }
            card.put("num", cert.getOrDefault("NUM_UNIT", "") + "" + cert.getOrDefault("QUAR_UNIT", ""));
        }
        Server.reply(ex, 200, card.toJSONString());
    }

    /**
     * the certificates of one type (NTYPE0 动物A…产品B) signed within SDATE..EDATE, matching the kind, purposes and
     * places asked for, counted per kind and per day, month or year (NTYPE1): RECORD[0] the captions, then per kind
     * its periods, name and total
     */
    Object statistics(JSONObject req, JSONObject user) {
        int type = Arrays.asList("动物A", "动物B", "产品A", "产品B").indexOf(req.getString("NTYPE0"));
        String prefix = new String[] {"DA", "DB", "CA", "CB"}[Math.max(0, type)];
        int period = "年统计".equals(req.getString("NTYPE1")) ? 4 : "月统计".equals(req.getString("NTYPE1")) ? 7 : 10;
        Map<String, Map<String, Integer>> kinds = new TreeMap<>();
        for (JSONObject c : byNo.values()) {
            String date = String.valueOf(c.getOrDefault("SIGNDATE", ""));
            String kind = c.getString(prefix.startsWith("D") ? "SPECIES" : "PRODUCTNAME");
            String end = String.valueOf(c.getOrDefault(prefix.startsWith("D") ? "END_DOT" : "DESTINATION", ""));
            if (!c.getString("CERTNO").startsWith(prefix) || date.length() < 10 || kind == null
                    || date.substring(0, 10).compareTo(req.getString("SDATE")) < 0 || date.substring(0, 10).compareTo(req.getString("EDATE")) > 0
                    || !req.getString("KSORT").isEmpty() && !req.getString("KSORT").equals(kind)
                    || !req.getString("KPURPOSE").isEmpty() && !("," + req.getString("KPURPOSE") + ",").contains("," + c.getString("PURPOSE") + ",")
                    || !String.valueOf(c.getOrDefault("START_DOT", c.getOrDefault("PROD_ADDR", ""))).contains(req.getString("SDOT"))
                    || !end.contains(req.getString("EDOT"))) {
                continue;
            }
            kinds.computeIfAbsent(kind, k -> new TreeMap<>()).merge(date.substring(0, period), 1, Integer::sum);
        }
        JSONArray record = new JSONArray();
        record.add(new JSONObject(true).fluentPut("caption", req.getString("NTYPE0") + "证明统计")
                .fluentPut("subCaption", req.getString("SDATE") + " 至 " + req.getString("EDATE")));
        for (Map.Entry<String, Map<String, Integer>> k : kinds.entrySet()) {
            JSONObject group = new JSONObject(true);
            int total = 0;
            for (Map.Entry<String, Integer> p : k.getValue().entrySet()) {
                group.put(p.getKey(), String.valueOf(p.getValue()));
                total += p.getValue();
            }
            record.add(group.fluentPut("name", k.getKey()).fluentPut("total", String.valueOf(total)));
        }
        return new JSONObject(true).fluentPut("AIS_STATUS", "AIS-000000").fluentPut("RECORD", record);
    }

    /** GET .../printshow{dwa|dwb|cpa|cpb}Pdf.html?...&id=CERTNO: the certificate's PDF */
    void pdf(HttpExchange ex) throws IOException {
        JSONObject cert = byNo.get(Server.form(ex.getRequestURI().getRawQuery()).get("id"));
        if (cert == null) {
            Server.reply(ex, 404, "");
            return;
        }
        sendPdf(ex, "动物检疫合格证明", cert);
    }

    /** a one-page PDF: the title, then every field of the record */
    static void sendPdf(HttpExchange ex, String title, JSONObject record) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            PDFont font = PDType0Font.load(doc, new TrueTypeCollection(FONT).getFontByName("WenQuanYiMicroHei"), true);
            try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                text.beginText();
                text.setFont(font, 20);
                text.newLineAtOffset(60, 780);
                text.showText(title);
                text.setFont(font, 12);
                text.setLeading(Math.min(22, 740f / record.size()));
                for (Map.Entry<String, Object> field : record.entrySet()) {
                    if (field.getKey().equals("SIGN_AUTHCODE")) continue;
                    text.newLine();
                    text.showText(field.getKey() + "：" + field.getValue());
                }
                text.endText();
            }
            doc.save(pdf);
        }
        ex.getResponseHeaders().set("Content-Type", "application/pdf");
        ex.sendResponseHeaders(200, pdf.size());
        try (OutputStream out = ex.getResponseBody()) {
            pdf.writeTo(out);
        }
    }
}
