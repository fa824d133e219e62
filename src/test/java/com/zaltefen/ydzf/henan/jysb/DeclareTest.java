/*
 * Drives the quarantine-declaration screens under Robolectric against the test server started in
 * setUp. The form fragment is submitted again and again, with one required field filled each time.
 * The list fragment is paged, reloaded and refreshed. The detail activity is accepted by an
 * administrator or prints its sheet, and the statistics tab counts stored declarations. Fragments
 * and their handlers are reached through ReflectionHelpers by field name. Each wait on a server
 * answer goes through Env.waitFor with a label and a condition. Tests that add or change stored
 * declarations remove or restore them afterwards, so the shared server store stays as the other
 * tests expect.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.function.ActivityJYSB;
import com.zaltefen.ydzf.henan.jysb.function.Act_SbDetail;
import com.zaltefen.ydzf.henan.jysb.function.FragmentJYSB;
import com.zaltefen.ydzf.henan.jysb.function.FragmentSBList;
import com.zaltefen.ydzf.henan.jysb.function.FragmentSBTJ;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.widget.CustomListView;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Quarantine declarations: the form, the list, the detail with accept/refuse and the sheet, the statistics. */
@RunWith(RobolectricTestRunner.class)
public class DeclareTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test. Each test then logs in itself, because some of them switch
        // accounts partway through.
        Env.startServer();
    }

    private static View view(Object fragment, int id) {
        // The id is looked up in the fragment's own view, so this only works once the activity has
        // been set up and the fragment has a view. The cast lets callers pass the form, list or
        // statistics fragment as Object.
        return ((android.support.v4.app.Fragment) fragment).getView().findViewById(id);
    }

    private static void text(Object fragment, int id, String text) {
        ((EditText) view(fragment, id)).setText(text);
    }

    /** chooses the item once the server's answer has filled the spinner */
    private static void choose(Object fragment, int id, String item) throws Exception {
        Spinner spinner = (Spinner) view(fragment, id);
        // Spinners are filled from server answers, so the item may not be there yet. Waiting until
        // its position is found keeps setSelection from getting -1 or a stale index.
        Env.waitFor(item, () -> position(spinner, item) >= 0);
        spinner.setSelection(position(spinner, item));
        // Running the main looper delivers the selection callback before the caller goes on. Later
        // spinners in the form, such as the county after the city, are filled in response to
        // earlier choices.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches by equals on the adapter item, so only items that are this exact String are
            // found. It returns -1 when the item is absent, which choose's wait treats as not
            // ready yet.
            if (item.equals(spinner.getItemAtPosition(i))) return i;
        }
        return -1;
    }

    private static String submit(Object form) {
        view(form, R.id.btn_sb).performClick();
        // Returns the latest toast, which is the form's validation or result message. A click that
        // shows no new toast returns the old text, so each step of the test expects a different
        // message.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void declarationIsCheckedFieldByFieldAndSent() throws Exception {
        Env.login("zhangsan", "123456");
        ActivityJYSB screen = Robolectric.buildActivity(ActivityJYSB.class).setup().get();
        // Takes the form instance the activity actually shows from its jysb field.
        FragmentJYSB form = ReflectionHelpers.getField(screen, "jysb");
        // With nothing filled, the first required-field check fails. Each later step fills exactly
        // the field just reported and expects the next message, so the order of the assertions
        // follows the form's validation order.
        assertEquals("申报人不能为空", submit(form));
        text(form, R.id.et_hz, "李明");
        assertEquals("电话不能为空", submit(form));
        text(form, R.id.et_telephone, "13800000009");
        Spinner category = (Spinner) view(form, R.id.sp_category);
        int[] switches = {R.id.rb_dwcp, R.id.rb_tzsb, R.id.rb_cdsb};
        for (int i = 0; i < switches.length; i++) {
            // Each of the three radio buttons reloads the category spinner. The first two kinds
            // start with 肉类 and the third with 家畜. Waiting for that first item makes sure this
            // switch's answer has arrived before the next click.
            view(form, switches[i]).performClick();
            String first = i < 2 ? "肉类" : "家畜";
            Env.waitFor(first, () -> position(category, first) >= 0);
        }
        // The pause and the idle let any late answer from an earlier switch land, so the count
        // checks the list left by the last switch.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, category.getCount());
        choose(form, R.id.sp_category, "家畜");
        choose(form, R.id.sp_ksort, "羊");
        // Choosing the kind fills the unit field by itself; the test never types it.
        assertEquals("只", ((EditText) view(form, R.id.et_unit)).getText().toString());
        assertEquals("数量不能为空", submit(form));
        text(form, R.id.et_num, "30");
        assertEquals("启运市不能为空", submit(form));
        choose(form, R.id.sp_qy_shi, "济南市");
        choose(form, R.id.sp_qy_xian, "章丘区");
        assertEquals("到达省不能为空", submit(form));
        choose(form, R.id.sp_dd_sheng, "河南省");
        choose(form, R.id.sp_dd_shi, "开封市");
        choose(form, R.id.sp_dd_xian, "尉氏县");
        assertEquals("具体启运地不能为空", submit(form));
        text(form, R.id.et_qy_place, "明水街道养殖场");
        text(form, R.id.et_dd_place, "尉氏县交易市场");
        text(form, R.id.et_source, "自繁自养");
        text(form, R.id.et_user, "张三");
        ((Spinner) view(form, R.id.sp_dw_source)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("许可证号不能为空", submit(form));
        text(form, R.id.xuke_no, "鲁捕字0001");
        assertEquals("身份证号不能为空", submit(form));
        text(form, R.id.et_cardno, "370102199001011234");

        // The new declaration is expected under id size+1. For example, if two declarations are
        // stored, the submission is looked up as "3" below.
        int before = Env.server.declarations.byId.size();
        submit(form);
        // The request runs in the background, so the test waits for the success toast instead of
        // checking right after the click.
        Env.waitFor("the answer", () -> "申报成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the form starts its own activity again.
        assertEquals(ActivityJYSB.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Removing the entry reads what was sent and also leaves the store as it was for the other
        // tests.
        JSONObject sent = Env.server.declarations.byId.remove(String.valueOf(before + 1));
        assertEquals("zhangsan", sent.getString("USERNAME"));
        assertEquals("羊", sent.getString("SORT"));
        assertEquals("家畜|羊", sent.getString("KINDSUMMARY"));
        // No start province was picked in the test, yet 山东省 leads the value. Two empty slots sit
        // between the county and the place.
        assertEquals("山东省,济南市,章丘区,,,明水街道养殖场", sent.getString("LEAVELOCAL"));
        // The destination is sent as region codes, not names.
        assertEquals("410000,410200,410223", sent.getString("ENDINGPOINT"));
        assertEquals("鲁捕字0001", sent.getString("WILDCATCHNO"));
        // With source position 2, only the catch licence is filled; the other licence number is
        // sent as an empty string.
        assertEquals("", sent.getString("WILDANIMALNO"));
    }

    private static ListView list(FragmentSBList fragment) {
        return (ListView) view(fragment, R.id.lv_sb);
    }

    @SuppressWarnings("unchecked")
    private static String row(FragmentSBList fragment, int i, String key) {
        // Reads the data list lv_rs behind the adapter. Its indexes leave out the two extra rows
        // the list view holds, which is why adapter counts in this test are the row count plus 2.
        return ((java.util.List<Map<String, String>>) ReflectionHelpers.getField(fragment, "lv_rs")).get(i).get(key);
    }

    @Test
    public void listShowsTheUsersDeclarationsPageByPage() throws Exception {
        // Twenty clones of declaration 2 plus the two seeded ones make 22 rows for this account: a
        // full first page of 20 and a second page of 2.
        for (int i = 0; i < 20; i++) {
            JSONObject d = (JSONObject) Env.server.declarations.byId.get("2").clone();
            d.put("ID", "x" + i);
            Env.server.declarations.byId.put("x" + i, d);
        }
        try {
            Env.login("zhangsan", "123456");
            ActivityJYSB screen = Robolectric.buildActivity(ActivityJYSB.class).setup().get();
            FragmentSBList fragment = ReflectionHelpers.getField(screen, "sbList");
            CustomListView lv = (CustomListView) list(fragment);
            Env.waitFor("page 1", () -> lv.getAdapter().getCount() == 20 + 2);
            assertEquals("赵刚", row(fragment, 0, "consignee"));
            assertEquals("山东省青岛市黄岛区黄岛养殖小区养殖小区", row(fragment, 0, "leave"));
            assertEquals("未受理", row(fragment, 0, "status"));

            // Calling the listener directly asks for page 2 without scrolling to the end.
            ReflectionHelpers.<CustomListView.OnLoadMoreListener>getField(lv, "loadMoreListener").onLoadMore();
            Env.waitFor("page 2", () -> lv.getAdapter().getCount() == 22 + 2);
            // Row 21 is the last second-page row and carries the accepted status.
            assertEquals("已受理", row(fragment, 21, "status"));

            // An OK result from a child screen makes the fragment load page 1 again, dropping page
            // 2. The request code and the null data are what the detail screen's result would
            // bring.
            fragment.onActivityResult(99, Activity.RESULT_OK, null);
            Env.waitFor("page 1 again", () -> lv.getAdapter().getCount() == 20 + 2);
            // A second idle and check make sure no late page-2 answer was appended after the
            // reload.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(22, lv.getAdapter().getCount());

            ReflectionHelpers.<CustomListView.OnRefreshListener>getField(lv, "refreshListener").onRefresh();
            Env.waitFor("the refresh", () -> lv.getAdapter().getCount() == 22);
            // Position 1 is the first data row, which holds clone x19. The click opens the detail
            // with that row's id.
            lv.performItemClick(null, 1, 0);
            Intent detail = shadowOf(screen).getNextStartedActivity();
            assertEquals("x19", detail.getStringExtra("QUARID"));
        } finally {
            // Clones are removed even when an assertion fails, so later tests see only the seeded
            // declarations.
            for (int i = 0; i < 20; i++) Env.server.declarations.byId.remove("x" + i);
        }
    }

    private static Act_SbDetail detail(String quarId) throws Exception {
        Act_SbDetail d = Robolectric.buildActivity(Act_SbDetail.class, new Intent().putExtra("QUARID", quarId)).setup().get();
        // Detail rows come from a server answer, so the helper waits until the field list has at
        // least one row.
        Env.waitFor("the detail", () -> ((ListView) d.findViewById(R.id.lv_xq)).getAdapter().getCount() > 0);
        return d;
    }

    @SuppressWarnings("unchecked")
    private static String field(Act_SbDetail d, int i) {
        // Each adapter item is a map whose name key holds the shown value. The index is the
        // field's place in the detail list, for example 2 for consignee and 14 for status.
        return ((Map<String, String>) ((ListView) d.findViewById(R.id.lv_xq)).getAdapter().getItem(i)).get("name");
    }

    @Test
    public void administratorAcceptsAnUnacceptedDeclaration() throws Exception {
        // A copy of declaration 2 is kept so that accepting it can be undone in finally.
        JSONObject seed = (JSONObject) Env.server.declarations.byId.get("2").clone();
        try {
            Env.login("zhangsan", "123456");
            // For an ordinary account, the accept block stays hidden.
            assertEquals(View.GONE, detail("2").findViewById(R.id.ll_slb).getVisibility());

            Env.login("admin", "admin123");
            // The stored level name is set to the administrator's before the detail opens. The
            // accept block is then expected to be visible.
            RuntimeEnvironment.getApplication().getSharedPreferences(Constant.spName, Context.MODE_PRIVATE).edit()
                    .putString("levelname", "系统管理员").commit();
            Act_SbDetail d = detail("2");
            assertEquals("赵刚", field(d, 2));
            assertEquals("山东省青岛市黄岛区黄岛养殖小区养殖小区", field(d, 8));
            assertEquals("未受理", field(d, 14));
            assertEquals(View.VISIBLE, d.findViewById(R.id.ll_slb).getVisibility());
            d.findViewById(R.id.btn_save).performClick();
            // Saving without a quarantine place is refused on the device, before any request is
            // sent.
            assertEquals("检疫地点不能为空", ShadowToast.getTextOfLatestToast());
            ((EditText) d.findViewById(R.id.et_jyplace)).setText("黄岛检疫站");
            ((EditText) d.findViewById(R.id.et_jbrtel)).setText("0532-86000000");
            ((EditText) d.findViewById(R.id.et_jbr)).setText("王建国");
            d.findViewById(R.id.btn_save).performClick();
            // The detail finishes only after the server confirms the accept.
            Env.waitFor("the answer", d::isFinishing);
            assertEquals("受理成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
            // The stored status and place show that the accept reached the server, not just the
            // screen.
            assertEquals("2", Env.server.declarations.byId.get("2").getString("STATUS"));
            assertEquals("黄岛检疫站", Env.server.declarations.byId.get("2").getString("TQUARLOCAL"));
        } finally {
            // Restores the seed whether or not the assertions passed.
            Env.server.declarations.byId.put("2", seed);
        }
    }

    @Test
    public void acceptedDeclarationsSheetIsDownloadedAndPrinted() throws Exception {
        Env.login("zhangsan", "123456");
        // Declaration 1 is already accepted, so its detail shows the print button.
        Act_SbDetail d = detail("1");
        assertEquals("港沟街道养殖场", field(d, 16));
        assertEquals(View.VISIBLE, d.findViewById(R.id.print_btn).getVisibility());
        d.findViewById(R.id.print_btn).performClick();
        // The PDF is built and saved in the background; this toast marks the end.
        Env.waitFor("the sheet", () -> "申报单生成完成".equals(ShadowToast.getTextOfLatestToast()));
        File sheet = new File(Environment.getExternalStorageDirectory(), "nxt/sb_printer/sb.pdf");
        // Only the PDF magic header is checked. ISO-8859-1 maps each byte to one char.
        assertEquals("%PDF", new String(Files.readAllBytes(sheet.toPath()), 0, 4, "ISO-8859-1"));
        // Item 2 of the printer choice dialog opens OtherPrinter with the sheet's path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent print = shadowOf(d).getNextStartedActivity();
        assertEquals(OtherPrinter.class.getName(), print.getComponent().getClassName());
        assertEquals(sheet.getPath(), print.getStringExtra("pdf"));
    }

    @Test
    public void statisticsCountTheStoredDeclarations() throws Exception {
        Env.login("zhangsan", "123456");
        ActivityJYSB screen = Robolectric.buildActivity(ActivityJYSB.class).setup().get();
        // The tab strip is the first child of the tabs view; its third tab is statistics.
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("申报统计", ((TextView) strip.getChildAt(2)).getText().toString());
        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of fragmentList is the statistics fragment, which exists only after its tab is
        // shown.
        FragmentSBTJ stats = (FragmentSBTJ) ReflectionHelpers.<java.util.List<?>>getField(screen, "fragmentList").get(2);
        Spinner category = (Spinner) view(stats, R.id.sp_category);
        assertEquals(3, category.getCount());
        choose(stats, R.id.sp_category, "家畜");
        // Choosing 家畜 fills the kind spinner with four entries.
        assertEquals(4, ((Spinner) view(stats, R.id.sp_ksort)).getCount());
        choose(stats, R.id.sp_ksort, "牛");
        view(stats, R.id.btn_tj).performClick();
        // Counts appear in a popup once the server answers.
        Env.waitFor("the counts", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView counts = (ListView) popup.getContentView().findViewById(R.id.lv);
        // One row for 牛: total 1 and num 5 for the stored declarations.
        assertEquals(1, counts.getAdapter().getCount());
        assertEquals("牛", ((Map<?, ?>) counts.getAdapter().getItem(0)).get("sort"));
        assertEquals("1", ((Map<?, ?>) counts.getAdapter().getItem(0)).get("total"));
        assertEquals("5", ((Map<?, ?>) counts.getAdapter().getItem(0)).get("num"));
        assertEquals("申报统计", ((TextView) popup.getContentView().findViewById(R.id.def_head_tv)).getText().toString());
    }

    private static FragmentSBTJ statistics(ActivityJYSB screen) {
        ((android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentSBTJ) ReflectionHelpers.<java.util.List<?>>getField(screen, "fragmentList").get(2);
    }

    private static void answer(Handler h, int what, String body) {
        // Posts a raw JSON answer straight to a screen's handler, with what as the message code.
        // The looper then runs so the message is handled before the caller goes on.
        h.obtainMessage(what, body).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** late answers: the screen was destroyed, or collected (its handler's reference cleared) */
    @Test
    public void answersThatComeAfterTheScreenWasLeftAreDropped() throws Exception {
        Env.login("zhangsan", "123456");
        Handler h = ReflectionHelpers.getField(detail("1"), "handler");
        // The detail handler reaches its activity through activityRef. Clearing it is what a
        // collected activity looks like, and the test passes only if nothing throws.
        ReflectionHelpers.setField(h, "activityRef", new WeakReference<>(null));
        answer(h, 1, "{}");

        ActivityController<ActivityJYSB> c = Robolectric.buildActivity(ActivityJYSB.class).setup();
        FragmentSBTJ stats = statistics(c.get());
        // The handlers are taken before destroy, because the fields may be cleared or the
        // fragments detached afterwards.
        Handler[] handlers = { ReflectionHelpers.getField(ReflectionHelpers.getField(c.get(), "jysb"), "mHandler"),
                ReflectionHelpers.getField(ReflectionHelpers.getField(c.get(), "sbList"), "mHandler"),
                ReflectionHelpers.getField(stats, "mHandler") };
        // The screens are destroyed but still referenced, so the first answer to each handler must
        // be ignored.
        c.pause().stop().destroy();
        for (Handler left : handlers) {
            answer(left, 1, "{\"AIS_STATUS\":\"AIS-000000\",\"RECORD\":[]}");
            // Then the fragment reference is cleared too, as after collection, and a second answer
            // must also pass without error.
            ReflectionHelpers.setField(left, "fragmentRef", new WeakReference<>(null));
            answer(left, 1, "{\"AIS_STATUS\":\"AIS-000000\",\"RECORD\":[]}");
        }
    }

    @Test
    public void failedOrUnusableAnswersAreShownAndTheUserMayAskAgain() throws Exception {
        Env.login("zhangsan", "123456");
        ActivityJYSB screen = Robolectric.buildActivity(ActivityJYSB.class).setup().get();
        // An error answer in the form the server uses, carrying a sync status and exception.
        String error = "{\"SYNC_STATUS\":\"100002\",\"SYNC_EXCEPTION\":\"未知的交易\"}";
        answer(ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "jysb"), "mHandler"), 1, error);
        assertEquals("申报失败", ShadowToast.getTextOfLatestToast());

        FragmentSBTJ stats = statistics(screen);
        answer(ReflectionHelpers.getField(stats, "mHandler"), 1, error);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        // An expired token makes the next real statistics request fail.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.spName, Context.MODE_PRIVATE).edit()
                .putString("tokens", "expired").commit();
        view(stats, R.id.btn_tj).performClick();
        // The button hides while the request runs.
        assertEquals(View.GONE, view(stats, R.id.btn_tj).getVisibility());
        // After the failure the button comes back and the loading view hides, so the user can ask
        // again.
        Env.waitFor("the button back", () -> view(stats, R.id.btn_tj).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(stats, R.id.ll_tj_loading).getVisibility());
    }
}
