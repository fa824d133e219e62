/*
 * Robolectric tests that drive the certificate lookup, scan, NFC, statistics and offline-check
 * screens against the test server from Env. They click views, then read toasts, text views or the
 * latest popup. Replies arrive asynchronously, so each step that sends a request waits with
 * Env.waitFor for a visible change before asserting. Env.server is shared static state: tests that
 * stop it clear the field and start a new server in a finally block. Handler-level tests skip the
 * network and post messages straight to a screen's private handler.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.function.Act_Offline_Check;
import com.zaltefen.ydzf.henan.jysb.function.ActivityZMCX;
import com.zaltefen.ydzf.henan.jysb.function.ActivityZMTJ;
import com.zaltefen.ydzf.henan.jysb.function.Nfc;
import com.zaltefen.ydzf.henan.jysb.scan.AESCoder;
import com.zaltefen.ydzf.henan.jysb.scan.CoderView;
import com.zaltefen.ydzf.henan.jysb.scan.DecryptCore;
import com.zaltefen.ydzf.henan.jysb.scan.MD5;
import com.zaltefen.ydzf.henan.jysb.scan.SaomiaoActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Certificate query by number, QR code and NFC; certificate statistics; offline check; barcode decryption. */
@RunWith(RobolectricTestRunner.class)
public class CertQueryTest {

    /**
     * Each test starts with the server running and a user logged in.
     */
    @Before
    public void setUp() throws Exception {
        Env.startServer();
        Env.login("zhangsan", "123456");
    }

