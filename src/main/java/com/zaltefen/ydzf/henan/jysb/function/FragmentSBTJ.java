/*
 * Collects filters for a declaration statistics query, sends them to the server and shows per-sort
 * totals in a full-screen popup. Three spinners cascade: declaration type chooses the category
 * list, and category chooses the sort list, with a free-text sort used when the category is 其它.
 * Ten checkboxes give the purposes. The submit button runs getData, which swaps the button for a
 * loading row and a progress dialog and posts the request. MyHandler passes a reply to loadData,
 * which restores the button and fills list for the popup's ListView.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.ListAdapter;
import com.zaltefen.ydzf.henan.jysb.adapter.SortAdapter;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.AppUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSBTJ extends BaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private MyHandler mHandler;

    View v;
    private EditText etSDate, etEDate, etSDot, etEDot, etKSort;
    private Spinner spCategory, spKSort, spSbType;
    private CheckBox cbSiyang, cbTuzai, cbZhongyong, cbRuyong, cbYiyong, cbChongyong, cbShiyan, cbCanzhan, cbYanchu, cbBisai;
    private Button btnTj;
    private LinearLayout llTjLoading;
    /**
     * Collects the labels of checked purposes, each followed by a comma; getData rebuilds it from
     * scratch before every request.
     */
    private StringBuffer sb = new StringBuffer();
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> categoryList, sortList;
    ListAdapter adapter;
    private SortAdapter categoryAdapter, sortAdapter;
    /**
     * categoryId is set by the type spinner, kindId holds the selected category name and kSort the
     * selected or typed sort; kSort stays null until the sort spinner reports a selection.
     */
    private String categoryId, kindId = "1", kSort;
    private ProgressDialog loadDialog;
    private AppUtil util;

    /**
     * Today's year, month and day, taken when the fragment is created, are the starting values
     * handed to the date pickers; month is zero-based, as Calendar.MONTH returns it.
     */
    final Calendar c = Calendar.getInstance();
    private int year = c.get(Calendar.YEAR);
    private int month = c.get(Calendar.MONTH);
    private int day = c.get(Calendar.DAY_OF_MONTH);
    /**
     * The popup view and window are created again on each reply in loadData; popupLv is the list
     * inside that popup.
     */
    private View v_detail;
    private PopupWindow popup;
    private ListView popupLv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_sbtj, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new FragmentSBTJ.MyHandler(getActivity(), this);
        initView();
    }

    private static class MyHandler extends BaseHandler {
        WeakReference<FragmentSBTJ> fragmentRef;

        public MyHandler(Context context, FragmentSBTJ fragment) {
            super(context);
            fragmentRef = new WeakReference<FragmentSBTJ>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentSBTJ fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) return;
            super.handleMessage(msg);
            // Any message other than 1 counts as a failure, so the form just returns to its idle
            // state; in both cases the progress dialog is cancelled.
            if (msg.what == 1) {
                fragment.loadData(msg.obj.toString());
            } else {
                fragment.btnTj.setVisibility(View.VISIBLE);
                fragment.llTjLoading.setVisibility(View.GONE);
            }
            if (fragment.loadDialog != null)
                fragment.loadDialog.cancel();
        }
    }

    private void initView() {
        etSDate = (EditText) v.findViewById(R.id.et_sdate);
        etSDate.setOnClickListener(this);
        etEDate = (EditText) v.findViewById(R.id.et_edate);
        etEDate.setOnClickListener(this);
        etSDot = (EditText) v.findViewById(R.id.et_sdot);
        etEDot = (EditText) v.findViewById(R.id.et_edot);

        spSbType = (Spinner) v.findViewById(R.id.sp_sb_type);
        spSbType.setOnItemSelectedListener(this);
        spCategory = (Spinner) v.findViewById(R.id.sp_category);
        spCategory.setOnItemSelectedListener(this);
        spKSort = (Spinner) v.findViewById(R.id.sp_ksort);
        spKSort.setOnItemSelectedListener(this);
        etKSort = (EditText) v.findViewById(R.id.et_ksort);

        cbSiyang = (CheckBox) v.findViewById(R.id.cb_siyang);
        cbSiyang.setOnCheckedChangeListener(this);
        cbTuzai = (CheckBox) v.findViewById(R.id.cb_tuzai);
        cbTuzai.setOnCheckedChangeListener(this);
        cbZhongyong = (CheckBox) v.findViewById(R.id.cb_zhongyong);
        cbZhongyong.setOnCheckedChangeListener(this);
        cbRuyong = (CheckBox) v.findViewById(R.id.cb_ruyong);
        cbRuyong.setOnCheckedChangeListener(this);
        cbYiyong = (CheckBox) v.findViewById(R.id.cb_yiyong);
        cbYiyong.setOnCheckedChangeListener(this);
        cbChongyong = (CheckBox) v.findViewById(R.id.cb_chongyong);
        cbChongyong.setOnCheckedChangeListener(this);
        cbShiyan = (CheckBox) v.findViewById(R.id.cb_shiyan);
        cbShiyan.setOnCheckedChangeListener(this);
        cbCanzhan = (CheckBox) v.findViewById(R.id.cb_canzhan);
        cbCanzhan.setOnCheckedChangeListener(this);
        cbYanchu = (CheckBox) v.findViewById(R.id.cb_yanchu);
        cbYanchu.setOnCheckedChangeListener(this);
        cbBisai = (CheckBox) v.findViewById(R.id.cb_bisai);
        cbBisai.setOnCheckedChangeListener(this);
        btnTj = (Button) v.findViewById(R.id.btn_tj);
        btnTj.setOnClickListener(this);
        llTjLoading = (LinearLayout) v.findViewById(R.id.ll_tj_loading);
        loadDialog = new ProgressDialog(getActivity());
        loadDialog.setMessage("正在加载...");
        loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        util = new AppUtil(getActivity());
        // The adapter is created once over list and reused; loadData attaches it to each newly
        // inflated popup list, with each row showing sort, total and num.
        adapter = new ListAdapter(getActivity(), list,
                R.layout.sbtj_item,
                new String[]{"sort", "total", "num"},
                new int[]{R.id.tv_sort, R.id.tv_total, R.id.tv_num});
    }

    private void loadData(String result) {
        btnTj.setVisibility(View.VISIBLE);
        llTjLoading.setVisibility(View.GONE);
        try {
            // A fresh popup is built for each reply, and its back button is routed to onClick so
            // that def_head_back can dismiss it.
            v_detail = getActivity().getLayoutInflater().inflate(R.layout.popup_sbtj_details, null);
            ((TextView) v_detail.findViewById(R.id.def_head_tv)).setText("申报统计");
            v_detail.findViewById(R.id.def_head_back).setOnClickListener(this);
            popup = new PopupWindow(v_detail, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new PaintDrawable());
            popup.setFocusable(true);
            // An empty RECORD array counts as a failure and no popup is shown; the button has
            // already been made visible again above.
            if (JSON.parseObject(result).getString("RECORD").equals("[]")) {
                loadFail();
                return;
            }
            // The list is cleared only after an empty result is ruled out, so a no-data reply
            // leaves the previous rows in place.
            JSONArray arr = JSON.parseObject(result).getJSONArray("RECORD");
            list.clear();
            for (int i = 0; i < arr.size(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("sort", o.getString("SORT"));
                map.put("total", o.getString("TOTAL"));
                map.put("num", o.getString("ANUMTOTAL"));
                list.add(map);
            }
            adapter.notifyDataSetChanged();
            popupLv = (ListView) v_detail.findViewById(R.id.lv);
            popupLv.setAdapter(adapter);
            if (loadDialog != null)
                loadDialog.cancel();
            // The popup fills the screen and is focusable, so it takes input until it is
            // dismissed.
            popup.showAtLocation(btnTj, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            loadFail();
        }
        // Logged after the try block, so the raw reply is logged on success, on an empty result
        // and on a parse failure alike.
        showLog("申报统计返回结果：", result);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_sdate:
                // util.setDate gets the target field and the starting date taken at creation.
                util.setDate(etSDate, year, month, day);
                break;
            case R.id.et_edate:
                util.setDate(etEDate, year, month, day);
                break;
            case R.id.btn_tj:
                getData();
                break;
            case R.id.def_head_back:
                popup.dismiss();
                break;
            default:
                break;
        }
    }


    private void getData() {
        try {
            // onCheckedChanged only appends when a box is checked and never removes a label when
            // one is cleared. The buffer is therefore reset and refilled by replaying every box's
            // current state in a fixed order.
            sb = new StringBuffer();
            // 按当前勾选状态重新拼接用途
            for (CheckBox cb : new CheckBox[]{cbSiyang, cbTuzai, cbZhongyong, cbRuyong, cbYiyong,
                    cbChongyong, cbShiyan, cbCanzhan, cbYanchu, cbBisai}) {
                onCheckedChanged(cb, cb.isChecked());
            }
            String sDate = etSDate.getText().toString().trim();
            String eDate = etEDate.getText().toString().trim();
            String sDot = etSDot.getText().toString().trim();
            String eDot = etEDot.getText().toString().trim();

            // A 其它 category takes the sort from the free-text field; otherwise the spinner
            // placeholder 请选择…… is sent as an empty sort.
            if (kindId.equals("其它")) {
                kSort = etKSort.getText().toString().trim();
            } else {
                if (kSort.equals("请选择……")) {
                    kSort = "";
                }
            }

            // With 饲养 and 屠宰 checked the buffer holds 饲养,屠宰, and the purpose sent is 饲养,屠宰.
            String purpose = getPurpose(sb);

            JSONObject object = new JSONObject();
            object.put("SYNC_ACT", "AIS-2001000300000001");
            object.put("SDATE", sDate);
            object.put("EDATE", eDate);
            object.put("ATYPE", "101");
            object.put("SDOT", sDot);
            object.put("EDOT", eDot);
            object.put("KSORT", kSort);
            object.put("KPURPOSE", purpose);
            AppStaticUtil.parm(object);
            JSONArray array = new JSONArray();
            array.add(object);
            showLog("申报统计参数", array.toString());
            // The form switches to its loading state only after the request is built, so an
            // exception while building leaves the button visible.
            btnTj.setVisibility(View.GONE);
            llTjLoading.setVisibility(View.VISIBLE);
            loadDialog.show();
            API.get().sendPost(array.toString(), mHandler, 1);
        } catch (Exception e) {
            loadFail();
        }
    }

    /**
     * Drops the trailing comma that onCheckedChanged adds after every label; a blank buffer,
     * meaning nothing is checked, gives an empty string.
     */
    private String getPurpose(StringBuffer sb) {
        String s = sb.toString();
        if (AppStaticUtil.isBlank(s)) {
            return "";
        } else {
            return s.substring(0, s.length() - 1);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_siyang:
                if (isChecked) {
                    sb.append("饲养,");
                }
                break;
            case R.id.cb_tuzai:
                if (isChecked) {
                    sb.append("屠宰,");
                }
                break;
            case R.id.cb_zhongyong:
                if (isChecked) {
                    sb.append("种用,");
                }
                break;
            case R.id.cb_ruyong:
                if (isChecked) {
                    sb.append("乳用,");
                }
                break;
            case R.id.cb_yiyong:
                if (isChecked) {
                    sb.append("役用,");
                }
                break;
            case R.id.cb_chongyong:
                if (isChecked) {
                    sb.append("宠用,");
                }
                break;
            case R.id.cb_shiyan:
                if (isChecked) {
                    sb.append("试验,");
                }
                break;
            case R.id.cb_canzhan:
                if (isChecked) {
                    sb.append("参展,");
                }
                break;
            case R.id.cb_yanchu:
                if (isChecked) {
                    sb.append("演出,");
                }
                break;
            case R.id.cb_bisai:
                if (isChecked) {
                    sb.append("比赛,");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // A type whose text starts with 产地 uses category set 1 and any other uses 3; the
            // category spinner then gets a new list loaded for that set.
            case R.id.sp_sb_type:
                String s = (String) spSbType.getAdapter().getItem(position);
                if (s.startsWith("产地")) {
                    categoryId = "1";
                } else {
                    categoryId = "3";
                }
                categoryList = util.loadSort(categoryId, "1");
                categoryAdapter = new SortAdapter(getActivity(),
                        R.layout.spinner_item, categoryList);
                categoryAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spCategory.setAdapter(categoryAdapter);
                break;

            case R.id.sp_category:
                // The category chosen here decides whether the sort comes from the sort spinner or
                // the text field; for the spinner, the sort list is loaded for the current
                // categoryId and this category.
                kindId = (String) spCategory.getAdapter().getItem(position);
                showLog("大类名称", kindId);
                if (kindId.equals("其它")) {
                    spKSort.setVisibility(View.GONE);
                    etKSort.setVisibility(View.VISIBLE);
                } else {
                    spKSort.setVisibility(View.VISIBLE);
                    etKSort.setVisibility(View.GONE);

                    sortList = util.loadSort(categoryId, kindId);
                    sortAdapter = new SortAdapter(getActivity(), R.layout.spinner_item, sortList);
                    sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spKSort.setAdapter(sortAdapter);
                }
                break;

            case R.id.sp_ksort:
                // Holds the displayed text, including the placeholder, which getData turns into an
                // empty sort.
                kSort = (String) spKSort.getAdapter().getItem(position);
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void back(View view) {
        showToast(popup.isShowing()+"");
    }

}
