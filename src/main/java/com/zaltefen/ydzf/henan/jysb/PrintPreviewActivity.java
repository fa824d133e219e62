/*
 * Shows a certificate preview for one record passed as JSON in the intent, downloads its PDF and
 * hands it to a chosen printer. initView builds the preview text and then posts six timed steps,
 * one second apart, into a list shown newest first; the last step starts the PDF download, whose
 * callbacks rewrite the sync line and enable the print button. Printing starts another activity
 * with a request code chosen from the first two characters of CERTNO, and onActivityResult uses
 * that code to mark the matching record printed in db_dj before closing the screen.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.model.CpaEntity;
import com.zaltefen.ydzf.henan.jysb.model.CpbEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwaEntity;
import com.zaltefen.ydzf.henan.jysb.model.DwbEntity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打印预览（检疫证）
 */
public class PrintPreviewActivity extends BaseActivity {

	Button btn_edit, btn_print;

	ListView lv;
	Adapter adapter;

	List<String> rs;
	AlertDialog.Builder builder;

	String downloadMsg;

	/**
	 * Null on a device without Bluetooth; the step at two seconds checks for this.
	 */
	BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();



	/**
	 * Paired by index with TAG: a certificate number starting with TAG[i] is printed under
	 * REQUEST_CODE_PRINTER[i], and onActivityResult maps codes 0 to 3 back to the DwaEntity,
	 * DwbEntity, CpaEntity and CpbEntity tables in that order.
	 */
	static final int[] REQUEST_CODE_PRINTER = { 131, 132, 133, 134 };
	
