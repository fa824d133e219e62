/*
 * Shows a splash image whose three-second entrance animation, once it ends, posts a version check
 * whose reply comes back to mHandler as message 2. The handler sends message 1 to the login
 * result, message 2 to the update check and any other code to ActivityGuide. When the server's
 * version code is higher than the installed one, a dialog offers the update. Accepting installs an
 * APK already on disk, or downloads it into a .temp file under a progress dialog, renames it to
 * .apk and installs it. Otherwise the guide screen opens.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.model.NaviEntity;
import com.zaltefen.ydzf.henan.jysb.model.Version;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppManager;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 载入画面
 */
public class ActivityLead extends BaseActivity {

	private static String apkName; // APK名称
    Dialog downloadDialog; // 下载对话框
    /**
     * Set by getUpdate and read by showDownloadDialog when the download starts.
     */
    private static String newUrl;//最新版本网址 
    /**
     * Static so that login, which reads it from preferences, and loginSuccess, which writes it
     * back, see the same value.
     */
    private static String password;
    private static String userName;
	
    /**
     * Path of the partial download ending in .temp; replacing .temp with .apk gives the final
     * file, which is checked before downloading and installed afterwards.
     */
    String target;//下载路径;
    /**
     * Assigned by downloadApk and cancelled from both cancel paths of the download dialog.
     */
    HttpHandler handler; // 下载任务，用于取消下载
    
	ImageView loadingImg;
	
