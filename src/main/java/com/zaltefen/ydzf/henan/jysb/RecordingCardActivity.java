/*
 * Records microphone audio to an AAC file in an MPEG-4 container as soon as the screen opens, then
 * lets the user stop, play back, save a database record for the file, or upload it. onCreate
 * resolves the output directory and calls star, which sets iRecAudioFile and filePath. The stop
 * button releases the recorder and opens a popup whose save and listen actions both read those
 * fields. The upload button runs runnable on a new thread, which posts filePath to the server and
 * hands the reply to handler; handler returns the file URL and closes the screen only on an "OK"
 * reply.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.utils.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingCardActivity extends BaseActivity implements OnClickListener {
	private MediaRecorder iMediaRecorder;
	/**
	 * Static, so the most recent recording stays reachable after this activity ends; each call to
	 * star replaces it.
	 */
	public static File iRecAudioFile;
	public static File iRecAudioDir;
	private String iTempFileNameString = "AHD_iRecorder_";
	private boolean isSDCardExit;// 判断SD卡状态
	private String filename;
	private FileDao dao;
	private FileData file;
	private PopupWindow pop;
	private View popView;
	private ImageView iv;
	private AnimationDrawable ad;
	private Button print_btn;// 上传录音
	private Context context;
	private String filePath;
	private ImageView mImgback;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_activity);
		context = this;
		dao = new FileDao(context);
		mImgback = (ImageView) findViewById(R.id.def_head_back);
		mImgback.setOnClickListener(new ClickListener(this));
		title = (TextView) findViewById(R.id.def_head_tv);
		title.setText("录音");
		print_btn = (Button) this.findViewById(R.id.print_btn);
		print_btn.setVisibility(View.VISIBLE);
		print_btn.setText("上传");
		print_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new Thread(runnable).start();

			}
		});
		iv = (ImageView) findViewById(R.id.myframeanim);

		ad = (AnimationDrawable) iv.getBackground();

		isSDCardExit = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// The directory is only set when external storage is mounted; otherwise iRecAudioDir keeps
		// whatever value the static field already holds, possibly null.
		if (isSDCardExit) {
			iRecAudioDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath().toString() + "/DCIM/Camera/nyzf");
		}
		// mkdirs also creates missing parent folders, so createTempFile can write into this one.
		if (iRecAudioDir != null && !iRecAudioDir.exists()) {
			iRecAudioDir.mkdirs();
		}
		star();
	}

	/**
	 * 开始录音
	 */
	public void star() {
		ad.start();
		if (!isSDCardExit) {
			Toast.makeText(this, "请插入SD Card", Toast.LENGTH_LONG).show();
		}
		try {
			// 通过File.createTempFile获取一个文件实例
			iRecAudioFile = File.createTempFile(
					iTempFileNameString, ".aac", iRecAudioDir);
			iMediaRecorder = new MediaRecorder();
			// MediaRecorder needs source, then format, then encoder, then output file before
			// prepare; a wrong order throws IllegalStateException, which the catch turns into a
			// failure toast that closes the screen.
			iMediaRecorder
					.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置录制文件输出格式
			iMediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			iMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			filePath = iRecAudioFile.getAbsolutePath();
			iMediaRecorder.setOutputFile(filePath);
			iMediaRecorder.prepare();
			iMediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			showToast("录音失败");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.def_head_back:
			finish();
			break;
		case R.id.bt_say:
			ad.stop();
			// Stopping before release finishes the file; setting the field to null keeps onDestroy
			// from releasing the recorder again.
			if (iMediaRecorder != null) {
				iMediaRecorder.stop();
				iMediaRecorder.release();
				iMediaRecorder = null;
			}
			recordSelect();
			break;
		default:
			break;
		}
	}

	public void recordSelect() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// This freshly inflated copy of the layout serves only as the anchor the popup is shown
		// against.
		View parent = inflater.inflate(R.layout.recording_activity, null);
		popView = inflater.inflate(R.layout.record_select, null);
		pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);// 在屏幕底部显示PopupWindow

		popView.findViewById(R.id.save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the file is gone, filename keeps its earlier value (null on a first save),
				// and the record is still inserted.
				if (iRecAudioFile.exists()) {
					filename = filePath.substring(filePath
							.lastIndexOf("/") + 1);
				}
				System.out.println("音频文件地址=="+filePath);
				file = new FileData(filename, "recording", "0", "no",
						time(), filePath);
				dao.insert(file);
				showToast("保存成功！");
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				System.out.println(file.getFilePath() + "filePathfilePath");
				File f = new File(file.getFilePath());
				if (f.exists()) {
					System.out.println("true");
				}
			}
		});
		popView.findViewById(R.id.shiting).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Playback is skipped before any recording exists or after the file has
						// been deleted.
						if (iRecAudioFile != null
								&& iRecAudioFile.exists()) {
							play();
						}
					}
				});
	}

	public void play() {
		// A new player is created on every listen tap; failures are only logged, so the user sees
		// nothing.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			// 准备播放
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 格式化系统时间
	private String time() {
		// Gives a fixed-width local timestamp of 19 characters, which is stored with each saved
		// record.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Handles leaving while recording or with the popup open; here the recorder is released
		// without being stopped first.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		}
		if (iMediaRecorder != null) {
			iMediaRecorder.release();
			iMediaRecorder = null;
		}
	}

	/**
	 * Runs on a worker thread because postFileMethod does network I/O. The returned URL is built
	 * from API_HOST and the local file name, not from the server reply.
	 */
	Runnable runnable = new Runnable() {


		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();
			HttpUtil httpUtil = new HttpUtil();
			File f = new File(filePath);
			String value = httpUtil.postFileMethod(
					f,Constant.API_HOST_FUL_URL,
					sp.getString("tokens", ""));
			data.putString("value", value);
			data.putString("url",Constant.API_HOST + "/upLoadTMP/FUL/" + f.getName());
			msg.setData(data);
			msg.what = 2;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created as a field during construction, so it is bound to the main thread's looper and may
	 * show toasts and finish the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Any reply other than exactly "OK", including null, counts as a failure and keeps
				// the screen open for another try.
				if (!"OK".equals(msg.getData().getString("value"))) {
					showToast("上传失败");
					break;
				}
				showToast("上传成功!");
				Log.i("mylog", "请求结果为-->" + msg.getData().getString("value"));
				// Passes the uploaded file's URL back to the activity that started this one for a
				// result.
				setResult(RESULT_OK, new android.content.Intent().putExtra("url", msg.getData().getString("url")));
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
