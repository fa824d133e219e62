/*
 * Tests the institution and personnel query screen and the training and publicity pager against
 * the in-process server. Each test logs in through Env.login, which saves the account and tokens
 * the way the login screen does, so the screens' requests carry an account without going through
 * any UI. Results arrive asynchronously, so the tests poll with Env.waitFor on visible effects:
 * the data area becoming visible, adapter counts, toasts or a popup. Detail views open in popup
 * windows, read back through the application shadow.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.function.ActivityJiGou;
import com.zaltefen.ydzf.henan.jysb.function.ActivityPeiXun;
import com.zaltefen.ydzf.henan.jysb.function.FragmentPeixun;
import com.zaltefen.ydzf.henan.jysb.widget.MyListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Institutions and personnel, training and publicity. */
@RunWith(RobolectricTestRunner.class)
public class InstituteTest {

    @Before
    public void setUp() throws Exception {
        Env.startServer();
        // Sets the account before any screen is built, because the screens read it when they send
        // their requests.
        Env.login("zhangsan", "123456");
    }

    private static PopupWindow popup() {
        // The most recent popup the app showed, or null; tests wait on it turning non-null after a
        // row click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String row(ListView lv, int i, String key) {
        // Rows are maps; String.valueOf gives "null" when a key is missing, so a wrong key fails
        // the equality check instead of throwing.
        return String.valueOf(((Map<?, ?>) lv.getAdapter().getItem(i)).get(key));
    }

    /** the query screen after btn with the rows shown */
    private static ListView query(ActivityJiGou a, int button) throws Exception {
        // Checks that the button is on screen first, since a click on a hidden view would still
        // run its handler.
        assertTrue(a.findViewById(button).isShown());
        a.findViewById(button).performClick();
        // ll_data only turns visible once rows are loaded. After a first query it stays visible,
        // so callers that query again have to wait on something else.
        Env.waitFor("the rows", () -> a.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
        return (ListView) a.findViewById(R.id.lv);
    }

    @Test
    public void vetsAreQueriedByAreaAndNameAndPagedAndShown() throws Exception {
        ActivityJiGou a = Robolectric.buildActivity(ActivityJiGou.class).setup().get();
        // rb_ry switches the screen to personnel.
        a.findViewById(R.id.rb_ry).performClick();
        Spinner shi = (Spinner) a.findViewById(R.id.sp_shi);
        shi.setSelection(1);
        // The city spinner's selection listener runs through the looper, so an idle lets it finish
        // before the selection is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("济南市", shi.getSelectedItem());
        a.findViewById(R.id.rb_bj).performClick();
        a.findViewById(R.id.btn_cx).performClick();
        // 本级 asks for vets at the city level itself; the server has none, so the screen only shows
        // a toast.
        Env.waitFor("本级: no vet of 济南市 itself", () -> "无相关信息".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.rb_xj).performClick();
        ListView lv = query(a, R.id.btn_cx);
        assertEquals(20, lv.getAdapter().getCount());
        // Twenty rows a page: with 5 more on page 2, 25 vets in all give "1/2页".
        assertEquals("1/2页", ((TextView) a.findViewById(R.id.tv_page)).getText().toString());
        a.findViewById(R.id.tv_next).performClick();
        Env.waitFor("page 2", () -> lv.getAdapter().getCount() == 5);
        ((EditText) a.findViewById(R.id.et_page)).setText("1");
        a.findViewById(R.id.btn_go).performClick();
        Env.waitFor("page 1", () -> lv.getAdapter().getCount() == 20);

        // A row click fetches the person's details and shows them in a popup list.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Env.waitFor("the person", () -> popup() != null);
        ListView person = (ListView) popup().getContentView().findViewById(R.id.lv_xq);
        assertEquals(11, person.getAdapter().getCount());
        assertEquals("王海涛", row(person, 0, "name"));
        // Row 8 of the detail list holds the area.
        assertEquals("山东省济南市历城区", row(person, 8, "name"));
    }

    @Test
    public void institutionsAreListedShownAndCountedPerType() throws Exception {
        ActivityJiGou a = Robolectric.buildActivity(ActivityJiGou.class).setup().get();
        ListView lv = query(a, R.id.btn_cx);
        assertEquals(7, lv.getAdapter().getCount());
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Env.waitFor("the institution", () -> popup() != null);
        ListView detail = (ListView) popup().getContentView().findViewById(R.id.lv_xq);
        assertEquals(8, detail.getAdapter().getCount());
        popup().dismiss();

        assertTrue(a.findViewById(R.id.rb_jgtj).isShown());
        a.findViewById(R.id.rb_jgtj).performClick();
        // The data area is already visible from the first query, so query returns at once and the
        // wait for 3 counted rows does the real waiting.
        query(a, R.id.btn_cx);
        Env.waitFor("the counts", () -> lv.getAdapter().getCount() == 3);
        assertEquals("动物卫生监督所", row(lv, 1, "type"));
        assertEquals("4", row(lv, 1, "total"));
        assertEquals("动物检疫站", row(lv, 2, "type"));
        assertEquals("3", row(lv, 2, "total"));
        // The count rows have no click action, so performItemClick reports that nothing handled
        // the click.
        assertFalse(lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1));
    }

    private static FragmentPeixun page(ActivityPeiXun a, int i) {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the activity's private fragmentList, because the pager shows the fragment but
        // gives no handle on it.
        return (FragmentPeixun) ReflectionHelpers.<List<?>>getField(a, "fragmentList").get(i);
    }

    @Test
    public void trainingAndPublicityListLoadMoreAndShowAnItem() throws Exception {
        ActivityPeiXun a = Robolectric.buildActivity(ActivityPeiXun.class).setup().get();
        FragmentPeixun training = page(a, 0);
        MyListView lv = (MyListView) training.getView().findViewById(R.id.lv_result);
        Env.waitFor("the training", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 20);
        // Selecting the last row scrolls to the end, which makes the list load the next page: 20
        // rows become 22.
        lv.setSelection(19);
        Env.waitFor("more", () -> lv.getAdapter().getCount() == 22);
        lv.setSelection(21);
        // Scrolling to the end again finds no more data; the toast says so and the count stays 22.
        Env.waitFor("the end", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, lv.getAdapter().getCount());

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Env.waitFor("the item", () -> popup() != null);
        assertTrue(((TextView) popup().getContentView().findViewById(R.id.tv_zt)).getText().length() > 0);

        FragmentPeixun publicity = page(a, 1);
        MyListView lv2 = (MyListView) publicity.getView().findViewById(R.id.lv_result);
        Env.waitFor("the publicity", () -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 4);
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(
                publicity.getView().findViewById(R.id.refreshView), "mListener");
        refresh.onRefresh();
        Env.waitFor("the refresh", () -> lv2.getAdapter().getCount() == 4);

        refresh.onRefresh();
        android.os.Handler h = ReflectionHelpers.getField(publicity, "handler");
        // A refresh is started, then the fragment's handler is given an empty record list with
        // what 1, synchronously; the list must empty and say there is no data.
        h.handleMessage(h.obtainMessage(1, "{\"AIS_STATUS\":\"AIS-000000\",\"RECORD\":[]}"));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lv2.getCount());
    }
}
