/*
 * Runs a lookup screen that sends a query code, a two-letter prefix plus input, by HTTP GET
 * through API, with a MyHandler as the callback, and the handler hands the response text back to
 * loadData. loadData parses the JSON and lets checkResult turn the ISV-NO status into a toast or a
 * visible result area. It then picks one of four result layouts by the code prefix and fills its
 * text views. A scan icon starts SaomiaoActivity for a result and forwards the returned intent to
 * CoderView. initView must run before any request, since it creates the handler and finds the
 * views that the loaders use.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.scan.CoderView;
import com.zaltefen.ydzf.henan.jysb.scan.SaomiaoActivity;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSMCX extends BaseFragment implements OnItemSelectedListener, OnClickListener {

	/**
	 * Query prefix; getData appends input to it and loadData cuts it back to two characters, so
	 * its first two letters choose the result layout.
	 */
	private String code = "DA";

	/**
	 * Text appended to the prefix for each request; with "DA" and "123" the request path ends in
	 * "DA123".
	 */
	private String input = "";

	/**
	 * Created in initView; it receives the GET response and calls back into loadData.
	 */
	private MyHandler mHandler;

	private LinearLayout llLoad, llResult;

	/**
	 * Activity inflater set in initView for the result layouts; it is separate from the parameter
	 * of onCreateView.
	 */
	private LayoutInflater inflater;

	/**
	 * Each holds the layout most recently inflated by its matching loader.
	 */
	private View daView, dbView, caView, cbView;

	/**
	 * Status from the last parsed response; a missing ISV-NO key stores "002".
	 */
	private String isvNo;

	private ImageView ivSm;

	View rootView;
	/**
	 * Read from the "back" argument; false hides the header back button.
	 */
	boolean showBack = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_zmsm, container, false);
		// getArguments() must be non-null, so the fragment needs an arguments bundle; a missing
		// "back" key reads as false.
		showBack = getArguments().getBoolean("back");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding happens here because initView needs getActivity() for the handler and the
		// inflater.
		initView();
	}

	private void initView() {
		mHandler = new MyHandler(getActivity(), this);
		((TextView) rootView.findViewById(R.id.def_head_tv))
				.setText(getResources().getString(R.string.navi_smcx));
		if (!showBack)
			((ImageButton) rootView.findViewById(R.id.def_head_back))
					.setVisibility(View.GONE);
		llLoad = (LinearLayout) rootView.findViewById(R.id.ll_load);
		llResult = (LinearLayout) rootView.findViewById(R.id.ll_result);
		inflater = getActivity().getLayoutInflater();
		ivSm = (ImageView) rootView.findViewById(R.id.iv_sm);
		// Taps on the scan icon go to onClick, which starts the scanner.
		ivSm.setOnClickListener(this);
		((Button) rootView.findViewById(R.id.close_btn)).setVisibility(View.GONE);

	}

	private void getData() {
		// The spinner is shown and old results are removed before the request, so a previous
		// result never stays on screen beside the spinner.
		llLoad.setVisibility(View.VISIBLE);
		llResult.setVisibility(View.GONE);
		llResult.removeAllViews();
		// code must be back at two characters here, and only loadData restores that; a second call
		// before the response arrives would build "DA123123".
		code += input;
		// MyHandler reacts only to message what 1, taking its obj as the response text.
		API.get().sendGet(Constant.ZZ_URL + code, mHandler);
	}

	private void loadData(String result) {
		// The spinner is hidden whatever the outcome.
		llLoad.setVisibility(View.GONE);
		JSONObject obj = null;
		try {
			// A body that is not a JSON object leaves obj null, which checkResult reports and the
			// loaders skip.
			obj = new JSONObject(result);
		} catch (JSONException e) {
		}
		checkResult(obj);
		// checkResult has already reported an unparsable response
		if (obj != null) {
			// "DA..." goes to loadDA, "CB..." to loadCB, and any other prefix adds nothing.
			// Loaders still run when ISV-NO is not "001", but llResult then stays hidden because
			// getData set it GONE.
			if (code.startsWith("DA"))
				loadDA(obj);
			else if (code.startsWith("DB"))
				loadDB(obj);
			else if (code.startsWith("CA"))
				loadCA(obj);
			else if (code.startsWith("CB"))
				loadCB(obj);
		}
		// Restores the two-letter prefix so the next getData appends to it afresh: "DA123" becomes
		// "DA".
		if (code.length() > 2)
			code = code.substring(0, 2);
	}

	/**
	 * "001" shows the result area and "003" toasts a parameter error. "002", any other value or a
	 * missing key toasts that the record does not exist, and a null obj toasts a load failure.
	 */
	public void checkResult(JSONObject obj) {
		if (obj == null) {
			showToast("加载失败");
		} else {
			try {
				isvNo = obj.getString("ISV-NO");
			} catch (JSONException e) {
				isvNo = "002";
			}
			if (isvNo.equals("002")) {
				showToast("该证明不存在");
			} else if (isvNo.equals("003")) {
				showToast("参数错误");
			} else if (isvNo.equals("001")) {
				llResult.setVisibility(View.VISIBLE);
			} else {
				showToast("该证明不存在");
			}

		}
	}

	/**
	 * Inflates without a parent and appends to llResult, which getData emptied. Fields are set in
	 * order inside one try, so the first missing required key stops the rest and leaves later
	 * views empty; carrier and carTel have their own try, so their absence leaves only them blank.
	 */
	private void loadDA(JSONObject obj) {
		daView = inflater.inflate(R.layout.result_da, null);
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
		TextView tvVeterinarySign = (TextView) daView
				.findViewById(R.id.tv_veterinarySign);
		TextView tvSignDate = (TextView) daView.findViewById(R.id.tv_signDate);
		TextView tvHaQuarSeal = (TextView) daView
				.findViewById(R.id.tv_haQuarSeal);
		try {
			// The first two characters of the returned code are replaced by a label: code "DA0001"
			// shows "动物A0001".
			tvCode.setText("动物A" + obj.getString("code").substring(2));
			tvOwner.setText(obj.getString("owner"));
			tvOwnerTel.setText(obj.getString("ownerTel"));
			tvSort.setText(obj.getString("sort"));
			tvNum.setText(obj.getString("num"));
			tvStartDot.setText(obj.getString("start_dot"));
			tvEndDot.setText(obj.getString("end_dot"));
			tvPurpose.setText(obj.getString("purpose"));
			try {
				tvCarrier.setText(obj.getString("carrier"));
			} catch (JSONException e1) {
				tvCarrier.setText("");
			}
			try {
				tvCarTel.setText(obj.getString("carTel"));
			} catch (JSONException e2) {
				tvCarTel.setText("");
			}
			tvVeterinarySign.setText(obj.getString("veterinarySign"));
			tvSignDate.setText(obj.getString("signDate"));
			tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
		} catch (JSONException e) {
		}
	}

	/**
	 * Works like loadDA with layout result_db but has no carrier fields, so every key here is
	 * required and a missing one stops the remaining fields.
	 */
	public void loadDB(JSONObject obj) {
		dbView = inflater.inflate(R.layout.result_db, null);
		llResult.addView(dbView);
		TextView tvCode = (TextView) dbView.findViewById(R.id.tv_code);
		TextView tvOwner = (TextView) dbView.findViewById(R.id.tv_owner);
		TextView tvOwnerTel = (TextView) dbView.findViewById(R.id.tv_ownerTel);
		TextView tvSort = (TextView) dbView.findViewById(R.id.tv_sort);
		TextView tvNum = (TextView) dbView.findViewById(R.id.tv_num);
		TextView tvStartDot = (TextView) dbView.findViewById(R.id.tv_start_dot);
		TextView tvEndDot = (TextView) dbView.findViewById(R.id.tv_end_dot);
		TextView tvPurpose = (TextView) dbView.findViewById(R.id.tv_purpose);
		TextView tvVeterinarySign = (TextView) dbView
				.findViewById(R.id.tv_veterinarySign);
		TextView tvSignDate = (TextView) dbView.findViewById(R.id.tv_signDate);
		TextView tvHaQuarSeal = (TextView) dbView
				.findViewById(R.id.tv_haQuarSeal);
		try {
			// Code "DB0001" shows "动物B0001".
			tvCode.setText("动物B" + obj.getString("code").substring(2));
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
		} catch (JSONException e) {
		}
	}

	/**
	 * Product layout result_ca; a missing required key stops the fields after it in the try.
	 */
	private void loadCA(JSONObject obj) {
		caView = inflater.inflate(R.layout.result_ca, null);
		llResult.addView(caView);
		TextView tvCode = (TextView) caView.findViewById(R.id.tv_code);
		TextView tvOwner = (TextView) caView.findViewById(R.id.tv_owner);
		TextView tvOwnerTel = (TextView) caView.findViewById(R.id.tv_ownerTel);
		TextView tvProductName = (TextView) caView
				.findViewById(R.id.tv_productName);
		TextView tvNum = (TextView) caView.findViewById(R.id.tv_num);
		TextView tvFactory = (TextView) caView.findViewById(R.id.tv_factory);
		TextView tvDestination = (TextView) caView
				.findViewById(R.id.tv_destination);
		TextView tvCarrier = (TextView) caView.findViewById(R.id.tv_carrier);
		TextView tvCarTel = (TextView) caView.findViewById(R.id.tv_carTel);
		TextView tvValidDate = (TextView) caView.findViewById(R.id.tv_validDate);
		TextView tvVeterinarySign = (TextView) caView
				.findViewById(R.id.tv_veterinarySign);
		TextView tvSignDate = (TextView) caView.findViewById(R.id.tv_signDate);
		TextView tvHaQuarSeal = (TextView) caView
				.findViewById(R.id.tv_haQuarSeal);
		try {
			// Code "CA0001" shows "产品A0001".
			tvCode.setText("产品A" + obj.getString("code").substring(2));

		tvOwner.setText(obj.getString("owner"));
		tvOwnerTel.setText(obj.getString("ownerTel"));
		tvProductName.setText(obj.getString("productName"));
		tvNum.setText(obj.getString("num"));
		tvFactory.setText(obj.getString("factory"));
		tvDestination.setText(obj.getString("destination"));
		tvValidDate.setText(obj.getString("validDate"));
		// optString returns "" for a missing key instead of throwing, so carrier and carTel never
		// stop the fields after them.
		tvCarrier.setText(obj.optString("carrier"));
		tvCarTel.setText(obj.optString("carTel"));
		tvVeterinarySign.setText(obj.getString("veterinarySign"));
		tvSignDate.setText(obj.getString("signDate"));
		tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
		} catch (JSONException e) {
		}
	}

	/**
	 * Product layout result_cb with no telephone or carrier fields; every key is required.
	 */
	private void loadCB(JSONObject obj) {
		cbView = inflater.inflate(R.layout.result_cb, null);
		llResult.addView(cbView);
		TextView tvCode = (TextView) cbView.findViewById(R.id.tv_code);
		TextView tvOwner = (TextView) cbView.findViewById(R.id.tv_owner);
		TextView tvProductName = (TextView) cbView
				.findViewById(R.id.tv_productName);
		TextView tvNum = (TextView) cbView.findViewById(R.id.tv_num);
		TextView tvFactory = (TextView) cbView.findViewById(R.id.tv_factory);
		TextView tvDestination = (TextView) cbView
				.findViewById(R.id.tv_destination);
		TextView tvVeterinarySign = (TextView) cbView
				.findViewById(R.id.tv_veterinarySign);
		TextView tvSignDate = (TextView) cbView.findViewById(R.id.tv_signDate);
		TextView tvHaQuarSeal = (TextView) cbView
				.findViewById(R.id.tv_haQuarSeal);
		try {
			// Code "CB0001" shows "产品B0001".
			tvCode.setText("产品B" + obj.getString("code").substring(2));
			tvOwner.setText(obj.getString("owner"));
			tvProductName.setText(obj.getString("productName"));
			tvNum.setText(obj.getString("num"));
			tvFactory.setText(obj.getString("factory"));
			tvDestination.setText(obj.getString("destination"));
			tvVeterinarySign.setText(obj.getString("veterinarySign"));
			tvSignDate.setText(obj.getString("signDate"));
			tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
		} catch (JSONException e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// Builds the query code and sends the request.
			getData();
			break;
		case R.id.iv_sm:
			// Request code 999 must match the case in onActivityResult.
			startActivityForResult(new Intent(getActivity(),
					SaomiaoActivity.class), 999);
			break;
		}
	}

	/**
	 * Selection events are ignored; these two methods only satisfy the listener interface.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 999 is acted on; a cancel or any other request code does
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 999:
				// Re-targets the scanner's returned intent at CoderView, so the extras the scanner
				// put in it reach CoderView.
				data.setClass(getActivity(), CoderView.class);
				startActivity(data);
				break;
			}
		}
	}

	/**
	 * Static nested class holding only a weak reference, so a pending message does not keep the
	 * fragment alive after it is gone.
	 */
	private static class MyHandler extends BaseHandler {
		WeakReference<FragmentSMCX> fragmentRef;

		public MyHandler(Context context, FragmentSMCX fragment) {
			super(context);
			fragmentRef = new WeakReference<FragmentSMCX>(fragment);// 创建WeakReference对象的时候指定该对象引用了那个本地变量。
		}

		@Override
		public void handleMessage(Message msg) {
			FragmentSMCX fragment = fragmentRef.get();
			// 碎片已回收或已离开界面时不再处理
			if (fragment == null || fragment.getActivity() == null)
				return;
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// msg.obj must be non-null; its toString() is used as the response body.
				fragment.loadData(msg.obj.toString());
				break;
			}
		}
	}

}