	static final String[] TAG = { "DA", "DB", "CA", "CB" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_printer_2);
		initView();

	}

	Map<String, String> entity;
	/**
	 * These paths and ids are set in initView and read later by the download, print and result
	 * callbacks.
	 */
	String pdfDir = "";
	String pdfFilePath = "";
	String CERTNO = "";
	String pdfUrl = "";

	private void initView() {

		((TextView)findViewById(R.id.def_head_tv)).setText("");
		
		// The intent must carry jsonObj and pdfUrl; the record is read as a flat map of strings.
		entity = JSON.parseObject(
				getIntent().getExtras().getString("jsonObj"),
				new TypeReference<Map<String, String>>() {
				});
		
		
		CERTNO = entity.get("CERTNO");

		pdfUrl = getIntent().getExtras().getString("pdfUrl");
		
		String zhonglei =  entity.get("SPECIES");
		// A record without SPECIES shows PRODUCTNAME as its kind.
		if(  (entity.get("SPECIES") == null ) )
		{
			zhonglei = entity.get("PRODUCTNAME");
		}
		
		String start,end,other;

		// CERTNO needs at least two characters. The first chooses how the route and extra lines
		// are built, and a second character of B replaces the extra lines with a shorter set.
		if (CERTNO.substring(0, 1).equals("D")) {
			// Removes the listed prefixes from the location values for display, so shi_X becomes
			// X.
			start = entity.get("START_DOT").replaceAll("sheng_|shi_|xian_|yzc_","");
			end = entity.get("END_DOT").replaceAll(
					"sheng_|shi_|xian_|yzc_", "");

			other = "\n承运人：" + entity.get("CARER" ) + "\n承运人电话：" +

					entity.get("CARER_TEL" ) + "\n耳标号：" +

					entity.get("EAR_MARK" ) + "\n附加耳标号：" +

					entity.get("TACK_EAR_MARK");
			
			if( CERTNO.substring( 1 , 2 ).equals( "B" ) )
			{
				other =  "\n耳标号：" + entity.get("EAR_MARK" ) +
						"\n附加耳标号：" + entity.get("TACK_EAR_MARK");
			}
			
		} else {
			
			// In this branch the start is shown as stored, with no prefixes removed.
			start = entity.get("PROD_ADDR");
			
			end = entity.get("DESTINATION").replaceAll("sheng_|shi_|xian_|yzc_",
					"");
			
			other = "\n承运人：" + entity.get("CARER" ) + "\n承运人电话：" +

					entity.get("CARER_TEL" );

			if( CERTNO.substring( 1 , 2 ).equals( "B" ) )
			{
				other =  "\n检疫标志号：" + entity.get("QUAR_NO" );
			}
		} 
		
		
		
		 String baseData = "证\t\t号：" + CERTNO + "\n"
				
				+ "货\t\t主：" + entity.get("CONSIGNEE") + "\n" + "种\t\t类："

				+ zhonglei + "\t\t数\t\t量：" + entity.get("NUM_UNIT")

				+ entity.get("QUAR_UNIT") + "\n" + "启运地：" + start + "\n"
				+ "到达地：" + end + other;


		btn_edit = (Button) findViewById(R.id.btn_edit);
		// The edit button is hidden when from equals FROM_LIST; otherwise it finishes with
		// RESULT_OK for the caller to handle.
		if (getIntent().getExtras().getInt("from") == FROM_LIST) {
			btn_edit.setVisibility(View.GONE);
		}
		btn_print = (Button) findViewById(R.id.btn_print);

		// The PDF path is external storage plus /nxt/printer/CERTNO.pdf; createDir returning false
		// for an existing folder is ignored.
		pdfDir = Environment.getExternalStorageDirectory() + "/nxt/printer/";
		App.createDir(pdfDir);
		
		

		pdfFilePath = pdfDir + CERTNO + ".pdf";

		rs = new ArrayList<String>();
		lv = (ListView) findViewById(R.id.listView1);
		adapter = new Adapter();
		lv.setAdapter(adapter);


		// Each pair holds the text shown while a step runs and the text kept after it; only the
		// second is shown here, and the network entry is changed in place at step 1.
		final String[][] dot_val_temp = {  { "本地数据校验中..", "本地数据校验完成" },
				{ "网络状态检测中..", "网络状态正常" },
				{ "蓝牙状态检测中..", "蓝牙已开启" },
				{ "本地数据存储加密中..", "加密存储完成" },
				{ "检疫证数据联网同步中..", "检疫证数据联网同步中.." },
				{ "预览生成中..", baseData } };

		for (int i = 0; i < dot_val_temp.length; i++) {
			final int j = i;
			// The Handler is created on the UI thread, so step i runs there i seconds later and
			// the lines appear at 0 to 5 seconds.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					// Network state is checked only when step 1 runs; if there is no connection,
					// its finished text is replaced with the failure text.
					if( j == 1 && !App.get().isNetworkConnected() ) { dot_val_temp[j][1] = "网络异常";};
					
					
					// Inserting at 0 shows the newest line first. After all six steps the order is
					// preview, sync, storage, Bluetooth, network, local check, so index 1 is the
					// sync line that the download callbacks overwrite.
					rs.add(0, dot_val_temp[j][1]);

					// The download starts only after the preview text has been added, which keeps
					// index 1 on the sync line.
					if (j == dot_val_temp.length - 1) {
						downloadMethod(pdfUrl + CERTNO, pdfFilePath);
					
					}
					
					if( j == 2 ){ 
						
						// Only asks for Bluetooth to be switched on; it does not wait for the
						// adapter to be ready.
						if( btAdapter == null ) { Toast.makeText(PrintPreviewActivity.this, "蓝牙设备不存在！", Toast.LENGTH_SHORT).show(); }
						else if( !btAdapter.isEnabled() ) { btAdapter.enable(); }; 
					
					} 
					adapter.notifyDataSetChanged();
				}
			}, i * 1000);
		}

		// print
		btn_print.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initPrinter();
			}
		});
		// edit
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void initPrinter() {

		// The external print app package must be installed before any printer choice is offered;
		// without it the user is asked to install the bundled copy.
		if (App.appIsInstalled(getApplicationContext(), "com.dynamixsoftware.printershare.amazon")) {
			print(new File(pdfFilePath));

		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统提示");
			builder.setMessage("必须安装打印控件");
			builder.setPositiveButton("安装",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							App.installPrinter(PrintPreviewActivity.this);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			builder.create().show();

		}

	}

	public void downloadMethod(String fileUrl, String filePath) {

		HttpUtils http = new HttpUtils();

		// The file is written to pdfFilePath. The print button stays disabled from onStart until
		// onSuccess, so after a failed download printing stays off.
		http.download(fileUrl, filePath,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						btn_print.setEnabled(false);
						downloadMsg = "检疫证数据联网同步中..";
					
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						downloadMsg = "检疫证数据联网同步中...";
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.printStackTrace();
						downloadMsg = "检疫证数据联网同步失败";
						// Overwrites the sync line at index 1 of rs.
						rs.set(1, downloadMsg);
						adapter.notifyDataSetChanged();

					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						downloadMsg = "检疫证数据联网同步完成";
						rs.set(1, downloadMsg);
						adapter.notifyDataSetChanged();
						btn_print.setEnabled(true);
						btn_print.setBackgroundResource(R.drawable.shape_btn_selector);
						
					}
				});

	}

	public void print(final File f) {

		new AlertDialog.Builder(this).setTitle("选择打印机类型")
				.setItems(new String[] { "得实打印机", "惠普打印机", "其它打印设备" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

								// Options 0 and 2 start in-app activities with the PDF path;
								// option 1 goes to the else branch and sends the PDF file URI
								// straight to the external print app.
								if (which == 0) {

									for (int i = 0; i < REQUEST_CODE_PRINTER.length; i++) {

										// Only the tag that matches the first two characters of
										// CERTNO starts an activity; if no tag matches, nothing
										// starts.
										if (CERTNO.substring(0, 2).equals( TAG [ i ] )) {

											Intent it = new Intent(
													getApplicationContext(),
													P.class);
											it.putExtra("pdf", pdfFilePath);
											startActivityForResult(it,
													REQUEST_CODE_PRINTER[i]);
										}

									}

								} else if ( which == 2)
								{
									for (int i = 0; i < REQUEST_CODE_PRINTER.length; i++) {

										if (CERTNO.substring(0, 2).equals( TAG [ i ] )) {

											Intent it = new Intent(
													getApplicationContext(),
													OtherPrinter.class);
											it.putExtra("pdf", pdfFilePath);
											startActivityForResult(it,
													REQUEST_CODE_PRINTER[i]);
										}

									}
									
									
								} else {

									Intent pintent = new Intent();
									pintent.setComponent(new ComponentName(
											"com.dynamixsoftware.printershare.amazon",
											"com.dynamixsoftware.printershare.ActivityPrintPDF"));
									pintent.setAction(Intent.ACTION_VIEW);
									pintent.setDataAndType(Uri.fromFile(f), "application/pdf");

									for (int i = 0; i < REQUEST_CODE_PRINTER.length; i++) {

										if (CERTNO.substring(0, 2).equals( TAG [ i ] )) {

											startActivityForResult(pintent,
													REQUEST_CODE_PRINTER[i]);

										}

									}

								}

							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Shows the raw request and result codes as a toast.
		Toast.makeText(getApplicationContext(),
				requestCode + "---" + resultCode, Toast.LENGTH_SHORT).show();

		// A result of 1 counts as printed, as RESULT_OK does.
		if (resultCode == RESULT_OK || resultCode == 1) {
			if (requestCode == REQUEST_CODE_PRINTER[0]) {
				try {
					DwaEntity dwa = App.db_dj.findFirst(Selector
							.from(DwaEntity.class).where("CERTNO", "=", CERTNO));
					// Marks the record printed and sets its sync status; the three blocks below
					// repeat this for the other tables.
					dwa.PRINTSTATUS = "1";
					dwa.SYNC_STATUS = "200002";
					App.db_dj.saveOrUpdate(dwa);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			if (requestCode == REQUEST_CODE_PRINTER[1]) {
				try {
					DwbEntity dwb = App.db_dj.findFirst(Selector
							.from(DwbEntity.class).where("CERTNO", "=", CERTNO));
					dwb.PRINTSTATUS = "1";
					dwb.SYNC_STATUS = "200002";
					App.db_dj.saveOrUpdate(dwb);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			if (requestCode == REQUEST_CODE_PRINTER[2]) {
				try {
					CpaEntity cpa = App.db_dj.findFirst(Selector
							.from(CpaEntity.class).where("CERTNO", "=", CERTNO));
					cpa.PRINTSTATUS = "1";
					cpa.SYNC_STATUS = "200002";
					App.db_dj.saveOrUpdate(cpa);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			if (requestCode == REQUEST_CODE_PRINTER[3]) {
				try {
					CpbEntity cpb = App.db_dj.findFirst(Selector
							.from(CpbEntity.class).where("CERTNO", "=", CERTNO));
					cpb.PRINTSTATUS = "1";
					cpb.SYNC_STATUS = "200002";
					App.db_dj.saveOrUpdate(cpb);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		}

		// The screen closes after every result, whether printed or not.
		finish();

	}

	@Override
	public void onBackPressed() {
		// When the screen was opened from a form, back is blocked and the user is told to print or
		// edit.
		if (getIntent().getExtras().getInt("from") == FROM_FORM) {
			showToast("选择打印或者修改");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Lists rs in its stored order, newest first; every row uses the same dot image.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rs.size();
		}

		@Override
		public Object getItem(int position) {
			return rs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(
					R.layout.view_item_printer, null);
			TextView tvDot = (TextView) view.findViewById(R.id.timedot);

			tvDot.setBackgroundResource(R.drawable.timedot_r1);

			TextView vals = (TextView) view.findViewById(R.id.timedot_val);
			vals.setText(rs.get(position));

			return view;
		}

	}

}