	private Handler mHandler;
	TextView mProgressText; // 下载进度栏提示
	ProgressBar mProgress; // 下载进度条
	/**
	 * Evaluated once when the class is initialized, so every check in the process reuses the same
	 * nonce_id value.
	 */
	public final static String	UPDATE_VERSIONS_URL= Constant.API_HOST_WEB+"?nonce_id="+AppStaticUtil.getUUID()+"&apkType=TSB"+"&view_code="+"version";	
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
		load();
	}
	
	public void load() {
		View view = View.inflate(this, R.layout.activity_lead, null);
		this.setContentView(view);
		loadingImg = (ImageView)view.findViewById(R.id.imageView2);
		Animation entrance=AnimationUtils.loadAnimation(this, R.anim.entrance);
		// Overrides the duration from the animation resource so the splash lasts three seconds
		// before the check is sent.
		entrance.setDuration(3000);
		entrance.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Message code 2 makes the handler pass the reply text to getUpdate.
				API.get().sendPost(UPDATE_VERSIONS_URL, new RequestParams(), mHandler, 2);
			}
		});
		
		loadingImg.startAnimation(entrance);
	}
	
	private void initHandler() {
		mHandler = new BaseHandler(this){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			
				// msg.obj is turned into a string for codes 1 and 2, so those replies must carry a
				// non-null object.
				switch ( msg.what ) {
					case 1:
						loginSuccess(msg.obj.toString());
						break;
					case 2:
						getUpdate(msg.obj.toString());
						break;
					default:
						loginFail();
						break;
				}
				
			}
		};
	}
	 
    
    /**
     * Builds a login request from saved credentials; an empty username or password skips the
     * request and opens the guide screen. The server reply arrives as message 1.
     */
    private void login() {
    	try {
			// A failure to create the NaviEntity table is only logged, so the login still goes
			// ahead.
			App.db_cfg.createTableIfNotExist(NaviEntity.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
    	 
    	userName = sp.getString("username", "");
    	password = sp.getString("password", "");
    	
    	if(userName.equals("") || password.equals("")) {
    		loginFail();
    	} else {
    		RequestParams params = new RequestParams();
    		params.addBodyParameter("username", userName);
    		params.addBodyParameter("password", password); //md5加密后的密码
    		params.addBodyParameter("version", sp.getString("version", "APP.1.01"));
    		params.addBodyParameter("IMEI", App.get().getIMEI());
    		params.addBodyParameter("GPS_X", App.GPS_X);
    		params.addBodyParameter("GPS_Y", App.GPS_Y);
    		API.get().sendPost(Constant.API_LOGIN, params, mHandler, 1);
    	}
	}
    
    private void loginSuccess(String result) {
    	try {
			JSONObject o = new JSONObject(result);
			// A result of 0 marks success; any other value, or a missing key that makes the JSON
			// lookups throw, ends in loginFail.
			if  (o.getInt("result") == 0 ) {
				JSONObject p = o.getJSONObject("paras");
				editor.putString("levelname", p.getString("LEVELSNAME"));
				editor.putString("REALNAME", p.getString("REALNAME"));
				editor.putString("WORKUNIT", p.getString("WORKUNIT"));
				editor.putString("username", p.getString("USERNAME"));
				// Stores the password read in login, not one taken from the reply.
				editor.putString("password", password);
				editor.putString("msg", o.getString("msg"));
				editor.putString("paras", p.toString());
				editor.putString("result", o.getString("result"));
				editor.putString("tokens", o.getString("tokens"));
				editor.putString("version", "APP.1.01");
				// commit writes all the values synchronously before the main screen is started.
				editor.commit();
				
				Constant.userName = userName;
				Constant.MSG = o.getString("msg");
				startActivity(new Intent(ActivityLead.this, ActivityMain.class));
				finish();
			} else {
				loginFail();
			}
		} catch (Exception e) {
			loginFail();
		}
	}
    
    private void loginFail() {
    	startActivity(new Intent(ActivityLead.this, ActivityGuide.class));
		finish();
    }
    
    private void getUpdate(String result) {
    	// Removes every span that starts at a '<' and runs greedily to the last '>' on the same
    	// line, then parses what remains.
    	Pattern   pat=Pattern.compile("<.*>");
 		Version v = Version.parse(pat.matcher(result).replaceAll(""));
 		App.mVersion = v;
 		int  CurrVersion = App.getPackageInfo().versionCode;
 		
 		// version_code is compared as an integer with the installed versionCode; for example 12
 		// against 11 offers the update, while 11 against 11 opens the guide screen.
 		if(Integer.parseInt(v.version_code) > CurrVersion){
 			newUrl = v.apk_url;
 	 		apkName = v.apk_name;
 	 		// For an apk_name of app.apk the target becomes the apks directory plus /app.temp.
 	 		target =  getExternalFilesDir("apks").getAbsolutePath() + "/"
					+ apkName.replace(".apk", ".temp");
 	 		String desc = v.update_content;
 	 		// Keeps only the text after the last line break tag; for "a</br>b</br>c" lastIndexOf
 	 		// gives 7, plus 5 gives 12, so the message is "c". Without the tag the whole text is
 	 		// kept.
 	 		String newdesc = desc.substring(desc.indexOf("</br>") < 0 ? 0 : desc.lastIndexOf("</br>")+5,
					desc.length());
 			AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLead.this);
			builder.setTitle("有新版本："); 
			builder.setMessage("更新介绍：\r\n" + newdesc);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							// An .apk left by an earlier finished download is installed directly
							// instead of being downloaded again.
							if (new File(
									target.replace(".temp", ".apk"))
									.exists()) {
								installApk(target.replace(".temp",
										".apk"));
							} else {
								showDownloadDialog();
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining, like dismissing with back, closes this screen without
							// opening another.
							finish();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.create().show();
 		}else{
 			startActivity(new Intent(this, ActivityGuide.class));
			finish();
 		}
    }
    
    /**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLead.this);
		builder.setTitle("正在下载新版本");
		View v = LayoutInflater.from(ActivityLead.this).inflate(
				R.layout.update_progress, null);

		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				handler.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				handler.cancel();
			}
		});
		downloadDialog = builder.create();
		// Touching outside cannot dismiss it, so only the cancel button or back cancels the
		// download.
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.show();

		try {
			// Started after mProgress and mProgressText are bound, because onLoading writes to
			// them.
			downloadApk(newUrl, target);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装APK文件
	 */
	public void installApk(String apkFilePath) {
		File apkfile = new File(apkFilePath);
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens the package installer on a file URI built from the absolute path; the splash
			// closes once the installer is started.
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
			finish();
		}
	}

	private void downloadApk(String url, String target) {
		HttpUtils http = new HttpUtils();
		handler = http.download(url, target, true, true,
				new RequestCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Shows bytes received over total, for example 512/2048, and sets the bar
						// to the same ratio.
						mProgressText.setText(current + "/" + total);
						mProgress.setMax(Integer.parseInt(String.valueOf(total)));
						mProgress
								.setProgress(Integer.parseInt(String.valueOf(current)));
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Renames the finished .temp file to the .apk name so it can be installed,
						// and so a later run finds it already downloaded.
						responseInfo.result.renameTo(new File(target.replace(
								".temp", ".apk")));
						installApk(target.replace(".temp", ".apk"));
					}

					@Override
					public void onFailure(HttpException error, String message) {
						System.out.println(error.getMessage());
						showToast("下载失败");
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Besides the normal back handling, exits the whole application rather than just this
		// screen.
		AppManager.getAppManager().AppExit(getApplicationContext());
	}
}
