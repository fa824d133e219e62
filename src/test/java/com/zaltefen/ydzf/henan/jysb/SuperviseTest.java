/*
 * Exercises ActivityJianDu's three tabs (registration form, inspection list, statistics), the
 * place archive ActivityJianDuDangAn and the unit history ActivityJCTJDetails against the server
 * replacement, after a test login. Screens are driven through their views and answers are awaited
 * with Env.waitFor. Robolectric only records started activities, so the tests build them from the
 * recorded Intents and hand results back with receiveResult. Tests that need more rows add copies
 * to the server's maps and remove them in finally. The last tests reach each screen's private
 * handler by reflection and feed it answers directly, to check failure toasts and that answers for
 * a vanished screen show nothing.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.function.ActivityJCTJDetails;
import com.zaltefen.ydzf.henan.jysb.function.ActivityJiGou;
import com.zaltefen.ydzf.henan.jysb.function.ActivityJianDu;
import com.zaltefen.ydzf.henan.jysb.function.ActivityJianDuDangAn;
import com.zaltefen.ydzf.henan.jysb.function.ActivityPeiXun;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Supervision inspections: registration, list, statistics with a unit's history, place archives. */
@RunWith(RobolectricTestRunner.class)
public class SuperviseTest {

    private ActivityJianDu screen;

    @Before
    public void setUp() throws Exception {
        Env.startServer();
        Env.login("zhangsan", "123456");
        screen = Robolectric.buildActivity(ActivityJianDu.class).setup().get();
    }

    /** the tab's fragment, shown */
    private Fragment tab(int i) {
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(i);
        // Running the looper lets the page change complete. The fragment is taken from the
        // screen's private fragmentList at the index of the page.
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.<List<Fragment>>getField(screen, "fragmentList").get(i);
    }

    private static View view(Fragment f, int id) {
        // getView is null until the fragment has created its view, so the fragment must come from
        // tab() first.
        return f.getView().findViewById(id);
    }

