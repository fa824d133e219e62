/*
 * Looks up and shows the certificate record behind a scanned 12-character number. onCreate
 * validates the number from the intent extra "code" and labels it by its two-letter prefix. When a
 * network is available, it starts a worker thread that fetches a JSON object into the shared field
 * obj and then posts message 1. The handler runs on the main thread, reads the "ISV-NO" status
 * from obj, and either shows a toast or inflates the prefix's result layout and fills its text
 * views from obj.
 */
package com.zaltefen.ydzf.henan.jysb.scan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.utils.HttpUtil;
import com.zaltefen.ydzf.henan.jysb.utils.NetHelper;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class CoderView extends BaseActivity implements View.OnClickListener {
	private LayoutInflater inflater;

	private TextView tvZzh;
	private LinearLayout llLoad;
	private LinearLayout llResult;

	/**
	 * The certificate number from the intent. The main thread reads it, and the worker thread also
	 * reads it to build the request URL.
	 */
	private String code;
	/**
	 * The fetch result. The worker thread writes it and the handler reads it after message 1
	 * arrives; null means the fetch threw.
	 */
	private JSONObject obj;

	/**
	 * Status taken from the response's "ISV-NO" field: "001" shows the record, "003" means bad
	 * parameters, and anything else means the certificate does not exist.
	 */
	private String isvNo;

	/**
	 * At most one of these four views is inflated per load, chosen by the code's prefix.
	 */
	private View daView;
	private View dbView;
	private View caView;
	private View cbView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);

		((TextView) findViewById(R.id.def_head_tv)).setText("");
		
		inflater = getLayoutInflater();

		tvZzh = (TextView) findViewById(R.id.tv_zzh);
		llLoad = (LinearLayout) findViewById(R.id.ll_load);
		llResult = (LinearLayout) findViewById(R.id.ll_result);
		code = getIntent().getStringExtra("code");
		
		// The || chain stops at the first true test, so later tests run only when earlier ones
		// passed. A valid code is 12 characters: a DA, DB, CA or CB prefix plus 10 characters that
		// isNumeric accepts.
		if (AppStaticUtil.isBlank(code) || code.length() != 12
				|| (!code.startsWith("DA") && !code.startsWith("DB") && !code.startsWith("CA") && !code.startsWith("CB")) || !AppStaticUtil.isNumeric(code.substring(2))) {
			showToast("错误证章号");
			tvZzh.setText("错误证章号");
		} else {
			// Validation has already passed, so exactly one branch matches. For example,
			// "CA0123456789" shows "证明编号：产品A0123456789".
			if (code.startsWith("DA")) {
				tvZzh.setText("证明编号：动物A" + code.substring(2));
			} else if (code.startsWith("DB")) {
				tvZzh.setText("证明编号：动物B" + code.substring(2));
			} else if (code.startsWith("CA")) {
				tvZzh.setText("证明编号：产品A" + code.substring(2));
			} else if (code.startsWith("CB")) {
				tvZzh.setText("证明编号：产品B" + code.substring(2));
			}
			// Without a network only a toast appears; the loading view stays hidden and no request
			// is made.
			if (!NetHelper.checkNetwork(this)) {
				showToast("无网络");
			} else {
				// The loading view stays visible until the handler hides it on every outcome.
				llLoad.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						Message message = new Message();

						try {
							// The full 12-character code, prefix included, is appended to the base
							// URL. Any exception from the fetch leaves obj null, which the handler
							// reports as a load failure.
							obj = HttpUtil.getZzh(Constant.ZZ_URL + code);
						} catch (Exception e) {
							obj = null;
						}
						// What is set to 1 whether or not the fetch succeeded, because the handler
						// acts only on what == 1.
						message.what = 1;
						try {
							// Delays the message at least 500 ms after the fetch ends. An
							// interrupt only prints the trace, and the message is still sent.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						handler.sendMessage(message);
					}
				}).start();
			}
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper. For an
	 * activity field that is the main thread, so handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (obj == null) {
					CoderView.this.showToast("加载失败");
					llLoad.setVisibility(View.GONE);
					tvZzh.setText("加载失败");
				} else {
					try {
						// If reading the field throws, the status falls back to "002" and the
						// result is shown as "not found".
						isvNo = obj.getString("ISV-NO");
					} catch (com.alibaba.fastjson.JSONException ee) {
						isvNo = "002";
					}
					// 没有状态码时按不存在处理
					if (isvNo == null || isvNo.equals("002")) {
						showToast("该证明不存在");
						llLoad.setVisibility(View.GONE);
					} else {
						if (isvNo.equals("003")) {
							showToast("参数错误");
							llLoad.setVisibility(View.GONE);
						} else {
							// This is the only path that shows result data; the loading view is
							// swapped for the result container.
							if (isvNo.equals("001")) {
								llLoad.setVisibility(View.GONE);
								llResult.setVisibility(View.VISIBLE);
								// The layout is chosen from the prefix of the code that was
								// requested, not from the code the server returns.
								if (code.startsWith("DA")) {
									daView = inflater.inflate(
											R.layout.result_da, null);
									llResult.addView(daView);
									TextView tvCode = (TextView) daView.findViewById(R.id.tv_code);
									TextView tvOwner = (TextView) daView.findViewById(R.id.tv_owner);
									TextView tvOwnerTel = (TextView) daView.findViewById(R.id.tv_ownerTel);
									TextView tvSort = (TextView) daView.findViewById(R.id.tv_sort);
									TextView tvNum = (TextView) daView.findViewById(R.id.tv_num);
									TextView tvStartDot = (TextView) daView.findViewById(R.id.tv_start_dot);
									TextView tvEndDot = (TextView) daView.findViewById(R.id.tv_end_dot);
									TextView tvPurpose = (TextView) daView.findViewById(R.id.tv_purpose);
									TextView tvCarrier = (TextView) daView.findViewById(R.id.tv_carrier);
									TextView tvCarTel = (TextView) daView.findViewById(R.id.tv_carTel);
									TextView tvVeterinarySign = (TextView) daView.findViewById(R.id.tv_veterinarySign);
									TextView tvSignDate = (TextView) daView.findViewById(R.id.tv_signDate);
									TextView tvHaQuarSeal = (TextView) daView.findViewById(R.id.tv_haQuarSeal);
									try {
										// Drops the first two characters of the returned code. For
										// example, "DA1234567890" becomes "动物A1234567890".
										tvCode.setText("动物A"+ obj.getString("code").substring(2));
										tvOwner.setText(obj.getString("owner"));
										tvOwnerTel.setText(obj.getString("ownerTel"));
										tvSort.setText(obj.getString("sort"));
										tvNum.setText(obj.getString("num"));
										tvStartDot.setText(obj.getString("start_dot"));
										tvEndDot.setText(obj.getString("end_dot"));
										tvPurpose.setText(obj.getString("purpose"));
										// Carrier and carrier phone have their own catch, so a
										// JSONException on either blanks only that field.
										try{
											tvCarrier.setText(obj.getString("carrier"));
										}catch(JSONException e){
											tvCarrier.setText("");
										}
										try{
											tvCarTel.setText(obj.getString("carTel"));
										}catch(JSONException e){
											tvCarTel.setText("");
										}
										tvVeterinarySign.setText(obj.getString("veterinarySign"));
										tvSignDate.setText(obj.getString("signDate"));
										tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
									} catch (Exception e) {
										tvCode.setText("");
										tvOwner.setText("");
										tvOwnerTel.setText("");
										tvSort.setText("");
										tvNum.setText("");
										tvStartDot.setText("");
										tvEndDot.setText("");
										tvPurpose.setText("");
										tvCarrier.setText("");
										tvCarTel.setText("");
										tvVeterinarySign.setText("");
										tvSignDate.setText("");
										tvHaQuarSeal.setText("");
									}
								} else {
									// The DB layout has no carrier fields; any failure blanks all
									// eleven fields.
									if (code.startsWith("DB")) {
										dbView = inflater.inflate(
												R.layout.result_db, null);
										llResult.addView(dbView);
										TextView tvCode = (TextView) dbView.findViewById(R.id.tv_code);
										TextView tvOwner = (TextView) dbView.findViewById(R.id.tv_owner);
										TextView tvOwnerTel = (TextView) dbView.findViewById(R.id.tv_ownerTel);
										TextView tvSort = (TextView) dbView.findViewById(R.id.tv_sort);
										TextView tvNum = (TextView) dbView.findViewById(R.id.tv_num);
										TextView tvStartDot = (TextView) dbView.findViewById(R.id.tv_start_dot);
										TextView tvEndDot = (TextView) dbView.findViewById(R.id.tv_end_dot);
										TextView tvPurpose = (TextView) dbView.findViewById(R.id.tv_purpose);
										TextView tvVeterinarySign = (TextView) dbView.findViewById(R.id.tv_veterinarySign);
										TextView tvSignDate = (TextView) dbView.findViewById(R.id.tv_signDate);
										TextView tvHaQuarSeal = (TextView) dbView.findViewById(R.id.tv_haQuarSeal);
										try {
											tvCode.setText("动物B"+ obj.getString("code").substring(2));
											tvOwner.setText(obj.getString("owner"));
											tvOwnerTel.setText(obj.getString("ownerTel"));
											tvSort.setText(obj.getString("sort"));
											tvNum.setText(obj.getString("num"));
											tvStartDot.setText(obj.getString("start_dot"));
											tvEndDot.setText(obj.getString("end_dot"));
											tvPurpose.setText(obj.getString("purpose"));
											tvVeterinarySign.setText(obj.getString("veterinarySign"));
											tvSignDate.setText(obj.getString("signDate"));
											tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
										} catch (Exception e) {
											tvCode.setText("");
											tvOwner.setText("");
											tvOwnerTel.setText("");
											tvSort.setText("");
											tvNum.setText("");
											tvStartDot.setText("");
											tvEndDot.setText("");
											tvPurpose.setText("");
											tvVeterinarySign.setText("");
											tvSignDate.setText("");
											tvHaQuarSeal.setText("");
										}
									} else {
										// Unlike DA, carrier and carTel sit inside the main try
										// here, so a failure on either blanks the whole CA record.
										if (code.startsWith("CA")) {
											caView = inflater.inflate(
													R.layout.result_ca, null);
											llResult.addView(caView);
											TextView tvCode = (TextView) caView.findViewById(R.id.tv_code);
											TextView tvOwner = (TextView) caView.findViewById(R.id.tv_owner);
											TextView tvOwnerTel = (TextView) caView.findViewById(R.id.tv_ownerTel);
											TextView tvProductName = (TextView) caView.findViewById(R.id.tv_productName);
											TextView tvNum = (TextView) caView.findViewById(R.id.tv_num);
											TextView tvFactory = (TextView) caView.findViewById(R.id.tv_factory);
											TextView tvDestination = (TextView) caView.findViewById(R.id.tv_destination);
											TextView tvCarrier = (TextView) caView.findViewById(R.id.tv_carrier);
											TextView tvCarTel = (TextView) caView.findViewById(R.id.tv_carTel);
											TextView tvValidDate = (TextView) caView.findViewById(R.id.tv_validDate);
											TextView tvVeterinarySign = (TextView) caView.findViewById(R.id.tv_veterinarySign);
											TextView tvSignDate = (TextView) caView.findViewById(R.id.tv_signDate);
											TextView tvHaQuarSeal = (TextView) caView.findViewById(R.id.tv_haQuarSeal);
											try {
												tvCode.setText("产品A"+ obj.getString("code").substring(2));
												tvOwner.setText(obj.getString("owner"));
												tvOwnerTel.setText(obj.getString("ownerTel"));
												tvProductName.setText(obj.getString("productName"));
												tvNum.setText(obj.getString("num"));
												tvFactory.setText(obj.getString("factory"));
												tvDestination.setText(obj.getString("destination"));
												tvValidDate.setText(obj.getString("validDate"));
												tvCarrier.setText(obj.getString("carrier"));
												tvCarTel.setText(obj.getString("carTel"));
												tvVeterinarySign.setText(obj.getString("veterinarySign"));
												tvSignDate.setText(obj.getString("signDate"));
												tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
											} catch (Exception e) {
												tvCode.setText("");
												tvOwner.setText("");
												tvOwnerTel.setText("");
												tvProductName.setText("");
												tvNum.setText("");
												tvFactory.setText("");
												tvDestination.setText("");
												tvValidDate.setText("");
												tvCarrier.setText("");
												tvCarTel.setText("");
												tvVeterinarySign.setText("");
												tvSignDate.setText("");
												tvHaQuarSeal.setText("");
											}
										} else {
											// The CB layout has no owner phone or carrier fields.
											if (code.startsWith("CB")) {
												cbView = inflater.inflate(
														R.layout.result_cb,
														null);
												llResult.addView(cbView);
												TextView tvCode = (TextView) cbView.findViewById(R.id.tv_code);
												TextView tvOwner = (TextView) cbView.findViewById(R.id.tv_owner);
												TextView tvProductName = (TextView) cbView.findViewById(R.id.tv_productName);
												TextView tvNum = (TextView) cbView.findViewById(R.id.tv_num);
												TextView tvFactory = (TextView) cbView.findViewById(R.id.tv_factory);
												TextView tvDestination = (TextView) cbView.findViewById(R.id.tv_destination);
												TextView tvVeterinarySign = (TextView) cbView.findViewById(R.id.tv_veterinarySign);
												TextView tvSignDate = (TextView) cbView.findViewById(R.id.tv_signDate);
												TextView tvHaQuarSeal = (TextView) cbView.findViewById(R.id.tv_haQuarSeal);
												try {
													tvCode.setText("产品B"+ obj.getString("code").substring(2));
													tvOwner.setText(obj.getString("owner"));
													tvProductName.setText(obj.getString("productName"));
													tvNum.setText(obj.getString("num"));
													tvFactory.setText(obj.getString("factory"));
													tvDestination.setText(obj.getString("destination"));
													tvVeterinarySign.setText(obj.getString("veterinarySign"));
													tvSignDate.setText(obj.getString("signDate"));
													tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
												} catch (Exception e) {
													tvCode.setText("");
													tvOwner.setText("");
													tvProductName.setText("");
													tvNum.setText("");
													tvFactory.setText("");
													tvDestination.setText("");
													tvVeterinarySign.setText("");
													tvSignDate.setText("");
													tvHaQuarSeal.setText("");
												}
											}
										}
									}
								}
							} else {
								// Any status other than 001, 002 or 003 gets the same "not found"
								// toast.
								showToast("该证明不存在");
								llLoad.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
