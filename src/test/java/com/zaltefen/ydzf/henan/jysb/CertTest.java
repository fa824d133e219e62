/*
 * Robolectric tests for issuing certificates. They cover the menu that opens the four forms and
 * their lists, submitting each form through its WebView JavaScript bridge, the server's answers,
 * the area and species pickers, and the lists of certificates kept in the local App.db_dj store.
 * Forms are driven the way their pages drive them, by calling the bridge object. Results are
 * checked in the started preview intent, in the local store and in the records of the Env test
 * server.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.zaltefen.ydzf.henan.jysb.function.Act_CPA_List;
import com.zaltefen.ydzf.henan.jysb.function.Act_CPB_List;
import com.zaltefen.ydzf.henan.jysb.function.Act_Chuzheng;
import com.zaltefen.ydzf.henan.jysb.function.Act_DWA_List;
import com.zaltefen.ydzf.henan.jysb.function.Act_DWB_List;
import com.zaltefen.ydzf.henan.jysb.function.Act_Insp_Portal;
import com.zaltefen.ydzf.henan.jysb.function.BaseFormActivity;
import com.zaltefen.ydzf.henan.jysb.function.CPA;
import com.zaltefen.ydzf.henan.jysb.function.CPB;
import com.zaltefen.ydzf.henan.jysb.function.DWA;
import com.zaltefen.ydzf.henan.jysb.function.DWB;
import com.zaltefen.ydzf.henan.jysb.model.BaseEntity;
import com.zaltefen.ydzf.henan.jysb.model.CpaEntity;
import com.zaltefen.ydzf.henan.jysb.model.CpbEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwaEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwbEntity;
import com.zaltefen.ydzf.henan.jysb.picker.PickerArea;
import com.zaltefen.ydzf.henan.jysb.picker.PickerDw;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issuing certificates: the menu, the four forms, the area and species pickers, the lists. */
@RunWith(RobolectricTestRunner.class)
public class CertTest {

    @Before
    public void setUp() throws Exception {
        Env.startServer();
        Env.login("zhangsan", "123456");
    }

    @Test
    public void menuOpensEachFormAndList() {
        Act_Chuzheng menu = Robolectric.buildActivity(Act_Chuzheng.class).setup().get();
        Class<?>[] opened = { DWA.class, Act_DWA_List.class, DWB.class, Act_DWB_List.class, CPA.class, Act_CPA_List.class, CPB.class,
                Act_CPB_List.class };
        int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8 };
        for (int i = 0; i < buttons.length; i++) {
            // The first four buttons are on view switcher page 0. Pressing radio1 before the fifth
            // button switches to page 1, which holds the last four.
            if (i == 4) menu.findViewById(R.id.radio1).performClick();
            assertEquals(i < 4 ? 0 : 1, ((ViewSwitcher) menu.findViewById(R.id.viewSwitcher1)).getDisplayedChild());
            menu.findViewById(buttons[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** a form, filled and submitted through its bridge as its page does */
    private <F extends BaseFormActivity> F submit(Class<F> form, String bridge, String certNo, String consignee) {
        F f = Robolectric.buildActivity(form).setup().get();
        // The object registered under the bridge name is a BaseFormActivity, so submitForm is
        // called on it directly.
        Object page = shadowOf((WebView) f.findViewById(R.id.webView1)).getJavascriptInterface(bridge);
        ((BaseFormActivity) page).submitForm(data(certNo, consignee));
        return f;
    }

    private static String data(String certNo, String consignee) {
        // The form's fields as a JSON array of name/value pairs; the count is fixed at 3, and the
        // start, end and destination are left empty.
        return "[{\"name\":\"CERTNO\",\"value\":\"" + certNo + "\"},{\"name\":\"CONSIGNEE\",\"value\":\""
                + consignee + "\"},{\"name\":\"NUM_UNIT\",\"value\":\"3\"},{\"name\":\"START_DOT\",\"value\":\"\"},"
                + "{\"name\":\"END_DOT\",\"value\":\"\"},{\"name\":\"DESTINATION\",\"value\":\"\"}]";
    }

    /** a call of the page as its bridge makes it: on a thread of its own, without a looper; what it threw */
    private static Throwable fromPage(Runnable call) throws InterruptedException {
        Throwable[] thrown = new Throwable[1];
        // Running the call on a plain thread with no Looper matches how WebView calls bridge
        // methods. Code that needs a Looper or touches views there throws, and the exception is
        // caught.
        Thread t = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                thrown[0] = e;
            }
        });
        t.start();
        // join waits for the call to finish, so thrown holds its exception or stays null.
        t.join();
        return thrown[0];
    }

