/*
 * Shows the inspection declaration page from a bundled HTML asset and answers two calls from its
 * JavaScript. getData returns every DwbEntity row from App.db_dj as a JSON array. itemClick looks
 * up one row by certificate number. If that row's PRINTSTATUS is "0", it offers to print the row
 * through toPrinter, passing the entity JSON and pdfUrl(); otherwise it only shows a toast. The
 * entity and builder fields carry the looked-up row from itemClick to the dialog's Print button.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.BaseEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwbEntity;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.DbException;

public class Act_Insp_Portal extends BaseFormActivity {
	/**
	 * Holds the row found by the latest itemClick. The Print listener reads it when pressed, so a
	 * later click replaces what gets printed.
	 */
	BaseEntity entity;
	AlertDialog.Builder builder;

	@Override
	public void initView() {
		((TextView) findViewById(R.id.def_head_tv)).setText("检疫申报");
		baseInitView("file:///android_asset/external/insp/view/insp.html",
				"insp");

	}

	/**
	 * 列出的证明：动物B
	 */
	Class<? extends BaseEntity> entityType() {
		return DwbEntity.class;
	}

	String pdfUrl() {
		return pdfUrl_dwb;
	}

	@Override
	@JavascriptInterface
	public void submitForm(String data) {

	}

	@JavascriptInterface
	public String getData() {
		// If DbException is thrown, the page receives this empty string instead of a JSON array.
		String jsontext = "";
		try {
			jsontext = JSON.toJSONString(App.db_dj.findAll(entityType()));

		} catch (DbException e) {
			e.printStackTrace();
		}
		App.showLog(jsontext);
		return jsontext;
	}

	@JavascriptInterface
	public void itemClick(final String certno) {
		// 网页经 JS 接口在后台线程调用，对话框须在 UI 线程上建立
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					builder = new AlertDialog.Builder(Act_Insp_Portal.this);
					entity = App.db_dj.findById(entityType(), certno);
					// Only the exact string "0" leads to the print dialog. Any other status takes
					// the toast branch.
					if (entity.PRINTSTATUS.equals("0")) {
						// 此检疫证尚未打印
						builder.setTitle("操作提示");
						builder.setMessage("此检疫证还未打印");
						builder.setPositiveButton("打印",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										toPrinter(FROM_LIST,
												JSON.toJSONString(entity), pdfUrl());

									}

								});

						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.show();

					} else {
						showToast("已打印");
					}
				} catch (DbException e) {
					e.printStackTrace();
					showToast("出错了");
				}
			}
		});
	}

}
