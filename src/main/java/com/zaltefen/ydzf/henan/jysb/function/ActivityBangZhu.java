/*
 * Shows a help screen by setting the header text from a string resource and loading a page from
 * the web API host into a WebView that has JavaScript enabled.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;

public class ActivityBangZhu extends BaseActivity {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangzhu);
		((TextView) findViewById(R.id.def_head_tv)).setText(getResources()
				.getString(R.string.navi_zxbz));
		wv = (WebView) findViewById(R.id.wv);
		// The query passes the value returned by AppStaticUtil.getUUID() as nonce_id and sets
		// view_code to help, so the host is asked for its help view.
		wv.loadUrl(Constant.API_HOST_WEB + "?nonce_id="
				+ AppStaticUtil.getUUID() + "&view_code=help");
		wv.getSettings().setJavaScriptEnabled(true);
	}

}
