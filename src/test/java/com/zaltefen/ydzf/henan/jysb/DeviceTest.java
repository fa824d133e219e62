/*
 * Exercises the device screens under Robolectric: QR scanning from a built camera frame, a marker
 * map, audio recording with storage and upload, a signature pad, photo and video capture with
 * upload, route planning, and the device UUID. setUp starts the test server, logs in and registers
 * a media-store provider, so capture steps can resolve files. Camera, recorder, player and speech
 * run as Robolectric shadows. The tests fire callbacks, write capture files and deliver activity
 * results themselves. They then check the screen's result intent and the bytes the server's upload
 * store received. The static Bimp lists are shared between screens, so photo and video tests clear
 * them first.
 */
package com.zaltefen.ydzf.henan.jysb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.zaltefen.ydzf.henan.jysb.device.DeviceUuidFactory;
import com.zaltefen.ydzf.henan.jysb.function.Activity_Map;
import com.zaltefen.ydzf.henan.jysb.function.PhotoView;
import com.zaltefen.ydzf.henan.jysb.function.VideoViewActivity;
import com.zaltefen.ydzf.henan.jysb.handsign.WritePadDialog;
import com.zaltefen.ydzf.henan.jysb.navi.SimpleNaviRouteActivity;
import com.zaltefen.ydzf.henan.jysb.navi.TTSController;
import com.zaltefen.ydzf.henan.jysb.scan.SaomiaoActivity;
import com.zaltefen.ydzf.henan.jysb.utils.Bimp;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.navi.AMapNavi;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device screens the web pages use: scanner, map, recording, signature, photos, video, navigation. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /** the phone's media store, which scans a file the camera app is to write */
    public static class MediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        public boolean onCreate() {
            // The provider must report success from onCreate to be used.
            return true;
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Query, type, insert, delete and update do nothing and return null or 0.
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Env.startServer();
        Env.login("zhangsan", "123456");
        // Registered under the platform media-store authority, so calls to that authority during
        // capture reach this provider.
        Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
    }

    @Test
    public void scannerGivesBackTheCodeOfACameraFrame() throws Exception {
        SaomiaoActivity scan = Robolectric.buildActivity(SaomiaoActivity.class).setup().get();
        SurfaceHolder holder = ((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder();
        // The fake surface announces nothing by itself. Calling surfaceCreated on every registered
        // callback lets the scanner set up its camera, which the next line reads.
        for (SurfaceHolder.Callback c : shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Sized for the default NV21 preview: width*height luma bytes plus half as many chroma
        // bytes. For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // An all mid-grey frame holds no code.
        java.util.Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue("a frame without a code keeps the scanner open", !scan.isFinishing());

        // The code is square with its side equal to the frame height, so it fits when the frame is
        // at least as wide as it is tall.
        BitMatrix qr = new QRCodeWriter().encode("DA4101000001", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is overwritten: 0 where a module is set, 255 elsewhere,
                // including everything right of the code.
                frame[y * size.width + x] = x < qr.getWidth() && qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A readable code finishes the scanner at once with the code in the result.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("DA4101000001", shadowOf(scan).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void mapShowsTheMarkersAndATapGivesBackItsId() {
        String data = "[{\"GPS_X\":\"113.65\",\"GPS_Y\":\"34.76\",\"DESCRIPTION\":\"郑州屠宰场\",\"_NONCE_ID\":\"n1\",\"ID\":\"p1\"},"
                + "{\"GPS_X\":\"114.30\",\"GPS_Y\":\"34.80\",\"DESCRIPTION\":\"开封养殖场\",\"_NONCE_ID\":\"n2\",\"ID\":\"p2\"}]";
        Activity_Map map = Robolectric.buildActivity(Activity_Map.class, new Intent().putExtra("data", data)).setup().get();
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.bmapView);
        // One child view per marker, in the order of the data.
        assertEquals(2, mapView.getChildCount());
        // Clicking the second marker returns its ID and nonce id.
        mapView.getChildAt(1).performClick();
        assertTrue(map.isFinishing());
        assertEquals("p2", shadowOf(map).getResultIntent().getStringExtra("ID"));
        assertEquals("n2", shadowOf(map).getResultIntent().getStringExtra("_NONCE_ID"));
    }

    @Test
    public void recordingIsStoredUploadedAndItsUrlGivenBack() throws Exception {
        RecordingCardActivity rec = Robolectric.buildActivity(RecordingCardActivity.class).setup().get();
        File audio = RecordingCardActivity.iRecAudioFile;
        // Bytes are written into the static recording file, since the shadow recorder writes none.
        Files.write(audio.toPath(), "aac".getBytes());
        // Pressing the talk button ends the recording and opens the popup with the save option.
        rec.findViewById(R.id.bt_say).performClick();
        View save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save);
        save.performClick();
        // The save goes to file.db, keyed by the file path, with the file type recording.
        FileData stored = DbUtils.create(rec, "file.db").findById(FileData.class, audio.getPath());
        assertEquals("recording", stored.fileType);

        rec.findViewById(R.id.print_btn).performClick();
        // The upload finishes the screen when the server answers.
        Env.waitFor("the upload", rec::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
        String url = shadowOf(rec).getResultIntent().getStringExtra("url");
        // The returned url ends with the server's upload folder and the file name.
        assertTrue(url, url.endsWith("/upLoadTMP/FUL/" + audio.getName()));
        assertArrayEquals("aac".getBytes(), Env.server.uploads.files.get(audio.getName()));
    }

    @Test
    public void recordingStoppedTwiceListenedToOrLeftKeepsTheScreenAndFreesTheRecorder() {
        // Any player call in an invalid state fails the test. Listening to an unreadable file must
        // therefore not misuse the player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        RecordingCardActivity rec = Robolectric.buildActivity(RecordingCardActivity.class).setup().get();
        rec.findViewById(R.id.bt_say).performClick();
        // the player cannot read the file: nothing plays
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.shiting).performClick();
        // A second press must not break the recorder's state.
        rec.findViewById(R.id.bt_say).performClick();

        ActivityController<RecordingCardActivity> left = Robolectric.buildActivity(RecordingCardActivity.class).setup();
        MediaRecorder recorder = ReflectionHelpers.getField(left.get(), "iMediaRecorder");
        // Leaving the screen must release its recorder.
        left.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    /** the microphone is held by another app */
    @Implements(MediaRecorder.class)
    public static class BusyMic extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Throws as the platform does when the microphone is held elsewhere. The screen must
            // toast 录音失败 and finish.
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = BusyMic.class)
    public void recordingThatCannotStartIsReported() {
        RecordingCardActivity rec = Robolectric.buildActivity(RecordingCardActivity.class).setup().get();
        assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
        assertTrue(rec.isFinishing());
    }

    /** presses 上传; true when the screen reports the failure and stays */
    private static boolean refused(Activity screen) throws Exception {
        // Counting toasts tells a new toast from an old one with the same text.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.print_btn).performClick();
        // Either finishing or a new toast ends the wait; the return value then requires the
        // failure case.
        Env.waitFor("the upload", () -> screen.isFinishing() || ShadowToast.shownToastCount() > toasts);
        return !screen.isFinishing() && "上传失败".equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadsTheServerRefusesAreReportedNotGivenBack() throws Exception {
        // An expired token makes the server refuse uploads from both screens.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.spName, Context.MODE_PRIVATE).edit().putString("tokens", "expired").commit();
        RecordingCardActivity rec = Robolectric.buildActivity(RecordingCardActivity.class).setup().get();
        assertTrue(refused(rec));
        Bimp.drr.clear();
        Bimp.bmp.clear();
        // PhotoView uploads the paths in Bimp.drr, so one existing file is placed there.
        Bimp.drr.add(RecordingCardActivity.iRecAudioFile.getPath());
        assertTrue(refused(Robolectric.buildActivity(PhotoView.class, new Intent().putExtra("type", "1")).setup().get()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signatureDrawnOnThePadIsHandedToTheCaller() {
        // A plain activity only to own the dialog.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] signed = new Object[1];
        Map<String, Object> size = new HashMap<>();
        size.put("WIDTH", "300");
        // The height is empty; only the width is checked below.
        size.put("HEIGHT", "");
        WritePadDialog pad = new WritePadDialog(host, o -> signed[0] = o, size);
        pad.show();
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, each of the three buttons is laid out with nonzero height.
        for (int button : new int[] {R.id.tablet_ok, R.id.tablet_clear, R.id.tablet_cancel}) assertTrue(pad.findViewById(button).getHeight() > 0);
        View paper = ((FrameLayout) pad.findViewById(R.id.tablet_view)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A stroke from (10,10) to (200,100). Its midpoint (105,55) lies on the line and must be
        // black, while (250,10) lies off it and stays white.
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 100, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 100, 0));
        pad.findViewById(R.id.tablet_ok).performClick();
        Bitmap sign = (Bitmap) signed[0];
        // The bitmap width follows the WIDTH entry, 300.
        assertEquals(300, sign.getWidth());
        assertEquals(Color.BLACK, sign.getPixel(105, 55));
        assertEquals(Color.WHITE, sign.getPixel(250, 10));
    }

    /** the camera app took the picture or video into the file the screen asked for */
    private static void shoot(Activity screen, Intent capture, byte[] content) throws Exception {
        // The screen names its output file as a file URI in EXTRA_OUTPUT. The content is written
        // there, then RESULT_OK is delivered for that same intent.
        File out = new File(((android.net.Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream f = new FileOutputStream(out)) {
            f.write(content);
        }
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static JSONArray uploaded(Activity screen) throws Exception {
        screen.findViewById(R.id.print_btn).performClick();
        Env.waitFor("the upload", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The screen returns the urls of its uploads as a JSON array under AIS-RESULT.
        return JSON.parseArray(shadowOf(screen).getResultIntent().getStringExtra("AIS-RESULT"));
    }

    @Test
    public void photosTakenAreUploadedAndTheirUrlsGivenBack() throws Exception {
        Bimp.drr.clear();
        Bimp.bmp.clear();
        PhotoView photos = Robolectric.buildActivity(PhotoView.class, new Intent().putExtra("type", "1")).setup().get();
        // Item 0 of the source dialog starts the camera capture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent capture = shadowOf(photos).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shoot(photos, capture, jpeg.toByteArray());
        // After one photo the grid holds two cells: the photo and one more.
        assertEquals(2, ((GridView) photos.findViewById(R.id._gridView)).getAdapter().getCount());

        JSONArray urls = uploaded(photos);
        String name = new File(Bimp.drr.get(0)).getName();
        assertEquals(1, urls.size());
        assertTrue(urls.getString(0), urls.getString(0).endsWith("/upLoadTMP/FUL/" + name));
        // The server received exactly the JPEG bytes, under the file's name.
        assertArrayEquals(jpeg.toByteArray(), Env.server.uploads.files.get(name));
    }

    @Test
    public void videoRecordedIsUploadedAndItsUrlGivenBack() throws Exception {
        Bimp.drr.clear();
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        // The video screen starts the capture intent by itself during setup.
        Intent capture = shadowOf(video).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        shoot(video, capture, "mp4".getBytes());
        // The video view is shown once the capture returns.
        assertEquals(View.VISIBLE, video.findViewById(R.id.videoView).getVisibility());

        JSONArray urls = uploaded(video);
        assertTrue(urls.getString(0), urls.getString(0).endsWith(".mp4"));
        assertArrayEquals("mp4".getBytes(), Env.server.uploads.files.get(new File(Bimp.drr.get(0)).getName()));
    }

    @Test
    public void navigationAsksTheEngineForTheRouteBetweenThePagesPoints() {
        // The speech controller is initialised and registered as the navigation listener, so the
        // route event is spoken. The last spoken text is checked below.
        TTSController tts = TTSController.getInstance(RuntimeEnvironment.getApplication());
        tts.init();
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).setAMapNaviListener(tts);
        // X extras are longitudes and Y extras latitudes, as the getRouteFrom assertions show.
        Intent it = new Intent().putExtra("mNaviStartX", "113.65").putExtra("mNaviStartY", "34.76")
                .putExtra("mNaviEndX", "114.30").putExtra("mNaviEndY", "34.80");
        Robolectric.buildActivity(SimpleNaviRouteActivity.class, it).setup();
        AMapNavi navi = AMapNavi.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(34.76, navi.getRouteFrom().get(0).getLatitude(), 0);
        assertEquals(113.65, navi.getRouteFrom().get(0).getLongitude(), 0);
        assertEquals(34.80, navi.getRouteTo().get(0).getLatitude(), 0);
        // The listener speaks the completion phrase once the route is planned.
        assertEquals("路径规划完成", shadowOf(ReflectionHelpers.<android.speech.tts.TextToSpeech>getField(tts, "tts")).getLastSpokenText());
    }

    @Test
    public void deviceUuidStaysTheSameForTheInstall() {
        // Two separate factories on the same application must give the same id.
        assertEquals(new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid(),
                new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid());
    }
}