    private static void text(Fragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    private static PopupWindow popup() {
        // Robolectric keeps the latest popup the app showed. Each test that reads it opens a
        // single popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** the archive of the place type, queried */
    private static ActivityJianDuDangAn archive(Intent it, String key) throws Exception {
        // setup() creates the archive with the caller's Intent, whose type extras select the
        // places. The screen makes ll_data visible once the query's answer is shown, which is what
        // the wait looks for.
        ActivityJianDuDangAn a = Robolectric.buildActivity(ActivityJianDuDangAn.class, it).setup().get();
        ((EditText) a.findViewById(R.id.et_search_key)).setText(key);
        a.findViewById(R.id.btn_cx).performClick();
        Env.waitFor("the archive", () -> a.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void inspectionIsRegisteredForAPlaceChosenFromTheArchive() throws Exception {
        Fragment form = tab(0);
        // Validation rejects the empty form before any request, so the toast can be read at once.
        view(form, R.id.btn_save).performClick();
        assertEquals("单位/个人不能为空", ShadowToast.getTextOfLatestToast());

        // Tapping the name field opens the archive instead of editing; the Intent carries the
        // place type it should list.
        view(form, R.id.et_name).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals("动物饲养场、养殖小区", ask.getStringExtra("type"));
        ActivityJianDuDangAn places = archive(ask, "");
        ListView lv = (ListView) places.findViewById(R.id.lv);
        assertEquals(3, lv.getAdapter().getCount());
        // Builds row 0 and clicks its select button, which finishes the archive with a result.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_select).performClick();
        assertTrue(places.isFinishing());
        // Hands the archive's result back to ActivityJianDu. The form then loads the place's
        // details, and the legal name appearing shows that this request has completed.
        shadowOf(screen).receiveResult(ask, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        Env.waitFor("the place's details", () -> "李明".equals(((EditText) view(form, R.id.et_legal_name)).getText().toString()));
        assertEquals("历城区港沟生猪养殖场", ((EditText) view(form, R.id.et_name)).getText().toString());
        assertEquals("济南市", ((Spinner) view(form, R.id.sp_shi)).getSelectedItem());
        assertEquals("历城区", ((Spinner) view(form, R.id.sp_xian)).getSelectedItem());

        view(form, R.id.btn_save).performClick();
        assertEquals("动物防疫条件合格证代码编号不能为空", ShadowToast.getTextOfLatestToast());
        // These are the eleven fields still required after the place is chosen; filling them all
        // lets the save pass validation.
        int[] ids = {R.id.et_certificate_no, R.id.et_check_info, R.id.et_select_area, R.id.et_office, R.id.et_equipment,
                R.id.et_recorde, R.id.et_activity, R.id.et_deal_advice, R.id.et_check_a, R.id.et_check_b, R.id.et_legal_sign};
        for (int id : ids) text(form, id, "合格");
        // The new record is expected under id size+1: with two stored, it is saved as "3".
        // remove() both fetches it and restores the server's data.
        int before = Env.server.inspections.byId.size();
        view(form, R.id.btn_save).performClick();
        Env.waitFor("the answer", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = Env.server.inspections.byId.remove(String.valueOf(before + 1));
        assertEquals("历城区港沟生猪养殖场", saved.getString("NAME"));
        // AREA3 holds the district code set from the place chosen in the archive.
        assertEquals("370112", saved.getString("AREA3"));
        assertTrue(saved.getString("DISPADDRESS"), saved.getString("DISPADDRESS").startsWith("山东省济南市历城区"));
    }

    @Test
    public void listIsQueriedByKeywordAndARowShowsItsDetail() throws Exception {
        Fragment list = tab(1);
        text(list, R.id.et_keyword, "港沟");
        view(list, R.id.btn_cx).performClick();
        Env.waitFor("the list", () -> view(list, R.id.ll_data).getVisibility() == View.VISIBLE);
        ListView lv = (ListView) view(list, R.id.lv);
        // The keyword matches two inspections, which fit on one page, so tv_next stays hidden.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("1/1页", ((TextView) view(list, R.id.tv_page)).getText().toString());
        assertEquals(View.INVISIBLE, view(list, R.id.tv_next).getVisibility());
        // A row's date and time are split onto two lines.
        assertEquals("2026-12-01\n10:15:00", ((Map<?, ?>) lv.getAdapter().getItem(0)).get("indate"));
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Env.waitFor("the detail", () -> popup() != null);
        ListView detail = (ListView) popup().getContentView().findViewById(R.id.lv);
        // The detail popup lists 12 label/value rows. Row 1 holds the unit name and row 6 the
        // supervision text.
        assertEquals(12, detail.getAdapter().getCount());
        assertEquals("历城区港沟生猪养殖场", ((Map<?, ?>) detail.getAdapter().getItem(1)).get("name"));
        Map<?, ?> info = (Map<?, ?>) detail.getAdapter().getItem(6);
        assertEquals("监督情况：", info.get("title"));
        assertTrue(String.valueOf(info.get("name")).startsWith("选址："));
        popup().dismiss();

        Map<String, JSONObject> byId = Env.server.inspections.byId;
        // Copies of record 1 under keys p0..p19 push the query result past one page. The finally
        // block removes them so the other tests see the original rows.
        for (int i = 0; i < 20; i++) byId.put("p" + i, byId.get("1"));
        try {
            TextView page = (TextView) view(list, R.id.tv_page);
            assertTrue(view(list, R.id.btn_cx).isShown());
            view(list, R.id.btn_cx).performClick();
            // The page label reads current/total and changes only when the asynchronous query
            // answers, hence the waits.
            Env.waitFor("two pages", () -> "1/2页".equals(page.getText().toString()));
            view(list, R.id.tv_next).performClick();
            Env.waitFor("the last page", () -> "2/2页".equals(page.getText().toString()));
            assertEquals(View.VISIBLE, view(list, R.id.tv_pre).getVisibility());
            view(list, R.id.tv_pre).performClick();
            Env.waitFor("back to page 1", () -> "1/2页".equals(page.getText().toString()));
        } finally {
            for (int i = 0; i < 20; i++) byId.remove("p" + i);
        }
    }

    @Test
    public void statisticsCountPerUnitAndOpenAUnitsHistory() throws Exception {
        Fragment stats = tab(2);
        text(stats, R.id.et_kname, "港沟");
        view(stats, R.id.btn_tj).performClick();
        Env.waitFor("the counts", () -> popup() != null);
        ListView counts = (ListView) popup().getContentView().findViewById(R.id.lv);
        assertEquals(1, counts.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) counts.getAdapter().getItem(0);
        assertEquals("历城区港沟生猪养殖场", first.get("name"));
        // Counts arrive as strings; the two inspections found by the same keyword in the list test
        // are counted for the one unit.
        assertEquals("2", first.get("total"));
        // The row click starts ActivityJCTJDetails with the unit's name, and the test builds that
        // activity from the recorded Intent.
        counts.performItemClick(null, 0, 0);
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals("历城区港沟生猪养殖场", history.getStringExtra("name"));

        ActivityJCTJDetails unit = Robolectric.buildActivity(ActivityJCTJDetails.class, history).setup().get();
        Gallery dates = (Gallery) unit.findViewById(R.id.gallery);
        // The gallery holds one entry per inspection of the unit. The detail list is filled
        // separately for the selected record, so it is awaited on its own.
        Env.waitFor("the history", () -> dates.getAdapter().getCount() == 2);
        ListView detail = (ListView) unit.findViewById(R.id.lv);
        Env.waitFor("a record's detail", () -> detail.getAdapter() != null);
        assertEquals("2026-12-01 10:15:00", ((TextView) unit.findViewById(R.id.tv_indate)).getText().toString());
        assertEquals("李明", ((Map<?, ?>) detail.getAdapter().getItem(2)).get("name"));
    }

    @Test
    public void placeArchivesAreListedByTypeAndSearched() throws Exception {
        // type and type_no are the extras the archive reads, the same pair the form passes in its
        // Intent.
        Intent it = new Intent().putExtra("type", "动物屠宰加工场所").putExtra("type_no", "AIS-2013000200000001");
        ActivityJianDuDangAn places = archive(it, "众旺");
        ListView lv = (ListView) places.findViewById(R.id.lv);
        assertEquals(1, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Env.waitFor("the place", () -> popup() != null);
        View detail = popup().getContentView();
        assertEquals("寿光市众旺生猪定点屠宰场", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_address)).getText().toString().startsWith("山东省潍坊市寿光市"));
        // No toast at all means the search and the detail produced no message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * A minimal answer body whose AIS_STATUS the screens report as a failure, as
     * errorAnswersShowTheFailure checks.
     */
    private static final String ERROR = "{\"AIS_STATUS\":\"AIS-910001\"}";

    /** the screen's handler given the answer to its request what; the toast it shows */
    private static String reply(Object screen, int what, String body) {
        // The reset stops a toast from earlier steps being taken for this one. handleMessage is
        // called directly, bypassing the queue, so any toast exists on return. what selects the
        // request being answered and body becomes msg.obj.
        ShadowToast.reset();
        Handler h = ReflectionHelpers.getField(screen, "handler");
        h.handleMessage(h.obtainMessage(what, body));
        return ShadowToast.getTextOfLatestToast();
    }

    /** every screen of supervision, institutions and training, each with its own requests pending */
    private Object[] screens() {
        // Empty start and end dates go with the unit name that ActivityJCTJDetails reads.
        Intent unit = new Intent().putExtra("name", "历城区港沟生猪养殖场").putExtra("sdate", "").putExtra("edate", "");
        Intent places = new Intent().putExtra("type", "动物屠宰加工场所").putExtra("type_no", "AIS-2013000200000001");
        ActivityPeiXun px = Robolectric.buildActivity(ActivityPeiXun.class).setup().get();
        // Idling lets ActivityPeiXun attach its first fragment before fragmentList is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Visiting all three tabs gives each fragment its view. Ending on 0 leaves the form tab
        // current.
        Fragment stats = tab(2), list = tab(1), form = tab(0);
        // The order fixes the indexes used below: 0 form, 1 list, 2 statistics, 3 unit history, 4
        // archive, 5 institutions, 6 training fragment.
        return new Object[] {form, list, stats, Robolectric.buildActivity(ActivityJCTJDetails.class, unit).setup().get(),
                Robolectric.buildActivity(ActivityJianDuDangAn.class, places).setup().get(),
                Robolectric.buildActivity(ActivityJiGou.class).setup().get(),
                ReflectionHelpers.<List<?>>getField(px, "fragmentList").get(0)};
    }

    @Test
    public void answersComingAfterTheScreenIsGoneAreDropped() throws Exception {
        for (Object screen : screens()) {
            Object h = ReflectionHelpers.getField(screen, "handler");
            // An empty WeakReference stands for a screen that is gone; activities and fragments
            // keep it in differently named fields. For every what from 1 to 5, an error answer
            // must then produce no toast.
            ReflectionHelpers.setField(h, screen instanceof Activity ? "activityRef" : "fragmentRef", new WeakReference<>(null));
            for (int what = 1; what <= 5; what++) assertEquals(null, reply(screen, what, ERROR));
        }
    }

    @Test
    public void errorAnswersShowTheFailure() throws Exception {
        Object[] s = screens();
        // With save hidden, a non-JSON answer to request 1 must show the failure toast and bring
        // the save button back.
        view((Fragment) s[0], R.id.btn_save).setVisibility(View.GONE);
        assertEquals("加载失败", reply(s[0], 1, "Internal Server Error"));
        assertTrue(view((Fragment) s[0], R.id.btn_save).isShown());
        view((Fragment) s[0], R.id.btn_save).setVisibility(View.GONE);
        View tj = ReflectionHelpers.getField(s[2], "btnTj");
        tj.setVisibility(View.GONE);
        ((BaseFragment) s[6]).showDialog();
        // what -1 with a null body must show the failure toast on the form, statistics and
        // training screens. It must also bring back both hidden buttons and close the dialog.
        for (int i : new int[] {0, 2, 6}) assertEquals("加载失败", reply(s[i], -1, null));
        assertTrue(view((Fragment) s[0], R.id.btn_save).isShown() && tj.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each pair is {screen index, what}, with index as returned by screens(). For example, {5,
        // 4} is ActivityJiGou's request 4, which must report the failure.
        int[][] failing = {{0, 2}, {1, 1}, {1, 2}, {2, 1}, {3, 1}, {3, 2}, {4, 1}, {5, 4}, {6, 3}};
        for (int[] f : failing) assertEquals("screen " + f[0] + " what " + f[1], "加载失败", reply(s[f[0]], f[1], ERROR));
        reply(s[4], 2, ERROR);
        reply(s[5], 2, ERROR);
    }

    @Test
    public void archivePagesLeadBothWays() throws Exception {
        Map<String, JSONObject> places = Env.server.inspections.places;
        // Copies an existing place under 20 extra keys so the archive has two pages; the map must
        // not be empty for next() to succeed.
        for (int i = 0; i < 20; i++) places.put("p" + i, places.values().iterator().next());
        try {
            Intent it = new Intent().putExtra("type", "动物饲养场、养殖小区").putExtra("type_no", "AIS-2013000300000001");
            ActivityJianDuDangAn a = archive(it, "");
            TextView page = (TextView) a.findViewById(R.id.tv_page);
            EditText go = (EditText) a.findViewById(R.id.et_page);
            // Typing a page number and pressing btn_go jumps there. Going to 2 and back to 1
            // checks tv_pre on the last page and tv_next on the first.
            go.setText("2");
            a.findViewById(R.id.btn_go).performClick();
            Env.waitFor("the last page", () -> "2/2页".equals(page.getText().toString()));
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_pre).getVisibility());
            go.setText("1");
            a.findViewById(R.id.btn_go).performClick();
            Env.waitFor("page 1", () -> "1/2页".equals(page.getText().toString()));
            assertEquals(View.VISIBLE, a.findViewById(R.id.tv_next).getVisibility());
        } finally {
            for (int i = 0; i < 20; i++) places.remove("p" + i);
        }
    }
}
