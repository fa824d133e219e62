/*
 * Shows a paged, pull-to-refresh list of declaration records from the server and opens a detail
 * screen for a tapped row. initView wires the list callbacks and requests page 1. getData posts a
 * request whose reply reaches MyHandler, which calls loadData to turn each record into a display
 * map in lv_rs, the list behind the adapter. The pageIndex field is shared state: refresh and
 * detail results set it to 1, load-more increments it and loadFail steps it back. loadData clears
 * lv_rs only when pageIndex is 1, so later pages append.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.adapter.SBListAdapter;
import com.zaltefen.ydzf.henan.jysb.event.MyEvent;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.widget.CustomListView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSBList extends BaseFragment {
    private int pageIndex = 1;
    private List<Map<String, String>> lv_rs = new ArrayList<Map<String, String>>();
    private CustomListView lvSB;
    private SBListAdapter adapter;
    private MyHandler mHandler;
    String id = "养殖场";
    View v;
    private static final String[] typeArr = {"养殖场", "养殖小区", "交易市场", "屠宰场", "散养", "其它"};
    private static final String[] statusArr = {"未知", "未受理", "已受理", "不受理", "删除", "已出证"};

    /**
     * Holds the fragment weakly and checks it and its activity before handling anything, so a
     * reply that arrives after the fragment is gone is dropped.
     */
    private static class MyHandler extends BaseHandler {
        WeakReference<FragmentSBList> fragmentRef;

        public MyHandler(Context context, FragmentSBList fragment) {
            super(context);
            fragmentRef = new WeakReference<FragmentSBList>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentSBList fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) return;
            super.handleMessage(msg);
            // what 1 carries a list page, 3 a save result and -1 a failure; whichever it is, the
            // refresh and load-more indicators are then closed and the dialog is dismissed.
            if (msg.what == 1) {
                fragment.showLog("返回列表", msg.obj.toString());
                fragment.loadData(msg.obj.toString());
            } else if (msg.what == 3) {
                fragment.showLog("保存结果：", msg.obj.toString());
                fragment.postRes(msg.obj.toString());
            } else if (msg.what == -1) {
                fragment.loadFail();
            }
            fragment.lvSB.onRefreshComplete();
            fragment.lvSB.onLoadMoreComplete();
            fragment.disDialog();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_sblist, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new FragmentSBList.MyHandler(getActivity(), this);
        initView();

    }

    public void initView() {
        lvSB = (CustomListView) v.findViewById(R.id.lv_sb);
        adapter = new SBListAdapter(getActivity(), lv_rs);
        lvSB.setAdapter(adapter);
        lvSB.setOnItemClickListener(new ItemClickListener());
        lvSB.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData(pageIndex);
            }
        });
        lvSB.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;
                getData(pageIndex);
            }
        });
        lvSB.refreshing();
        getData(pageIndex);
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked position is one ahead of the data index, so row position 1 reads lv_rs
            // entry 0; the record's ID goes to the detail screen under request code 99.
            String quarId = lv_rs.get(position - 1).get("id");
            System.out.println("quarIdquarIdquarIdquarId:" + quarId);
            startActivityForResult(new Intent(getActivity(), Act_SbDetail.class)
                    .putExtra("QUARID", quarId), 99);
        }
    }

    private void postRes(String res) {
        try {
            // Success means only the status AIS-000000, and then the current page is requested
            // again; a missing status or an unparsable reply falls into the catch and shows the
            // same failure toast.
            if (JSON.parseObject(res).getString("AIS_STATUS").equals("AIS-000000")) {
                showToast("保存成功");
                getData(pageIndex);
            } else {
                showToast("保存失败");
            }
        } catch (Exception e) {
            showToast("保存失败");
        }
        disDialog();
    }

    /**
     * The parameter shadows the field, so the request uses the page passed in, while loadData
     * checks the field to decide whether to clear. The request is a one-element array of the
     * action code, page size 20 and page number, passed through AppStaticUtil.parm, and its reply
     * comes back to mHandler as what 1.
     */
    private void getData(int pageIndex) {
        try {
            JSONObject object = new JSONObject();
            object.put("SYNC_ACT", "AIS-2001000200000001");
            object.put("PAGESIZE", "20");
            object.put("PAGENO", pageIndex);
            AppStaticUtil.parm(object);
            JSONArray array = new JSONArray();
            array.add(object);
            API.get().sendPost(array.toString(), mHandler, 1);
        } catch (Exception e) {
            // A request that cannot be built counts as a failed load, so a load-more page number
            // is rolled back.
            loadFail();
        }
    }

    private void loadData(String result) {
        try {
            if (pageIndex == 1) {
                lv_rs.clear();
            }
            JSONArray array = JSON.parseObject(result).getJSONArray("RECORD");
            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                String areaType = obj.getString("AREATYPE");

                map.put("id", obj.getString("ID"));
                map.put("consignee", obj.getString("CONSIGNEE"));
                map.put("telephone", obj.getString("TELEPHONE"));
                map.put("sort", obj.getString("SORT"));
                // Count and unit are joined, so NUM 12 with UNIT 头 gives 12头.
                map.put("num", obj.getString("NUM") + obj.getString("UNIT"));
                // Place strings lose their commas and get the place type appended; AREATYPE 03
                // makes leave end in 养殖场 and arrive end in 屠宰场.
                map.put("leave", formatString(obj.getString("LEAVELOCAL")) + Type(areaType)[0]);
                map.put("arrive", formatString(obj.getString("ARRIVALLOCAL")) + Type(areaType)[1]);
                map.put("date", obj.getString("INSPDATETIME"));
                // STATUS is used directly as an index into statusArr, so 2 shows 已受理; a
                // non-numeric or out-of-range value throws and sends the page to loadFail.
                map.put("status", statusArr[Integer.parseInt(obj.getString("STATUS"))]);
                lv_rs.add(map);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            loadFail();
        }
    }

    /**
     * Keeps at most the first 10 characters, so a 16-character value is cut to 10; blank input
     * gives an empty string.
     */
    private String formatDate(String date) {
        if (AppStaticUtil.isBlank(date)) {
            return "";
        } else {
            if (date.length() >= 10) {
                date = date.substring(0, 10);
            }
        }
        return date;
    }

    // AREATYPE 为两位数字，分别是起运地和到达地场所类型在 typeArr 中的下标
    private String[] Type(String type) {
        // Both types stay 其它 unless the code is exactly two characters; a digit above 5 or a
        // non-digit throws to the caller.
        String[] arr = {"其它", "其它"};
        if (!AppStaticUtil.isBlank(type) && type.length() == 2) {
            arr[0] = typeArr[Integer.parseInt(type.substring(0, 1))];
            arr[1] = typeArr[Integer.parseInt(type.substring(1, 2))];
        }
        return arr;
    }

    /**
     * Joins the comma-separated parts with no separator, so A,B,C becomes ABC; blank input gives
     * an empty string.
     */
    private String formatString(String string) {
        String s = "";
        if (!AppStaticUtil.isBlank(string)) {
            String[] arr = string.split(",");
            for (int i = 0; i < arr.length; i++) {
                s += arr[i];
            }
            return s;
        } else {
            return "";
        }
    }

    @Override
    public void loadFail() {
        // 加载更多失败时退回页码，下次仍取这一页
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    private void event(MyEvent me) {
        try {
            if (me.isRefresh()) {
                getData(1);
            } else {
                showToast("eventbus");
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result reloads from page 1, whatever its request code, so the list is rebuilt from
        // the first page.
        if (resultCode == Activity.RESULT_OK) {
            pageIndex = 1;
            getData(pageIndex);
        }
    }


}