    private static Fragment query(Activity screen) {
        // The query form is a fragment in the frame container of ActivityZMCX, not part of the
        // activity layout itself.
        return ((ActivityZMCX) screen).getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static String search(Fragment q, String number) throws Exception {
        // Clearing earlier toasts means a null result signals that the search raised no toast,
        // which is how a successful lookup is recognised.
        ShadowToast.reset();
        ((EditText) q.getView().findViewById(R.id.et_input)).setText(number);
        q.getView().findViewById(R.id.btn_search).performClick();
        // The search button becoming visible again marks the end of the request, whether it
        // succeeded or failed.
        Env.waitFor("the answer", () -> q.getView().findViewById(R.id.btn_search).getVisibility() == View.VISIBLE);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void certificateIsLookedUpByTypeAndNumber() throws Exception {
        ActivityZMCX screen = Robolectric.buildActivity(ActivityZMCX.class).setup().get();
        Fragment q = query(screen);
        // An empty number and a too-short number are each rejected with their own message. A
        // number of full length that the server does not know gives the not-found message.
        assertEquals("证章号不能为空", search(q, ""));
        assertEquals("证章号不正确", search(q, "41010"));
        assertEquals("该证明不存在", search(q, "4101009999"));

        // With the server stopped the request fails, and the screen reports a load failure instead
        // of staying busy.
        Env.server.stop();
        try {
            assertEquals("加载失败", search(q, "4101000001"));
        } finally {
            // The field is cleared before Env.startServer so that a server runs again for the rest
            // of this test and for later tests.
            Env.server = null;
            Env.startServer();
        }
        assertEquals(null, search(q, "4101000001"));
        View card = q.getView().findViewById(R.id.ll_result);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("李明", shown(card, R.id.tv_owner));
        assertEquals("20头", shown(card, R.id.tv_num));

        ((Spinner) q.getView().findViewById(R.id.sp_zz_sort)).setSelection(3);
        // Running the main looper lets the spinner's selection listener switch the certificate
        // kind before the next search.
        shadowOf(Looper.getMainLooper()).idle();
        // The same number then resolves as a certificate of the newly selected kind, which shows
        // in its product name.
        search(q, "4101000001");
        assertEquals("牛肉", shown(q.getView().findViewById(R.id.ll_result), R.id.tv_productName));
    }

    private static CoderView scanned(Activity screen, Fragment from, String code) throws Exception {
        // Tapping the scan icon must start SaomiaoActivity. Its result, with the code in the
        // "code" extra, makes the calling screen start CoderView, which is then built from that
        // same intent.
        from.getView().findViewById(R.id.iv_sm).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(SaomiaoActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", code));
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(CoderView.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(CoderView.class, shown).setup().get();
    }

    @Test
    public void scannedCodeShowsItsCertificateFromTheQueryScreenAndTheScanTab() throws Exception {
        ActivityZMCX screen = Robolectric.buildActivity(ActivityZMCX.class).setup().get();
        // The scanned code is looked up, and the card shows the certificate number with its label
        // and the product.
        CoderView card = scanned(screen, query(screen), "CA4101000001");
        Env.waitFor("the card", () -> card.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        assertEquals("证明编号：产品A4101000001", shown(card.getWindow().getDecorView(), R.id.tv_zzh));
        assertEquals("猪肉", shown(card.getWindow().getDecorView(), R.id.tv_productName));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The same scan button also sits in the tab that radio_share opens on ActivityMain.
        // Pending fragment transactions are run so that the tab's fragment exists before it is
        // looked up.
        main.findViewById(R.id.radio_share).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // When shown as a tab, the fragment hides its back button.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.def_head_back).getVisibility());
        // A code that is not a certificate number still opens CoderView, which shows an error text
        // in place of the number.
        CoderView wrong = scanned(main, tab, "XX12");
        assertEquals("错误证章号", shown(wrong.getWindow().getDecorView(), R.id.tv_zzh));
    }

    @Test
    public void nfcTagsTextIsShownOnTheQueryScreen() throws Exception {
        ActivityZMCX screen = Robolectric.buildActivity(ActivityZMCX.class).setup().get();
        Fragment q = query(screen);
        q.getView().findViewById(R.id.button).performClick();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(Nfc.class.getName(), ask.getComponent().getClassName());
        // An NDEF_DISCOVERED intent carrying one text record is what the reader receives when a
        // tag is read.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(NdefRecord.createTextRecord("zh", "DA4101000001 李明"))});
        // newIntent delivers the tag after setup, as happens when the reader is already in front;
        // the reader finishes right after reading.
        Nfc reader = Robolectric.buildActivity(Nfc.class, ask).setup().newIntent(tag).get();
        assertTrue(reader.isFinishing());
        // The reader's result code and intent are handed back to the query screen, which shows the
        // record's text unchanged.
        shadowOf(screen).receiveResult(ask, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
        assertEquals("DA4101000001 李明", shown(q.getView(), R.id.nfctext));
    }

    @Test
    public void statisticsCountTheStoredCertificatesPerKindAndMonth() throws Exception {
        ActivityZMTJ screen = Robolectric.buildActivity(ActivityZMTJ.class).setup().get();
        Fragment tj = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
        View v = tj.getView();
        assertEquals(3, ((Spinner) v.findViewById(R.id.sp_category)).getCount());
        ((EditText) v.findViewById(R.id.et_sdate)).setText("2026-11-01");
        ((EditText) v.findViewById(R.id.et_edate)).setText("2026-12-31");
        ((Spinner) v.findViewById(R.id.sp_ntype1)).setSelection(1);
        // Idling runs the selection listener so the chosen type is in effect before the count is
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        v.findViewById(R.id.btn_tj).performClick();
        // The counts are shown in a popup window, so its appearance marks the end of the request.
        Env.waitFor("the counts", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("动物A证明统计", shown(popup.getContentView(), R.id.tv_zbt));
        ExpandableListView groups = (ExpandableListView) popup.getContentView().findViewById(R.id.el);
        // Each group is a map holding a kind's name and its total; group 0 is a kind with one
        // stored certificate in the range.
        Map<?, ?> pig = (Map<?, ?>) groups.getExpandableListAdapter().getGroup(0);
        assertEquals("猪", pig.get("name"));
        assertEquals("1", pig.get("total"));
        // Child 1 of group 0 carries the later month of the entered range and its count of one.
        Map<?, ?> month = (Map<?, ?>) groups.getExpandableListAdapter().getChild(0, 1);
        assertEquals("2026-12", month.get("date"));
        assertEquals("1", month.get("data"));
    }

    /** scans a barcode made with the key and returns what the offline check shows */
    private static String offlineCheck(Act_Offline_Check check, String key) throws Exception {
        // Encrypts a fixed record with AES/ECB/PKCS5Padding, using a key that AESCoder derives
        // from the MD5 text of the given key string.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, AESCoder.toKey(AESCoder.initSecretKey(MD5.GetMD5Code(key))));
        byte[] data = aes.doFinal("T01_130234012_王涛_2014-10-08 14:28:32".getBytes(StandardCharsets.UTF_8));
        check.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(check).getNextStartedActivity();
        // The scanned code is a fixed prefix joined to the ciphertext as hex; HexFormat.of()
        // writes lowercase digits.
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "DA4101000001_33323036" + HexFormat.of().formatHex(data)));
        return shown(check.getWindow().getDecorView(), R.id.textView1);
    }

    @Test
    public void offlineCheckShowsTheScannedBarcodesFieldsWithItsKey() throws Exception {
        Act_Offline_Check check = Robolectric.buildActivity(Act_Offline_Check.class).setup().get();
        // The activity's private key field is read by reflection, so the barcode is encrypted with
        // exactly the key the check uses.
        String shown = offlineCheck(check, ReflectionHelpers.getField(check, "key"));
        assertTrue(shown, shown.contains("\"SIGNATURE\":\"王涛\"") && shown.contains("\"VERYCODE\":\"130234012\""));
        // With a different key the record's fields are not shown, yet the header still is.
        shown = offlineCheck(check, "6806291");
        assertTrue(shown, shown.contains("\"HEADER\":\"3206\"") && !shown.contains("SIGNATURE"));
    }

    @Test
    public void decryptCorePrintsItsSampleBarcodesFieldsAlsoWithoutTheSunProviderAsOnAndroid() {
        Provider sun = Security.getProvider("SUN");
        // Remembers the SUN provider's position, adding 1 because Security.insertProviderAt counts
        // from 1, so that it can be put back where it was.
        int at = Arrays.asList(Security.getProviders()).indexOf(sun) + 1;
        for (boolean android : new boolean[] {false, true}) {
            // The second pass removes SUN, as on Android where no SUN provider is installed, to
            // check that DecryptCore works without it.
            if (android) Security.removeProvider("SUN");
            try {
                DecryptCore.main(new String[0]);
            } finally {
                // Restoring in finally keeps the JVM's provider list intact for later tests even
                // if main throws.
                if (android) Security.insertProviderAt(sun, at);
            }
            // The decrypted fields are read from the most recent ShadowLog entry, which must be
            // the one main wrote.
            String printed = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg;
            assertTrue(printed, printed.contains("\"SIGNATURE\":\"王涛\"") && printed.contains("\"VERYCODE\":\"130234012\"")
                    && printed.contains("\"HEADER\":\"3206\"") && printed.contains("\"SIGNDATE\":\"2014-10-08 14:28:32\""));
        }
    }

    @Test
    public void recreatedQueryAndStatisticsScreensHoldOneForm() {
        for (Class<? extends Activity> c : Arrays.asList(ActivityZMCX.class, ActivityZMTJ.class)) {
            // Recreating runs onCreate again with saved state. Exactly one child in the frame
            // shows the form fragment was not added a second time.
            Activity turned = Robolectric.buildActivity(c).setup().recreate().get();
            assertEquals(c.getSimpleName(), 1, ((ViewGroup) turned.findViewById(R.id.frame)).getChildCount());
        }
    }

    private static void deliver(Handler h, int what, Object body) {
        // Posting and then idling the main looper makes the handler run before deliver returns, so
        // assertions right after it see the effect.
        h.obtainMessage(what, body).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repliesArrivingAfterTheScreenIsGoneAreDropped() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.radio_share).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        ActivityController<ActivityZMCX> cx = Robolectric.buildActivity(ActivityZMCX.class).setup();
        ActivityController<ActivityZMTJ> tj = Robolectric.buildActivity(ActivityZMTJ.class).setup();
        // The handlers are read by reflection from private fields of each fragment before their
        // screens go away.
        Handler smcx = ReflectionHelpers.getField(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent), "mHandler");
        Handler zmcx = ReflectionHelpers.getField(query(cx.get()), "mHandler");
        Handler zmtj = ReflectionHelpers.getField(tj.get().getSupportFragmentManager().findFragmentById(R.id.frame), "handler");
        // left, not yet collected
        cx.pause().stop().destroy();
        tj.pause().stop().destroy();
        // Replies reaching destroyed screens must be handled without throwing; the test passes
        // when none of these deliveries fails.
        deliver(zmcx, 0, null);
        deliver(zmtj, 1, "{\"RECORD\":[]}");
        // collected
        for (Handler h : new Handler[] {smcx, zmtj}) {
            // An empty weak reference in fragmentRef is what the handler finds once its fragment
            // has been collected. A success reply and a failure reply must then pass without
            // error.
            ReflectionHelpers.setField(h, "fragmentRef", new WeakReference<>(null));
            deliver(h, 1, "{}");
            deliver(h, -1, null);
        }
    }

    @Test
    public void repliesWithoutOptionalOrExpectedFieldsShowWhatTheyHold() throws Exception {
        // A reply that holds only some of the fields a card can show; the screens must still fill
        // in what is present.
        String noCarrier = "{\"ISV-NO\":\"001\",\"owner\":\"周杰\",\"ownerTel\":\"1\",\"productName\":\"猪肉\",\"num\":\"5千克\",\"factory\":\"f\","
                + "\"destination\":\"d\",\"validDate\":\"3天\",\"veterinarySign\":\"赵兽医\",\"signDate\":\"2026-12-03\",\"haQuarSeal\":\"s\"}";
        ActivityZMCX screen = Robolectric.buildActivity(ActivityZMCX.class).setup().get();
        Fragment q = query(screen);
        ((Spinner) q.getView().findViewById(R.id.sp_zz_sort)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The code field is added by replacing the opening brace, which occurs once in the string.
        // The reply is then delivered straight to the query fragment's handler as a success.
        deliver(ReflectionHelpers.getField(q, "mHandler"), 1, noCarrier.replace("{", "{\"code\":\"CA4101000001\","));
        assertEquals("赵兽医", shown(q.getView(), R.id.tv_veterinarySign));
        assertEquals("s", shown(q.getView(), R.id.tv_haQuarSeal));

        CoderView card = Robolectric.buildActivity(CoderView.class, new Intent().putExtra("code", "CA4101000001")).setup().get();
        Env.waitFor("the card", () -> card.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE);
        Handler h = ReflectionHelpers.getField(card, "handler");
        // The card's handler reads its reply from the obj field, not from the message, so each
        // case sets obj and delivers an empty body.
        ReflectionHelpers.setField(card, "obj", JSON.parseObject("{\"code\":\"CA4101000001\"}"));
        ShadowToast.reset();
        deliver(h, 1, null);
        // A reply holding only the code counts as a missing certificate.
        assertEquals("该证明不存在", ShadowToast.getTextOfLatestToast());
        ReflectionHelpers.setField(card, "obj", JSON.parseObject(noCarrier));
        deliver(h, 1, null);
        ViewGroup cards = (ViewGroup) card.findViewById(R.id.ll_result);
        // Each handled reply adds a card to ll_result, so the newest card is its last child.
        assertEquals("", shown(cards.getChildAt(cards.getChildCount() - 1), R.id.tv_owner));
    }

    @Test
    public void otherCategoryCountsTheTypedKindAndAFailedCountGivesTheButtonBack() throws Exception {
        // Adds a kind with category 1 and parent -1 to the server's species list, which is reached
        // by reflection.
        JSONArray kinds = ReflectionHelpers.getField(Env.server.declarations, "species");
        kinds.add(JSON.parseObject("{\"fenlei\":\"1\",\"psort\":\"-1\",\"sort\":\"其它\",\"haschild\":\"0\",\"code\":\"99\",\"unit\":\"\"}"));
        try {
            ActivityZMTJ screen = Robolectric.buildActivity(ActivityZMTJ.class).setup().get();
            Fragment tj = screen.getSupportFragmentManager().findFragmentById(R.id.frame);
            View v = tj.getView();
            ((Spinner) v.findViewById(R.id.sp_category)).setSelection(3);
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) v.findViewById(R.id.et_ksort)).setText("猪");
            ((EditText) v.findViewById(R.id.et_sdate)).setText("2026-11-01");
            ((EditText) v.findViewById(R.id.et_edate)).setText("2026-12-31");
            v.findViewById(R.id.btn_tj).performClick();
            Env.waitFor("the counts", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            ExpandableListView groups = (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication())
                    .getLatestPopupWindow().getContentView().findViewById(R.id.el);
            assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
            assertEquals("猪", ((Map<?, ?>) groups.getExpandableListAdapter().getGroup(0)).get("name"));

            ShadowToast.reset();
            // A SYNC_STATUS of 100002, sent straight to the handler, is reported as no matching
            // information.
            deliver(ReflectionHelpers.getField(tj, "handler"), 1, "{\"SYNC_STATUS\":\"100002\"}");
            assertEquals("无相关信息", ShadowToast.getTextOfLatestToast());
            Env.server.stop();
            v.findViewById(R.id.btn_tj).performClick();
            // After a failed request the count button becomes visible again, so the user can
            // retry.
            Env.waitFor("the failure", () -> v.findViewById(R.id.btn_tj).getVisibility() == View.VISIBLE);
            assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // The server is stopped, cleared and started anew, so a server is running after this
            // test whichever step failed.
            Env.server.stop();
            Env.server = null;
            Env.startServer();
        }
    }
}
