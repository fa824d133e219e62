/*
 * Prints one certificate through an external print app. onCreate reads the CERTNO and pdfUrl
 * extras and downloads pdfUrl+CERTNO to CERTNO.pdf under /nxt/printer/ on external storage. The
 * print button is enabled only after that download succeeds. Pressing it prints the file if the
 * app in PRINT_PACKAGE is installed; otherwise it offers to install an APK copied from assets. The
 * result comes back under a request code chosen by the CERTNO prefix. onActivityResult uses that
 * code to mark the matching table row printed, opens that table's list screen and closes this one.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.CpaEntity;
import com.zaltefen.ydzf.henan.jysb.model.CpbEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwaEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwbEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Act_Printer extends BaseActivity {
	Button btn_print;
	TextView tv_certno;
	String pdfDir = "";
	String pdfFilePath = "";
	/**
	 * Index i ties TAG[i], REQUEST_CODE_PRINTER[i] and the entity checked in onActivityResult, for
	 * example "DB" → 77 → DwbEntity and "CB" → 99 → CpbEntity. All three must keep the same order.
	 */
	static final String[] TAG={"DA","DB","CA","CB"};
	static final String[] CLASSNAME = {"com.zaltefen.ydzf.henan.jysb.function.Act_DWA_List","com.zaltefen.ydzf.henan.jysb.function.Act_DWA_List",
		"com.zaltefen.ydzf.henan.jysb.function.Act_DWA_List","com.zaltefen.ydzf.henan.jysb.function.Act_DWA_List"};
	
	String CERTNO = "";
	public final static String PRINT_PACKAGE = "com.dynamixsoftware.printershare.amazon";
	public final static String PRINT_PDF_ACTION = "com.dynamixsoftware.printershare.ActivityPrintPDF";
	static final int[] REQUEST_CODE_PRINTER={66,77,88,99};
	public final static String PRINTER_FILE_NAME = "Printer.apk";
	TextView downloadMsg;
	String pdfUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_printer);
		((TextView) findViewById(R.id.def_head_tv)).setText("");
		// Both extras are required. Without any extras, getExtras() returns null and this line
		// throws.
		CERTNO = getIntent().getExtras().getString("CERTNO");
		pdfUrl = getIntent().getExtras().getString("pdfUrl");
		// The test passes only when "B" appears after the first character. For "DB01", indexOf is
		// 1, so example_1 is shown; a "B" at index 0 gives 0 and fails the test.
		if(CERTNO.indexOf("B") > 0){
			((ImageView)findViewById(R.id.imageView1)).setImageResource(R.drawable.example_1);
		}
		tv_certno = (TextView) findViewById(R.id.textView1);
		btn_print = (Button) findViewById(R.id.button1);
		tv_certno.setText(CERTNO);
		btn_print.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPrinter();

			}
		});
		downloadMsg = (TextView) findViewById(R.id.textView2);
		downloadMsg.setText("注：预览版不支持保存，现打印测试检疫合格证明。");
		
		pdfDir = Environment.getExternalStorageDirectory().getPath()
				+ "/nxt/printer/";
		createDir(pdfDir);// 文件存储目录
		// For example, CERTNO "DA001" gives .../nxt/printer/DA001.pdf, downloaded from
		// pdfUrl+"DA001".
		pdfFilePath = pdfDir + CERTNO + ".pdf";

		downloadMethod(pdfUrl + CERTNO, pdfFilePath);

	}

	/**
	 * Prints the file already downloaded to pdfFilePath. Whether the print app is installed is
	 * checked on every press, so installing it from the dialog takes effect on the next press.
	 */
	private void initPrinter() {
		if (appIsInstalled(getApplicationContext())) {
			print(new File(pdfFilePath));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("安装提示");
			builder.setMessage("必须安装打印控件");
			builder.setPositiveButton("安装",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							installPrinter();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}

	}

	/**
	 * 从网址下载PDF文件
	 * 
	 * @param fileUrl
	 * @param filePath
	 */
	public void downloadMethod(String fileUrl, String filePath) {
		HttpUtils http = new HttpUtils();

		http.download(fileUrl, filePath, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				// Disabled until onSuccess runs. After a failure the button stays disabled, so
				// nothing is printed from a partial file.
				btn_print.setEnabled(false);
				downloadMsg.setText("联网同步中..");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				downloadMsg.setText("联网同步中...");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				error.printStackTrace();
				downloadMsg.setText("联网同步失败");
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				downloadMsg.setText("联网同步完成");
				btn_print.setEnabled(true);
				btn_print
						.setBackgroundResource(R.drawable.shape_btn_selector);

			}
		});

	}

	/**
	 * This function will make printing job of specified file. Example of
	 * printing pdf file
	 * 
	 * @param f
	 *            file to print
	 */
	public void print(File f) {
		Intent mIntent = new Intent();
		ComponentName comp = new ComponentName(PRINT_PACKAGE, PRINT_PDF_ACTION);
		Intent intent = new Intent();

		intent.setComponent(comp);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(f), "application/pdf");
	
		
		// Compares the first two characters of CERTNO with each TAG. For example, "CA12" matches
		// i=2 and starts with request code 88. With no match, nothing starts. A CERTNO shorter
		// than two characters makes substring throw.
		for(int i=0;i<REQUEST_CODE_PRINTER.length;i++){
			
			App.showLog(CERTNO+"---"+TAG[i]);
			if(CERTNO.substring(0, 2).equals(TAG[i])){
				startActivityForResult(intent, REQUEST_CODE_PRINTER[i]);
			}
		}
		
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent. That exception is
	 * the only signal used.
	 */
	public static boolean appIsInstalled(Context context) {
		boolean appInstalled = false;
		try {
			context.getPackageManager().getPackageInfo(PRINT_PACKAGE, 0);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}
		return appInstalled;

	}

	public void installPrinter() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		    
		// A null return means the asset copy failed, so the install stops with a toast.
		File file = getAssetFileToCacheDir(Act_Printer.this, PRINTER_FILE_NAME);
		if (file == null) {
			Toast.makeText(getApplicationContext(), "安装失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The authority must equal the package name plus ".fileprovider". The read-permission flag
		// lets the installer open the cached APK.
		intent.setDataAndType(
				FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivity(intent);

	}

	/**
	 * 拷贝apk到应用自己的缓存目录暂存，并返回apk的本地地址
	 * 
	 * @param context
	 * @param fileName
	 * @return 暂存后的文件，出错时为null
	 */
	public static File getAssetFileToCacheDir(Context context, String fileName) {
		// Returns null on any exception. Otherwise it returns a cache file holding the asset
		// bytes, overwriting an earlier copy of the same name because FileOutputStream truncates.
		try {
			File cacheDir = context.getCacheDir();
			final String cachePath = cacheDir.getAbsolutePath()
					+ File.separator + fileName;
			File file = new File(cachePath);
			file.createNewFile();
			try (InputStream is = context.getAssets().open(fileName);
					FileOutputStream fos = new FileOutputStream(file)) {
				byte[] temp = new byte[1024];
				int i = 0;
				// read returns -1 at end of stream, which ends the loop. The buffer is never
				// empty, so read does not return 0.
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the app's external cache directory, creating it if it does not exist.
	 */
	public static File getCacheDir(Context context) {

		final File dir = context.getExternalCacheDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 创建PDF存放目录
	 * 
	 * @param dirStr
	 * @return
	 */
	public String createDir(String dirStr) {
		// mkdirs also creates missing parents. The path is returned whether or not creation
		// succeeded.
		File dir = new File(dirStr);
		if (!dir.exists())
			dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * 接收打印返回的结果，成功则更新打印状态并进入对应列表，否则关闭当前页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Toast.makeText(getApplicationContext(), requestCode+"---"+resultCode, Toast.LENGTH_SHORT).show();
		// A result code of RESULT_OK (-1) or 1 counts as printed. Any other code just closes the
		// screen without touching the database.
		if (resultCode == RESULT_OK || resultCode == 1) {
			if (requestCode == REQUEST_CODE_PRINTER[0]) {
				try {
					// Takes the first row with this CERTNO, sets PRINTSTATUS to "1" and sets
					// SYNC_STATUS, then saves it. The list screen still opens if the database call
					// throws.
					DwaEntity dwa = App.db_dj.findFirst(Selector.from(DwaEntity.class).where("CERTNO","=",CERTNO));
					dwa.PRINTSTATUS = "1";
					dwa.SYNC_STATUS = "200002";
					App.db_dj.saveOrUpdate(dwa);
				} catch (DbException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(getApplicationContext(),Act_DWA_List.class));
			}
			if (requestCode == REQUEST_CODE_PRINTER[1]) {
				try {
					DwbEntity dwb = App.db_dj.findFirst(Selector.from(DwbEntity.class).where("CERTNO","=",CERTNO));
					dwb.PRINTSTATUS = "1";
					dwb.SYNC_STATUS = "200002";
					App.db_dj.saveOrUpdate(dwb);
				} catch (DbException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(getApplicationContext(),Act_DWB_List.class));
			}
			if (requestCode == REQUEST_CODE_PRINTER[2]) {
				try {
					CpaEntity cpa = App.db_dj.findFirst(Selector.from(CpaEntity.class).where("CERTNO","=",CERTNO));
					cpa.PRINTSTATUS = "1";
					cpa.SYNC_STATUS = "200002";
					App.db_dj.saveOrUpdate(cpa);
				} catch (DbException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(getApplicationContext(),Act_CPA_List.class));
			}
			if (requestCode == REQUEST_CODE_PRINTER[3]) {
				try {
					CpbEntity cpb = App.db_dj.findFirst(Selector.from(CpbEntity.class).where("CERTNO","=",CERTNO));
					cpb.PRINTSTATUS = "1";
					cpb.SYNC_STATUS = "200002";
					App.db_dj.saveOrUpdate(cpb);
				} catch (DbException e) {
					e.printStackTrace();
				}
				startActivity(new Intent(getApplicationContext(),Act_CPB_List.class));
			}
			
			// Finishes after starting the list, so Back does not return to this screen.
			this.finish();

		} else {
			finish();
		}
	}

}
