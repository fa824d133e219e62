/*
 * Prints a PDF on a background thread when started with its path in the pdf extra, then reports on
 * the UI thread: a null result sets RESULT_OK, any message is shown as a toast, and the screen
 * finishes either way. Print settings come from preferences: the first TAG prefix that the file
 * name starts with and that has a saved JSON setting is used; otherwise defaults apply. Subclasses
 * override layout and print to change the device.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.zaltefen.ydzf.henan.jysb.model.PrintConfig;
import com.alibaba.fastjson.JSON;
import com.fendario.print.PdfPrint;
import com.fendario.print.SmartPrint;

import java.io.File;

/**
 * 得实打印机：按打印设置把 PDF 的每一页经蓝牙发往已配对的打印机，打印完成返回 RESULT_OK
 */
public class P extends BaseActivity {

	/**
	 * Index i pairs with the preference key print_setting_i; for example, a file named DB… reads
	 * print_setting_1.
	 */
	static final String[] TAG = { "DA", "DB", "CA", "CB" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		final String pdf = getIntent().getStringExtra("pdf");
		// Created on the UI thread, so its posted Runnable runs there.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				String result;
				try {
					result = print(pdf, config(pdf));
				} catch (Exception e) {
					e.printStackTrace();
					result = "打印失败";
				}
				final String error = result;
				handler.post(new Runnable() {
					public void run() {
						if (error == null) {
							setResult(RESULT_OK);
						} else {
							showToast(error);
						}
						finish();
					}
				});
			}
		}.start();
	}

	int layout() {
		return R.layout.p;
	}

	/**
	 * 证的打印设置（文件名以证号开头：DA、DB、CA、CB），其它文件用默认设置
	 */
	PrintConfig config(String pdf) {
		String name = new File(pdf).getName();
		for (int i = 0; i < TAG.length; i++) {
			String json = sp.getString("print_setting_" + i, "");
			// For example, CA01.pdf with no saved print_setting_2 falls through to a default
			// PrintConfig.
			if (name.startsWith(TAG[i]) && !json.equals("")) {
				return JSON.parseObject(json, PrintConfig.class);
			}
		}
		return new PrintConfig();
	}

	/**
	 * 打印，返回错误信息，成功时为 null
	 */
	String print(String pdf, PrintConfig config) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || adapter.getBondedDevices().isEmpty()) {
			return "未找到已配对的打印机";
		}
		// Uses the first device in the bonded set, so with several paired devices the choice
		// depends on the set's iteration order.
		SmartPrint printer = new SmartPrint(adapter.getBondedDevices().iterator().next());
		try {
			PdfPrint doc = new PdfPrint(pdf);
			for (int i = 0; i < doc.getTotalNum(); i++) {
				Bitmap page = doc.getPage(i);
				for (int j = 0; j < config.PAGE_SIZE; j++) {
					// Each page is sent PAGE_SIZE times: copy j=0 uses MARGIN_TOP and later copies
					// MARGIN_TOP_2, so a PAGE_SIZE of 0 prints nothing.
					doc.pic2printdata(printer, page, config.MARGIN_LEFT, j == 0 ? config.MARGIN_TOP : config.MARGIN_TOP_2);
				}
			}
		} finally {
			printer.close();
		}
		return null;
	}
}
