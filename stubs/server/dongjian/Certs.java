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
import java.util.Map;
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
                text.setLeading(22);
                for (Map.Entry<String, Object> field : record.entrySet()) {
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
