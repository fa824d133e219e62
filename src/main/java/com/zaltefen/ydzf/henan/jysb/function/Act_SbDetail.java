/*
 * Loads one declaration record from the server by the QUARID extra and shows it as a titled list.
 * If its status is pending, a system administrator also sees a panel to accept or reject it.
 * onCreate calls initView, which posts a request tagged 1. MyHandler passes that reply to
 * loadData, which fills listStr in a fixed order and then copies it into listXq for the adapter.
 * save posts the accept or reject choice, tagged 2, and the handler closes the screen when the
 * server reports success. For accepted records, the print button downloads a PDF sheet and then
 * offers three ways to print it.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.OtherPrinter;
import com.zaltefen.ydzf.henan.jysb.P;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.JYDetailAdapter;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.AppUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.utils.DateUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Act_SbDetail extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Looked up by each digit of areaType in Type(). Digits 0 to 5 map to farm, breeding zone,
	 * trading market, slaughterhouse, free-range and other. A larger digit throws, and loadData's
	 * catch turns that into a load failure.
	 */
	private static final String typeArr[] = { "养殖场", "养殖小区", "交易市场", "屠宰场",
			"散养", "其它" };
	/**
	 * Indexed by the numeric status string in loadData, so "2" shows 已受理. A value outside 0 to 5,
	 * or a non-number, throws and ends in the load-failure toast.
	 */
	private static final String statusArr[] = { "未知", "未受理", "已受理", "不受理", "删除",
			"已出证" };

	private ListView lvXq;
	private RadioGroup rgSL;
	// 受理
	private LinearLayout llSl;
	private EditText etJyDate;
	private EditText etJyPlace;
	// 不受理
	private LinearLayout llBsl;
	private EditText etReason;
	// 是否受理
	private LinearLayout llSlb;
	private EditText etJyrPhone;
	private EditText etJyr;
	private Button btnSave;

	JYDetailAdapter adapter;

	/**
	 * status holds the server's value once loadData has run. saveStatus is what save sends: "2"
	 * accepts and "3" rejects. Its default of "2" means save checks the accept fields when the
	 * radio group was never touched.
	 */
	private String status = "2";
	private String saveStatus = "2";
	private String quarDate = "";
	private String tquarLocal = "";

	private String reason = "";
	private String quarPhone = "";
	private String operator = "";

	/**
	 * Shared by reference with the adapter, so loadData only appends rows of "title" and "name"
	 * and then calls notifyDataSetChanged.
	 */
	private List<Map<String, String>> listXq = new ArrayList<Map<String, String>>();
	/**
	 * Values are positional: entry i is paired with title i of Constant.WSL_ITEM or YSL_ITEM, so
	 * the add order in loadData must match those arrays.
	 */
	private List<String> listStr = new ArrayList<String>();
	private String quarId = "";

	private boolean isAdmin = false;

	MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_sb_details);
		initView();
	}

	private void initView() {
		showDialog();
		// The "非管理员" default means a missing levelname key never grants admin rights.
		if (sp.getString("levelname", "非管理员").equals("系统管理员")) {
			isAdmin = true;
		}
		((TextView) findViewById(R.id.def_head_tv)).setText("申报详情");
		handler = new MyHandler(this, this);
		lvXq = (ListView) findViewById(R.id.lv_xq);
		rgSL = (RadioGroup) findViewById(R.id.rg_sl);
		rgSL.setOnCheckedChangeListener(this);
		etJyDate = (EditText) findViewById(R.id.et_jydate);
		// The date field starts at today, so an accept can be saved without opening the picker.
		etJyDate.setText(DateUtils.dateToStr("yyyy-MM-dd", new Date()));
		etJyDate.setOnClickListener(this);
		etJyPlace = (EditText) findViewById(R.id.et_jyplace);
		etReason = (EditText) findViewById(R.id.et_reason);
		etJyrPhone = (EditText) findViewById(R.id.et_jbrtel);
		etJyr = (EditText) findViewById(R.id.et_jbr);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		llSlb = (LinearLayout) findViewById(R.id.ll_slb);
		llSl = (LinearLayout) findViewById(R.id.ll_sl);
		llBsl = (LinearLayout) findViewById(R.id.ll_bsl);
		adapter = new JYDetailAdapter(this, listXq);
		lvXq.setAdapter(adapter);
		JSONObject object = new JSONObject();
		JSONArray arr = new JSONArray();

		try {
			// If the intent has no extras, the exception is caught here and the request is still
			// posted with whatever the object holds so far.
			quarId = getIntent().getExtras().getString("QUARID");
			object.put("SYNC_ACT", "AIS-2001000100000003");
			object.put("QUARID", quarId);
			AppStaticUtil.parm(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		arr.add(object);
		// Tag 1 makes MyHandler pass the reply to loadData.
		API.get().sendPost(arr.toString(), handler, 1);
		// loadData shows this button and sets its listener, so it has to be found before the reply
		// is handled.
		print = (Button) findViewById(R.id.print_btn);
	}

	private void loadData(String result) {
		try {
			// The record comes as a JSON string inside the QUARDECL_DATA field, so it is parsed a
			// second time.
			String resultJson = JSON.parseObject(result).getString(
					"QUARDECL_DATA");
			showLog("详情数据 ", resultJson);
			JSONObject obj = JSON.parseObject(resultJson);
			String areaType = obj.getString("areaType");// 地点类型
			String ctype = "";
			try {
				ctype = obj.getString("ctype");
			} catch (Exception e) {
			}
			try {
				listStr.add(obj.getString("code"));
			} catch (JSONException e) {
				listStr.add("");
			}
			listStr.add(getCtype(ctype));
			listStr.add(obj.getString("consignee"));
			listStr.add(obj.getString("telephone"));
			listStr.add(obj.getString("sort"));
			// A sign of "0" means live animals; any other value is shown as animal products.
			listStr.add(obj.getString("sign").equals("0") ? "动物" : "动物产品");
			listStr.add(obj.getString("num") + obj.getString("unit"));
			listStr.add(obj.getString("purpose"));
			// Commas are stripped and the place type is appended. For example, leaveLocal "A,B"
			// with areaType "03" gives "AB养殖场", and arrivalLocal then gets typeArr[3], 屠宰场.
			listStr.add(formatString(obj.getString("leaveLocal"))
					+ Type(areaType)[0]);
			listStr.add(obj.getString("source"));
			listStr.add(obj.getString("leavelTime"));
			listStr.add(formatString(obj.getString("arrivalLocal"))
					+ Type(areaType)[1]);

			try {
				listStr.add(obj.getString("inspUserSign"));
			} catch (Exception e) {
				listStr.add("");
			}
			listStr.add(obj.getString("inspDateTime"));

			status = obj.getString("status");
			listStr.add(statusArr[Integer.parseInt(status)]);
			// Only accepted records get the four extra values and a working print button.
			if (status.equals("2")) {
				listStr.add(obj.getString("quarDate"));
				listStr.add(obj.getString("tquarLocal"));
				listStr.add(obj.getString("operator"));
				listStr.add(obj.getString("declDate"));
				print.setVisibility(View.VISIBLE);
				print.setOnClickListener(this);
			}
			if (listStr.size() == 0) {
				showToast("加载失败");
				return;
			}

			// If items has more titles than listStr has values, listStr.get throws and the outer
			// catch reports a load failure.
			String[] items = Constant.WSL_ITEM;
			if (status.equals("2")) {
				items = Constant.YSL_ITEM;
			}
			// The accept/reject panel appears only for a pending record (status "1") viewed by an
			// admin.
			if (status.equals("1")) {
				if (isAdmin) {
					llSlb.setVisibility(View.VISIBLE);
				}
			}

			for (int i = 0; i < items.length; i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", items[i]);
				map.put("name", listStr.get(i));
				listXq.add(map);
			}
			AppStaticUtil.setListViewHeightBasedOnChildren(lvXq);
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
			showToast("加载失败");
		}
		// Reached after success and after a caught failure, but not after the early return above.
		disDialog();
	}

	/**
	 * 保存数据
	 */
	private void save() {
		// Accepting needs a quarantine place, and the date comes from the date field. Rejecting
		// needs a reason. Both then need the station phone and the inspector.
		if (saveStatus.equals("2")) {
			quarDate = etJyDate.getText().toString();
			tquarLocal = etJyPlace.getText().toString();

			if (AppStaticUtil.isBlank(tquarLocal)) {
				showToast("检疫地点不能为空");
				return;
			}

		} else if (saveStatus.equals("3")) {
			reason = etReason.getText().toString();

			if (AppStaticUtil.isBlank(reason)) {
				showToast("不受理原因不能为空");
				return;
			}
		}
		quarPhone = etJyrPhone.getText().toString();

		if (AppStaticUtil.isBlank(quarPhone)) {
			showToast("检疫站电话不能为空");
			return;
		}

		operator = etJyr.getText().toString();

		if (AppStaticUtil.isBlank(operator)) {
			showToast("检疫人不能为空");
			return;
		}
		showDialog();
		try {
			JSONObject object = new JSONObject();
			object.put("SYNC_ACT", "AIS-2001000100000002");
			object.put("QUARID", quarId);
			object.put("STATUS", saveStatus);
			object.put("QUARDATE", quarDate);
			object.put("TQUARLOCAL", tquarLocal);
			object.put("REASON", reason);
			object.put("QUARPHONE", quarPhone);
			object.put("OPERATOR", operator);

			AppStaticUtil.parm(object);
			JSONArray array = new JSONArray();
			array.add(object);
			// Tag 2 sends the reply to MyHandler's success check.
			API.get().sendPost(array.toString(), handler, 2);
		} catch (Exception e) {
			// A failure while building the request only closes the progress dialog and shows no
			// message.
			disDialog();
		}

	}

	/**
	 * Joins the comma-separated parts without separators: "a,b,c" becomes "abc". Text that
	 * AppStaticUtil.isBlank rejects gives "".
	 */
	private String formatString(String text) {
		String p = "";
		if (!AppStaticUtil.isBlank(text)) {
			String[] arr = text.split(",");
			for (int i = 0; i < arr.length; i++) {
				p += arr[i];
			}
			return p;
		} else {
			return "";
		}
	}

	/**
	 * areaType holds two digits: the first for the departure place and the second for the arrival
	 * place. Any other length leaves both as "其它".
	 */
	private String[] Type(String type) {

		String[] arr = { "其它", "其它" };

		if (!AppStaticUtil.isBlank(type) && type.length() == 2) {
			arr[0] = typeArr[Integer.parseInt(type.substring(0, 1))];
			arr[1] = typeArr[Integer.parseInt(type.substring(1, 2))];
		}

		return arr;
	}

	/**
	 * Maps DW to origin quarantine and CP to slaughter quarantine. Any other code is returned
	 * unchanged.
	 */
	private String getCtype(String ctype) {
		if (ctype.equals("DW")) {
			ctype = "产地检疫申报";
		} else if (ctype.equals("CP")) {
			ctype = "屠宰检疫申报";
		}
		return ctype;

	}

	private static class MyHandler extends BaseHandler {
		/**
		 * A weak reference keeps a late network reply from holding a finished activity.
		 * handleMessage does nothing once the reference is cleared.
		 */
		WeakReference<Act_SbDetail> activityRef;

		public MyHandler(Context c, Act_SbDetail activity) {
			super(c);
			activityRef = new WeakReference<Act_SbDetail>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Act_SbDetail activity = activityRef.get();
			if (activity == null) return;
			super.handleMessage(msg);
			if (msg.what == 1) {
				activity.loadData(msg.obj.toString());
			}
			if (msg.what == 2) {
				try {

					// Success is a match on AIS_STATUS only. The activity then returns RESULT_OK
					// and closes. A parse error is just logged.
					if ("AIS-000000".equals(JSON.parseObject(
							msg.obj.toString()).get("AIS_STATUS"))) {
						activity.showToast("受理成功");
						activity.setResult(RESULT_OK);
						activity.finish();
					} else {
						activity.showToast("受理失败");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Closes the progress dialog for both tags, including after a failed save.
			activity.disDialog();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Swaps the accept and reject panels and records the matching status for save.
		switch (checkedId) {
		case R.id.rb_sl:
			llSl.setVisibility(View.VISIBLE);
			llBsl.setVisibility(View.GONE);
			saveStatus = "2";
			break;
		case R.id.rb_bsl:
			llSl.setVisibility(View.GONE);
			llBsl.setVisibility(View.VISIBLE);
			saveStatus = "3";
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			save();
		}

		if (v == etJyDate) {
			Calendar c = Calendar.getInstance();
			// Seeds the picker with today's date. Calendar.MONTH is zero-based, so January is 0.
			new AppUtil(this).setDate(etJyDate, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}

		// Only clickable after loadData has set the listener for an accepted record.
		if (v == print) {
			System.out.println(sheetUrl + quarId);
			downloadMethod(sheetUrl + quarId, dir + "sb.pdf");

		}
	}

	Button print;

	// ---------------------------------------打印
	String sheetUrl = Constant.API_HOST
			+ "/developers/inspPDFDownLoad/printDecl.html?id=";
	/**
	 * Each download is written to sb.pdf in this external-storage folder.
	 */
	String dir = Environment.getExternalStorageDirectory() + "/nxt/sb_printer/";

	private void initPrinter() {
		// Checks for the external PDF printing app. Only when it is missing does it offer
		// installation through App.installPrinter.
		if (!App.appIsInstalled(getApplicationContext(),
				"com.dynamixsoftware.printershare.amazon")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("安装提示");
			builder.setMessage("必须安装打印控件");

			builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					App.installPrinter(Act_SbDetail.this);

				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	public void print(final String filePath) {
		new AlertDialog.Builder(this).setTitle("选择打印机类型")
				.setItems(new String[] { "得实打印机", "惠普打印机", "其它打印设备" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						System.out.println(filePath);
						// Choice 0 opens P with the PDF path. Choice 1 sends a VIEW intent with
						// the file Uri to the external printing app, or prompts to install it. Any
						// other choice opens OtherPrinter.
						if (which == 0) {
							Intent it = new Intent(getApplicationContext(),
									P.class);
							it.putExtra("pdf", filePath);
							startActivityForResult(it, 33);
						} else if (which == 1) {
							if (App.appIsInstalled(getApplicationContext(),
									"com.dynamixsoftware.printershare.amazon")) {
								Intent intent = new Intent();
								ComponentName comp = new ComponentName(
										"com.dynamixsoftware.printershare.amazon",
										"com.dynamixsoftware.printershare.ActivityPrintPDF");
								intent = new Intent();
								intent.setComponent(comp);
								intent.setAction("android.intent.action.VIEW");
								intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
								Act_SbDetail.this.startActivityForResult(intent,
										22);
							} else {
								initPrinter();
							}
						} else {
							Intent it = new Intent(getApplicationContext(),
									OtherPrinter.class);
							it.putExtra("pdf", filePath);
							startActivityForResult(it, 11);
						}

					}
				}).show();

	}

	// -----------------------下载PDF

	public void downloadMethod(String fileUrl, final String filePath) {
		// The same file name is reused for every download, so an existing file at that path is
		// removed first.
		if (isFileExist(filePath))
			delFile(filePath);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(fileUrl,
				filePath, new RequestCallBack<File>() {// callback
							@Override
							public void onStart() {
								showDialog("生成申报单..");
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException exception,
									String msg) {
								exception.printStackTrace();
								disDialog();
								showToast("申报单生成失败");
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								disDialog();
								showToast("申报单生成完成");
								// Printing starts only after a successful download, with the local
								// path of the file.
								print(filePath);
							}
						});
	}

	public boolean isFileExist(String filepath) {
		File file = new File(filepath);
		file.isFile();
		// Returns true for any existing path, whether a file or a directory.
		return file.exists();
	}

	public void delFile(String filepath) {
		File file = new File(filepath);
		// Deletes only a regular file and leaves a directory at that path in place.
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
	}

}