    @Test
    public void callsOfThePageShowTheirDialogsOnTheScreen() throws Exception {
        // A copy of a server certificate is stored locally so that the list can find it.
        App.db_dj.saveOrUpdate(JSON.parseObject(Env.server.certs.byNo.get("DA4101000001").toJSONString(), DwaEntity.class));
        Act_DWA_List list = Robolectric.buildActivity(Act_DWA_List.class).setup().get();
        // Clicking an unprinted item from the page's thread must not throw. The dialog appears
        // only after the main looper runs the posted work.
        assertEquals(null, fromPage(() -> list.itemClick("DA4101000001")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("此检疫证还未打印", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        CPB form = Robolectric.buildActivity(CPB.class).setup().get();
        ShadowToast.reset();
        // Submitting from the page's thread must also succeed, opening the preview without any
        // toast.
        assertEquals(null, fromPage(() -> form.submitForm(data("4101000778", "刘洋"))));
        Env.waitFor("the preview", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(PrintPreviewActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unusableAnswerOfTheServerIsReported() {
        for (Class<? extends BaseFormActivity> form : java.util.Arrays.asList(DWB.class, CPA.class, CPB.class)) {
            // These forms are themselves Handler.Callback, so the test hands them a reply as a
            // message with what 0.
            Handler.Callback f = (Handler.Callback) Robolectric.buildActivity(form).setup().get();
            // An empty array and an array holding only null both count as no usable answer.
            for (String answer : new String[] { "[]", "[null]" }) {
                ShadowToast.reset();
                f.handleMessage(Message.obtain(null, 0, answer));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(form + answer, "服务暂不可用", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void eachFormSavesSendsAndOpensThePreview() throws Exception {
        // Each row holds the form class, bridge name, certificate number prefix, local entity
        // class, and the certificate type code the server must record.
        Object[][] forms = { { DWA.class, "dwa", "DA", DwaEntity.class, "1001" }, { DWB.class, "dwb", "DB", DwbEntity.class, "1002" },
                { CPA.class, "cpa", "CA", CpaEntity.class, "2001" }, { CPB.class, "cpb", "CB", CpbEntity.class, "2002" } };
        for (Object[] form : forms) {
            @SuppressWarnings("unchecked")
            BaseFormActivity f = submit((Class<BaseFormActivity>) form[0], (String) form[1], "4101000777", "刘洋");
            // The forms prefix the entered number, so 4101000777 on DWA becomes DA4101000777.
            String certNo = form[2] + "4101000777";
            Env.waitFor("the preview of " + certNo, () -> shadowOf(f).peekNextStartedActivity() != null);
            Intent preview = shadowOf(f).getNextStartedActivity();
            assertEquals(PrintPreviewActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals(BaseActivity.FROM_FORM, preview.getIntExtra("from", 0));
            assertEquals(certNo, JSON.parseObject(preview.getStringExtra("jsonObj")).getString("CERTNO"));
            // The template name is built from the upper-cased bridge name, so dwa gives
            // _AIS_S_SD_DWA_TD; the id is left empty.
            assertTrue(preview.getStringExtra("pdfUrl").endsWith("Pdf.html?templateName=_AIS_S_SD_" + form[1].toString().toUpperCase()
                    + "_TD&certNum=1&id="));
            // The certificate is saved locally under its prefixed number, and the server keeps it
            // under the same number with the logged-in user.
            BaseEntity saved = (BaseEntity) App.db_dj.findById((Class<?>) form[3], certNo);
            assertEquals("刘洋", JSON.parseObject(JSON.toJSONString(saved)).getString("CONSIGNEE"));
            assertEquals("zhangsan", Env.server.certs.byNo.get(certNo).getString("USERNAME"));
            assertEquals(form[4], Env.server.certs.byNo.get(certNo).getString("SYNC_CERT_TYPE"));
        }
    }

    @Test
    public void refusedCertificateShowsTheServersReason() throws Exception {
        DWA f = submit(DWA.class, "dwa", "4101000001", "刘洋");
        // The number is already taken on the server, so the toast carries the server's reason. No
        // preview opens, and the server record keeps its original user.
        Env.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("出证失败：证号已被使用", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(f).peekNextStartedActivity());
        assertEquals("admin", Env.server.certs.byNo.get("DA4101000001").getString("USERNAME"));
    }

    private static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Selects an item whose JSON text contains the quoted name; if several match, the last
            // one wins. Idling lets the selection listener fill the next spinner.
            if (JSON.toJSONString(spinner.getItemAtPosition(i)).contains("\"" + name + "\"")) spinner.setSelection(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void areaPickerGivesProvinceCityAndCountyToTheForm() {
        DWA form = Robolectric.buildActivity(DWA.class).setup().get();
        // getArea starts the picker for a result; the 1 passed here comes back as the first
        // argument of setArea.
        form.getArea(1);
        Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
        PickerArea picker = Robolectric.buildActivity(PickerArea.class, ask).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner sheng = (Spinner) picker.findViewById(R.id.spinner1), shi = (Spinner) picker.findViewById(R.id.spinner2);
        // Three provinces are offered, and choosing one loads four cities.
        assertEquals(3, sheng.getCount());
        select(sheng, "山东省");
        assertEquals(4, shi.getCount());
        select(shi, "济南市");
        picker.findViewById(R.id.button1).performClick();
        // Confirming without a county is refused with a toast.
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        select((Spinner) picker.findViewById(R.id.spinner3), "历城区");
        picker.findViewById(R.id.button1).performClick();
        // The result is a JSON array ordered province, city, county.
        JSONArray area = JSON.parseArray(shadowOf(picker).getResultIntent().getStringExtra("areaData"));
        assertEquals("济南市", area.getJSONObject(1).getString("name"));
        assertEquals("历城区", area.getJSONObject(2).getString("name"));

        shadowOf(form).receiveResult(ask, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String call = shadowOf((WebView) form.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(call, call.startsWith("javascript:setArea(1,'[{") && call.contains("历城区"));
    }

    @Test
    public void areaPickerKeepsTheProvinceTheFormPresets() {
        // A province id passed in by the form preselects that province and locks the spinner.
        Intent it = new Intent().putExtra("shengId", "2c9081851baf7c52011bafce9a810071");
        PickerArea picker = Robolectric.buildActivity(PickerArea.class, it).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner sheng = (Spinner) picker.findViewById(R.id.spinner1);
        assertTrue(JSON.toJSONString(sheng.getSelectedItem()).contains("山东省"));
        assertFalse(sheng.isEnabled());
    }

    @Test
    public void speciesPickerGivesCategoryAndKindToTheForm() {
        CPA form = Robolectric.buildActivity(CPA.class).setup().get();
        form.getKind();
        Intent ask = shadowOf(form).getNextStartedActivityForResult().intent;
        // The form asks for kinds of category 3.
        assertEquals("3", ask.getStringExtra("fenlei"));
        PickerDw picker = Robolectric.buildActivity(PickerDw.class, ask).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner kind = (Spinner) picker.findViewById(R.id.spinner2);
        select((Spinner) picker.findViewById(R.id.spinner1), "肉类");
        assertEquals(4, kind.getCount());
        picker.findViewById(R.id.button1).performClick();
        assertEquals("请选择动物种类", ShadowToast.getTextOfLatestToast());
        select(kind, "牛肉");
        picker.findViewById(R.id.button1).performClick();
        JSONArray dw = JSON.parseArray(shadowOf(picker).getResultIntent().getStringExtra("dwData"));
        // Element 1 of the result is the chosen kind, which carries its unit.
        assertEquals("千克", dw.getJSONObject(1).getString("unit"));

        shadowOf(form).receiveResult(ask, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        String call = shadowOf((WebView) form.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The chosen kind reaches the page through a setKind JavaScript call.
        assertTrue(call, call.startsWith("javascript:setKind('[{") && call.contains("牛肉"));
    }

    @Test
    public void listsShowIssuedCertificatesAndOfferPrintingTheUnprinted() throws Exception {
        // Two copies of one server certificate are stored, the second renumbered and marked
        // printed, plus one DWB certificate.
        DwaEntity open = JSON.parseObject(Env.server.certs.byNo.get("DA4101000001").toJSONString(), DwaEntity.class);
        DwaEntity printed = JSON.parseObject(Env.server.certs.byNo.get("DA4101000001").toJSONString(), DwaEntity.class);
        printed.CERTNO = "DA4101000002";
        printed.PRINTSTATUS = "1";
        App.db_dj.saveOrUpdate(open);
        App.db_dj.saveOrUpdate(printed);
        App.db_dj.saveOrUpdate(JSON.parseObject(Env.server.certs.byNo.get("DB4101000001").toJSONString(), DwbEntity.class));

        Act_DWA_List list = Robolectric.buildActivity(Act_DWA_List.class).setup().get();
        JSONArray shown = JSON.parseArray(list.getData());
        // Only the two DWA certificates appear in the DWA list.
        assertEquals(2, shown.size());
        list.itemClick("DA4101000002");
        // A printed item only reports that it is printed; an unprinted one offers printing in a
        // dialog.
        assertEquals("已打印", ShadowToast.getTextOfLatestToast());
        list.itemClick("DA4101000001");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此检疫证还未打印", shadowOf(offer).getMessage().toString());
        // Accepting the offer opens the preview marked as coming from a list, using the DWA print
        // page.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(BaseActivity.FROM_LIST, preview.getIntExtra("from", 0));
        assertTrue(preview.getStringExtra("pdfUrl").contains("printshowdwaPdf"));

        Act_Insp_Portal records = Robolectric.buildActivity(Act_Insp_Portal.class).setup().get();
        // The portal lists the stored DWB certificate, and the CPB list is empty because none was
        // stored.
        assertEquals("DB4101000001", JSON.parseArray(records.getData()).getJSONObject(0).getString("CERTNO"));
        assertEquals(0, JSON.parseArray(Robolectric.buildActivity(Act_CPB_List.class).setup().get().getData()).size());
    }
}
