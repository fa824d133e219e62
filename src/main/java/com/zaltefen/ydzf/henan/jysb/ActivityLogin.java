/*
 * Manual login screen: the user types an account and password, the password is hashed with
 * App.MD5, and both go to the same login endpoint as the entry screen. The reply returns through a
 * handler created in init and is parsed by loginSuccess. On success it saves the profile, token
 * and credentials to shared preferences and opens ActivityMain; otherwise it shows the server
 * message and keeps this screen open. The userName and password fields hold the submitted values
 * between doLogin and loginSuccess.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.model.NaviEntity;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppManager;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {
	
    private EditText etUser;
    private EditText etPassword;
    private Button btnLogin;
    private String userName, password;
    private Handler handler;
    private TextView _app_name;
    private TextView _app_copyright_A;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_login);
        init();
    } 

    private void init() {
    	// Runs before the button listener is set, so doLogin always has a handler to pass to
    	// sendPost.
    	initHandler();
    	etUser = (EditText) findViewById(R.id.et_user);
		etPassword = (EditText) findViewById(R.id.et_password);
		_app_name = (TextView)findViewById(R.id.textView1);
		_app_copyright_A  = (TextView)findViewById(R.id.textView2);
		btnLogin = (Button) findViewById(R.id.btn_login);
		_app_name.setText(App.__app_name);	
		_app_copyright_A.setText(App.__app_region_name + "动物卫生监督所");
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
	}
    
    /**
     * 登录
     */
    private void login() {
    	try {
			// A DbException here is only printed, and the method still goes on to the stored
			// credentials.
			App.db_cfg.createTableIfNotExist(NaviEntity.class);
		} catch (DbException e1) {				 
			e1.printStackTrace();
		}
    	userName = sp.getString("username", "");
    	password = sp.getString("password", "");
    	
    	// Posts only when both stored values are non-empty; unlike doLogin, no progress dialog is
    	// opened here.
    	if(!userName.equals("") && !password.equals("")) {
        	RequestParams params = new RequestParams();
    		params.addBodyParameter("username", userName);
    		params.addBodyParameter("password", password); //md5加密后的密码
    		params.addBodyParameter("version", sp.getString("version", "APP.1.01"));
    		params.addBodyParameter("IMEI", App.get().getIMEI());
    		params.addBodyParameter("GPS_X", App.GPS_X);
    		params.addBodyParameter("GPS_Y", App.GPS_Y);
    		API.get().sendPost(Constant.API_LOGIN, params, handler, 1);
    	}
	}
    
    
    private void doLogin()
	{
		// Both inputs are trimmed before the checks, so leading or trailing spaces never reach the
		// server or the hash.
		userName = etUser.getText().toString().trim(); // 用户名
		password = etPassword.getText().toString().trim(); // 明文密码
		if (AppStaticUtil.isBlank(userName))
		{
			showToast("帐号不能为空");
		} else if (AppStaticUtil.isBlank(password))
		{
			showToast("密码不能为空");
		}
		else
		{
			// The field is replaced by the hash, so loginSuccess later saves the hash, not the
			// typed text.
			password =App.MD5(password);
			RequestParams params = new RequestParams();
    		params.addBodyParameter("username", userName);
    		params.addBodyParameter("password", password); //MD5加密后的密码
    		params.addBodyParameter("version", sp.getString("version", "APP.1.01"));
    		params.addBodyParameter("IMEI", App.get().getIMEI());
    		params.addBodyParameter("GPS_X", App.GPS_X);
    		params.addBodyParameter("GPS_Y", App.GPS_Y);
    		showDialog();
    		API.get().sendPost(Constant.API_LOGIN, params, handler, 1);
		}
	}
    
    private void initHandler(){
    	handler = new BaseHandler(this){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// On code -1 the user only sees a toast and stays here to retry; disDialog runs
				// after every code.
				switch ( msg.what ) {
					case 1:
						loginSuccess(msg.obj.toString());
						break;
						
					case -1:
						showToast("登录失败");
						break;
				}

				disDialog();
			}
    	};
    }
    
    
  
    
    /**
     * 登录成功
     * @param result
     */
    private void loginSuccess(String result) {
    	try {
			// Example: {"result":0,"paras":{...},"tokens":"t"} saves and opens ActivityMain;
			// {"result":2,"msg":"m"} only shows m. A missing result, paras, tokens or getString
			// field throws into loadFail, while AREA values and msg default to empty.
			JSONObject o = new JSONObject(result);
			if  (o.getInt("result") == 0 ) {
				JSONObject p = o.getJSONObject("paras");
				editor.putString("levelname", p.getString("LEVELSNAME"));
				editor.putString("realname", p.getString("REALNAME"));
				editor.putString("workunit", p.getString("WORKUNIT"));
				editor.putString("AREA1", p.optString("AREA1"));
				editor.putString("AREA2", p.optString("AREA2"));
				editor.putString("AREA3", p.optString("AREA3"));
				editor.putString("AREA4", p.optString("AREA4"));
				// The saved username is the server's USERNAME, while the xmpp key below keeps the
				// text the user typed.
				editor.putString("username", p.getString("USERNAME"));
				editor.putString("password", password);
				editor.putString("msg", o.optString("msg"));
				editor.putString("paras", p.toString());
				editor.putString("result", o.getString("result"));
				editor.putString("tokens", o.getString("tokens"));
				editor.putString("version", "APP.1.01");
				
				editor.putString("__username_xmpp",userName);
				editor.putString("__userpwd_xmpp",password);
				// commit is synchronous, so ActivityMain reads the new values.
				editor.commit();

				Constant.userName = userName;
				Constant.MSG = o.optString("msg");
				Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
				startActivity(intent);
				finish();
			} else { 
				showToast(o.optString("msg"));			
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadFail();
		}
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		AppManager.getAppManager().AppExit(getApplicationContext());
	}
    
    /**
     * Holds the activity only through a WeakReference; code 1 is ignored, -1 gives a timeout
     * toast, any other code a failure toast.
     */
    static class MyHandler extends BaseHandler {
    	WeakReference<ActivityLogin> activityRef;
    	public MyHandler(Context context, ActivityLogin activity) {
			super(context);
			this.activityRef = new WeakReference<ActivityLogin>(activity);
		}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		ActivityLogin activity = activityRef.get();
    		switch ( msg.what ) {
	    		case 1:
	    			break;
	    		case -1:
					activity.showToast("登录超时");
					break;
    			default:
    				activity.showToast("登录失败");
    				break;
    		}
    		
    	}
    }
}
