/*
 * Starts SaomiaoActivity with request code 888 when the scan image is tapped. The returned "code"
 * extra is decrypted with DecryptCore using key, and the result is shown as JSON in textView1.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.scan.DecryptCore;
import com.zaltefen.ydzf.henan.jysb.scan.SaomiaoActivity;
import com.alibaba.fastjson.JSON;

public class Act_Offline_Check extends BaseActivity {

	ImageView iv_scan;
	TextView tv;
	String key = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_offline_check);
		((TextView) findViewById(R.id.def_head_tv)).setText("离线校验");
		// Set here, before the scan button gets its listener, so key is in place before any result
		// can arrive.
		key = "YOUR_KEY";
		tv = (TextView) findViewById(R.id.textView1);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		iv_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getApplicationContext(),
						SaomiaoActivity.class), 888);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled scans and other request codes are ignored. If decryption fails, the stack
		// trace is printed and the text stays as it was.
		if (resultCode == RESULT_OK) {
			if (requestCode == 888) {
				try {
					tv.setText(JSON.toJSONString(DecryptCore.decrypt(data.getStringExtra("code"), key)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
