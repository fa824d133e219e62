/*
 * Tests certificate printing from end to end: the preview screen downloading its PDF from the
 * in-process server, choosing a printer kind, the Bluetooth and USB printer screens turning the
 * PDF into printer bytes, the print settings those screens read, and handing PDFs to PrinterShare.
 * Sent bytes are captured through Robolectric shadows, a Bluetooth socket sink or a custom USB
 * connection shadow, and then checked by counting command sequences and by rebuilding the dot
 * image to compare with a rendering of the same PDF. The printer choices depend on PrinterShare
 * being installed, so tests install a fake package first or deliberately leave it out.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zaltefen.ydzf.henan.jysb.function.ActivityPrinte;
import com.zaltefen.ydzf.henan.jysb.function.ActivityPrinter;
import com.zaltefen.ydzf.henan.jysb.function.Act_Printer_Setting;
import com.zaltefen.ydzf.henan.jysb.model.CpaEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwaEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwbEntity;
import com.zaltefen.ydzf.henan.jysb.printer.PrintPDF;
import com.zaltefen.ydzf.henan.jysb.printer.SmartPrintPDF;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.alibaba.fastjson.JSON;
import com.fendario.print.PdfPrint;
import com.fendario.print.SmartPrint;
import com.lidroid.xutils.db.sqlite.Selector;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** Print preview, the Dascom (Bluetooth) and other (USB) printers, print settings, printing a downloaded file. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /**
     * Download paths for each certificate type; the record id is appended and the server host goes
     * in front.
     */
    static final String PDF_DWA = "/developers/certPDFDownLoad/printshowdwaPdf.html?templateName=_AIS_S_SD_DWA_TD&certNum=1&id=";
    static final String PDF_DWB = "/developers/certPDFDownLoad/printshowdwbPdf.html?templateName=_AIS_S_SD_DWB_TD&certNum=1&id=";
    static final String PDF_CPA = "/developers/certPDFDownLoad/printshowcpaPdf.html?templateName=_AIS_S_SD_CPA_TD&certNum=1&id=";

    /**
     * The Robolectric application; it is fresh for each test, so packages, files and preferences
     * start over.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        Env.startServer();
        app = RuntimeEnvironment.getApplication();
        // Without this permission the Bluetooth calls of the printer code would be refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // FileProvider keeps the cache folder of the first test it served; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it can only be reached by reflection and has to be
        // cleared before each test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** the PrinterShare app is installed: it gates every printer choice */
    private void installPrinterShare() {
        // Only a package entry is registered; nothing of PrinterShare runs, and its started
        // intents are only read.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.dynamixsoftware.printershare.amazon";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** a certificate the form saved, in its preview once the PDF is downloaded */
    private PrintPreviewActivity preview(Object entity, String pdfUrl) throws Exception {
        // The preview marks this database record as printed later, so the record has to exist
        // first.
        App.db_dj.saveOrUpdate(entity);
        Intent it = new Intent(app, PrintPreviewActivity.class).putExtra("from", BaseActivity.FROM_FORM)
                .putExtra("jsonObj", JSON.toJSONString(entity)).putExtra("pdfUrl", Constant.API_HOST + pdfUrl);
        PrintPreviewActivity t = Robolectric.buildActivity(PrintPreviewActivity.class, it).setup().get();
        // Lets delayed posts run for six seconds of looper time, which starts the download the
        // preview schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Row 1 shows the sync state; it stops ending in "同步中.." once the download has succeeded
        // or failed.
        Env.waitFor("the download", () -> !rows(t).get(1).endsWith("同步中.."));
        return t;
    }

    private static <E> E cert(String certNo, Class<E> type) {
        // A JSON round trip gives a new entity object, so a test can change it without touching
        // the server's record.
        return JSON.parseObject(Env.server.certs.byNo.get(certNo).toJSONString(), type);
    }

    private static List<String> rows(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.listView1);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add((String) lv.getAdapter().getItem(i));
        return rows;
    }

    /** chooses the printer kind in the dialog; returns the screen started */
    private static Intent choose(Activity a, int which) {
        // The downloaded-file screen names its print button differently from the preview.
        a.findViewById(a instanceof ActivityPrinter ? R.id.print_btn : R.id.btn_print).performClick();
        // Dialog items by index: 0 is the Bluetooth printer screen, 1 PrinterShare, 2 the USB
        // printer screen, as the tests show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return shadowOf(a).getNextStartedActivity();
    }

    /** runs a printer screen while reading what it sends to the printer; returns the bytes */
    private static <A extends P> byte[] run(Class<A> printer, Intent it, Function<A, InputStream> sink) throws Exception {
        A p = Robolectric.buildActivity(printer, it).setup().get();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // The printer screen writes while it runs, so the bytes are drained on a second thread;
        // otherwise a pipe-backed sink could fill up and block it.
        Thread reader = new Thread(() -> {
            try (InputStream in = sink.apply(p)) {
                in.transferTo(got);
            } catch (Exception e) {
                // the printer screen stopped writing
            }
        });
        reader.start();
        Env.waitFor("the print", p::isFinishing);
        // Gives the reader up to five seconds to reach the end of the stream after the screen has
        // finished.
        reader.join(5000);
        // A screen that failed to print ends with a different result code, as the unpaired test
        // shows.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        return got.toByteArray();
    }

    private static int count(byte[] data, int... seq) {
        int n = 0;
        // Counts every place where seq starts, overlaps included: in {1,1,1} the pair 1,1 is
        // counted twice.
        for (int i = 0; i + seq.length <= data.length; i++) {
            int j = 0;
            while (j < seq.length && data[i + j] == (byte) seq[j]) j++;
            if (j == seq.length) n++;
        }
        return n;
    }

    private static String hex(byte[] b, int n) {
        StringBuilder sb = new StringBuilder();
        // Lower-case hex of the first n bytes, with two digits per byte.
        for (int i = 0; i < n; i++) sb.append(String.format("%02x", b[i]));
        return sb.toString();
    }

    /** the dots the bands of one copy put on the page (24 rows a band, columns from the left margin), from byte i on */
    private static boolean[][] dots(byte[] sent, int i) {
        // 87 bands of 24 rows, 1480 dot columns wide: the same sizes the band count and the render
        // width in the Bluetooth test use.
        boolean[][] dots = new boolean[87 * 24][1480];
        for (int band = 0, x = 0; i < sent.length; ) {
            // A 0x0d byte is a carriage return: the next band restarts at column 0.
            if (sent[i] == 0x0d) {
                x = 0;
                i++;
            } else if (sent[i + 1] == 0x24) {
                // Commands whose second byte is 0x24 set the left margin; they are 4 bytes long
                // and the decoder skips them, because the margin also arrives as a relative move.
                i += 4;
            } else if (sent[i + 1] == 0x4a) {
                // A feed ends a band; it is 3 bytes long, with the next rows starting 24 lower.
                band++;
                i += 3;
            } else if (sent[i + 1] == 0x5c) {
                // A relative move of a little-endian 16-bit count: bytes 12 00 move 18 columns
                // right.
                x += (sent[i + 2] & 0xff) | (sent[i + 3] & 0xff) << 8;
                i += 4;
            } else {
                // Anything else is taken as an image command: a 16-bit column count at bytes 3 and
                // 4, then 3 bytes (24 dots) for each column.
                int n = (sent[i + 3] & 0xff) | (sent[i + 4] & 0xff) << 8;
                // Dot c is row c % 24 of column x + c / 24, stored most significant bit first: c =
                // 0 is bit 7 of byte i + 5, c = 23 is bit 0 of byte i + 7, and c = 24 starts the
                // next column at byte i + 8.
                for (int c = 0; c < n * 24; c++) dots[band * 24 + c % 24][x + c / 24] = (sent[i + 5 + c / 8] >> (7 - c % 8) & 1) != 0;
                x += n;
                // Skips the 5 header bytes and 3 bytes for each column, then goes on with the next
                // command.
                i += 5 + 3 * n;
            }
        }
        return dots;
    }

    /** print settings saved on the settings screen */
    private static void saveSettings(int type, int top, int left, boolean twoCopies) {
        // Type 0 is the Bluetooth printer and 1 the other printer, matching the printer kinds the
        // later tests choose.
        Act_Printer_Setting s = Robolectric.buildActivity(Act_Printer_Setting.class).setup().get();
        ((Spinner) s.findViewById(R.id.spinner1)).setSelection(type);
        // Selecting a type fills the fields with that type's saved values through the looper, as
        // the read-back test shows; an idle before typing keeps them from overwriting the new
        // values.
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) s.findViewById(twoCopies ? R.id.radio3_1 : R.id.radio3_0)).setChecked(true);
        ((EditText) s.findViewById(R.id.margin_top_et)).setText(String.valueOf(top));
        ((EditText) s.findViewById(R.id.margin_left_et)).setText(String.valueOf(left));
        ((EditText) s.findViewById(R.id.margin_top2_et)).setText("4");
        // The second copy's top margin is always 4 here, which the USB test's feed count relies
        // on.
        s.findViewById(R.id.save_btn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsRecordAndDownloadsItsPdf() throws Exception {
        PrintPreviewActivity t = preview(cert("DA4101000001", DwaEntity.class), PDF_DWA);
        assertEquals("检疫证数据联网同步完成", rows(t).get(1));
        // The message text starts with the record's fields, laid out with tabs and line breaks.
        assertTrue(rows(t).get(0), rows(t).get(0).startsWith(
                "证\t\t号：DA4101000001\n货\t\t主：李明\n种\t\t类：猪\t\t数\t\t量：20头\n启运地：山东省济南市历城区\n"));
        // The preview keeps the downloaded PDF under nxt/printer, named by certificate number.
        File pdf = new File(Environment.getExternalStorageDirectory(), "nxt/printer/DA4101000001.pdf");
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
        assertTrue(t.findViewById(R.id.btn_print).isEnabled());
    }

    @Test
    public void previewReportsACertificateTheServerLacks() throws Exception {
        DwaEntity dwa = cert("DA4101000001", DwaEntity.class);
        // The same record under a number the server has no PDF for.
        dwa.CERTNO = "DA4101009999";
        PrintPreviewActivity t = preview(dwa, PDF_DWA);
        assertEquals("检疫证数据联网同步失败", rows(t).get(1));
    }

    @Test
    public void dascomPrinterPrintsOverBluetoothWithSettingsAndRecordIsMarkedPrinted() throws Exception {
        saveSettings(0, 2, 3, false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Any valid address works; the printer screen only needs one bonded device.
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        installPrinterShare();

        PrintPreviewActivity t = preview(cert("DA4101000001", DwaEntity.class), PDF_DWA);
        Intent it = choose(t, 0);
        assertEquals(P.class.getName(), it.getComponent().getClassName());
        // The printer bytes are read from the sink of the device's RFCOMM socket shadow.
        byte[] sent = run(P.class, it, p -> {
            try {
                return shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // the top margin (2 feeds), then every band starts at the left margin (3 * 6)
        assertEquals("1b4a121b4a120d1b241200", hex(sent, 11));
        // One feed of 24 rows ends each of the 87 bands on the page.
        assertEquals(87, count(sent, 0x1b, 0x4a, 0x18));
        assertTrue(count(sent, 0x1b, 0x2a, 0x27) > 0);
        // the dots are the page's ink, where the page has it: its margins stay white
        boolean[][] dots = dots(sent, 6);
        PDDocument pdf = Loader.loadPDF(new File(it.getStringExtra("pdf")));
        // A scale of 1 gives one pixel per point, so a page 595.28 points wide renders 1480 pixels
        // across, one pixel per dot column.
        BufferedImage page = new PDFRenderer(pdf).renderImage(0, 1480 / 595.28f);
        pdf.close();
        int both = 0, either = 0;
        for (int y = 0; y < dots.length; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // A pixel counts as ink when its low byte, the blue channel, is below 170.
                boolean ink = (page.getRGB(x, y) & 0xff) < 170;
                both += ink && dots[y][x] ? 1 : 0;
                either += ink || dots[y][x] ? 1 : 0;
            }
        }
        // Printed dots and page ink must overlap on more than 90% of the pixels that are set in
        // either one.
        assertTrue(both + " of " + either, both > 0.9 * either);

        // The preview gets the print screen's OK result; that is what marks the record as printed
        // and closes the preview.
        shadowOf(t).receiveResult(it, Activity.RESULT_OK, null);
        DwaEntity printed = App.db_dj.findFirst(Selector.from(DwaEntity.class).where("CERTNO", "=", "DA4101000001"));
        assertEquals("1", printed.PRINTSTATUS);
        assertEquals("200002", printed.SYNC_STATUS);
        assertTrue(t.isFinishing());
    }

    @Test
    public void dascomPrinterWithoutPairedPrinterReturnsUnprinted() throws Exception {
        // The PDF path does not exist either; the screen gives up before reading it, because no
        // device is bonded.
        Intent it = new Intent(app, P.class).putExtra("pdf", new File(app.getFilesDir(), "DA1.pdf").getPath());
        P p = Robolectric.buildActivity(P.class, it).setup().get();
        Env.waitFor("the answer", p::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        assertEquals("未找到已配对的打印机", ShadowToast.getTextOfLatestToast());
    }

    /** the USB printer: keeps what is written to it (Robolectric's own connection starts a new pipe on every claim) */
    @Implements(UsbDeviceConnection.class)
    public static class UsbPrinter extends ShadowUsbDeviceConnection {
        /**
         * Static and shared by every connection the app opens, so each test that uses it resets it
         * first.
         */
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Keeps every byte and reports all of them as sent, so the app never sees a short
            // transfer.
            sent.write(buffer, offset, length);
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The overload without an offset starts at 0 and records through the method above.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    @Test
    @Config(shadows = UsbPrinter.class)
    public void otherPrinterPrintsTwoCopiesPerSheetOverUsb() throws Exception {
        // Top margin 1, left margin 0, two copies on each sheet.
        saveSettings(1, 1, 0, true);
        UsbEndpoint out = new UsbEndpoint(0x01, 2, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, 2, 64, 0);
        UsbInterface itf = new UsbInterface(0, 0, "printer", 7, 1, 2);
        itf.setEndpoints(new Parcelable[] {out, in});
        UsbConfiguration conf = new UsbConfiguration(1, "printer", 0, 0);
        conf.setInterfaces(new Parcelable[] {itf});
        UsbDevice usbPrinter = new UsbDevice.Builder("/dev/bus/usb/001/002", 2237, 1, 7, 1, 2, "Dascom", "DS-1700", "1.0",
                new UsbConfiguration[] {conf}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // true grants the app permission for the device, so the printer screen does not need to
        // ask.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPrinter, true);
        installPrinterShare();

        PrintPreviewActivity t = preview(cert("DB4101000001", DwbEntity.class), PDF_DWB);
        Intent it = choose(t, 2);
        assertEquals(OtherPrinter.class.getName(), it.getComponent().getClassName());
        UsbPrinter.sent.reset();
        // The USB screen reads nothing back; an empty stream lets run() finish, and the bytes come
        // from UsbPrinter instead.
        run(OtherPrinter.class, it, p -> new ByteArrayInputStream(new byte[0]));
        byte[] sent = UsbPrinter.sent.toByteArray();
        // two copies: the second after its own top margin
        assertEquals(2 * 87, count(sent, 0x1b, 0x4a, 0x18));
        // Starts with one feed for the top margin of 1, then a carriage return and a left margin
        // of 0.
        assertEquals("1b4a120d1b240000", hex(sent, 8));
        // Feeds of 0x12: 1 for the first copy's top margin and 4 for the second copy's, the value
        // saveSettings writes.
        assertEquals(1 + 4, count(sent, 0x1b, 0x4a, 0x12));
    }

    @Test
    public void settingsAreReadBackAndIncompleteOnesRefused() {
        saveSettings(1, 5, 7, true);
        Act_Printer_Setting s = Robolectric.buildActivity(Act_Printer_Setting.class).setup().get();
        ((Spinner) s.findViewById(R.id.spinner1)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", ((EditText) s.findViewById(R.id.margin_top_et)).getText().toString());
        assertEquals("7", ((EditText) s.findViewById(R.id.margin_left_et)).getText().toString());
        assertEquals("4", ((EditText) s.findViewById(R.id.margin_top2_et)).getText().toString());
        assertTrue(((RadioButton) s.findViewById(R.id.radio3_1)).isChecked());

        ((EditText) s.findViewById(R.id.margin_left_et)).setText("");
        s.findViewById(R.id.save_btn).performClick();
        assertEquals("请将设置信息填写完整", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedFileGoesToPrinterShareAsPdf() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "sd_temp/cert_printer");
        dir.mkdirs();
        // The screen looks for the file under sd_temp/cert_printer by the name passed as pathurl.
        try (InputStream in = new URL(Constant.API_HOST + PDF_DWA + "DA4101000001").openStream()) {
            Files.copy(in, new File(dir, "ceshi.pdf").toPath());
        }
        installPrinterShare();
        ActivityPrinter a = Robolectric.buildActivity(ActivityPrinter.class,
                new Intent(app, ActivityPrinter.class).putExtra("pathurl", "ceshi.pdf")).setup().get();
        // Lets the screen's delayed work run, so its status row is filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("打印文档已生成", rows(a).get(0));
        Intent share = choose(a, 1);
        assertEquals("com.dynamixsoftware.printershare.ActivityPrintPDF", share.getComponent().getClassName());
        assertEquals("application/pdf", share.getType());
        // The intent hands over the file's own path and the PDF type.
        assertEquals(new File(dir, "ceshi.pdf").getPath(), share.getData().getPath());
    }

    @Test
    public void withoutPrinterShareThePreviewOffersItsInstall() throws Exception {
        PrintPreviewActivity t = preview(cert("CA4101000001", CpaEntity.class), PDF_CPA);
        // No PrinterShare is installed in this test, so printing offers to install it.
        t.findViewById(R.id.btn_print).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("必须安装打印控件", shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(t).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // handed on from the app's own cache, which no other app can write
        assertEquals("content", install.getData().getScheme());
        assertTrue(size(install.getData()) > 0);
    }

    /** the size the app's FileProvider gives for a file it hands on */
    private long size(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            // The cursor has the single SIZE column asked for, so column 0 is the file size.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void bothPrintEnginesPrintTheBitmapTheyAreGiven() throws Exception {
        File pdf = new File(app.getFilesDir(), "DA4101000001.pdf");
        try (InputStream in = new URL(Constant.API_HOST + PDF_DWA + "DA4101000001").openStream()) {
            Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Bitmap black = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        ByteArrayOutputStream bt = new ByteArrayOutputStream(), usb = new ByteArrayOutputStream();
        // Each engine gets a printer object whose Print_Send keeps the bytes in memory, so nothing
        // is really sent.
        new PdfPrint(pdf.getPath()).pic2printdata(new SmartPrint(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")) {
            public void Print_Send(byte[] data) {
                bt.write(data, 0, data.length);
            }
        }, black, 0, 0);
        new PrintPDF(pdf.getPath()).pic2printdata(new SmartPrintPDF(null) {
            public void Print_Send(byte[] data) {
                usb.write(data, 0, data.length);
            }
        }, black, 0, 0);
        // every dot of the black square, not the page's white corner
        assertEquals(48 * 48 / 8, count(bt.toByteArray(), 0xff));
        // 48 × 48 = 2304 black dots at 8 a byte make 288 bytes of 0xff for each engine.
        assertEquals(48 * 48 / 8, count(usb.toByteArray(), 0xff));
    }

    @Test
    public void printerScreenWithoutBluetoothSaysSoAndStillPrints() throws Exception {
        // Turns off the Bluetooth adapter; the screen must say so but still leave printing
        // possible.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        File dir = new File(Environment.getExternalStorageDirectory(), "sd_temp/cert_printer");
        dir.mkdirs();
        // An empty file is enough here; the test only checks the toast and the button.
        new File(dir, "ceshi.pdf").createNewFile();
        ActivityPrinter a = Robolectric.buildActivity(ActivityPrinter.class,
                new Intent(app, ActivityPrinter.class).putExtra("pathurl", "ceshi.pdf")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("蓝牙设备不存在！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.print_btn).isEnabled());
    }

    @Test
    public void testScreenPrintsAChosenDocumentAndInstallsFromItsOwnCache() throws Exception {
        ActivityPrinte a = Robolectric.buildActivity(ActivityPrinte.class).setup().get();
        // button1 asks for a document; the next started activity is that request, and the test
        // answers it with the registered content URI.
        a.findViewById(R.id.button1).performClick();
        Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        shadowOf(app.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("%PDF-1.4".getBytes()));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(doc));

        // PrinterShare is missing and its installer cannot be copied: a folder has its name
        File apk = new File(app.getCacheDir(), ActivityPrinte.PRINTER_FILE_NAME);
        // A folder with the installer's name makes copying the installer fail, so the install
        // reports failure.
        apk.mkdirs();
        a.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
        apk.delete();
        a.findViewById(R.id.button2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the folder removed the installer is copied into the cache, and the shared URI
        // reports exactly that file's size.
        assertEquals(apk.length(), size(shadowOf(a).getNextStartedActivity().getData()));

        installPrinterShare();
        a.findViewById(R.id.button2).performClick();
        // With PrinterShare present, button2 hands over a file that holds the chosen document's
        // bytes.
        File printed = new File(shadowOf(a).getNextStartedActivity().getData().getPath());
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(printed.toPath())));
    }
}
