/*
 * Turns the animal A quarantine certificate form from a WebView page into a DwaEntity, saves it
 * locally, posts it to the sync service, and opens a print preview when the reply status is
 * 100001. The page calls submitForm, getArea and getKind, which are marked with
 * @JavascriptInterface. The pickers answer through onActivityResult, which pushes each choice back
 * into the page with a javascript: URL. submitForm and handleMessage share the entity field, so
 * the record printed is the one last submitted.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.DwaEntity;
import com.zaltefen.ydzf.henan.jysb.model.ZResult;
import com.zaltefen.ydzf.henan.jysb.picker.PickerArea;
import com.zaltefen.ydzf.henan.jysb.picker.PickerDw;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.Map;

/**
 * 动物检疫
 */
public class DWA extends BaseFormActivity implements Handler.Callback {

    /**
     * Which area field of the page the open picker is for; it is passed back as the first argument
     * of setArea.
     */
    int areaTag = 0;

    /**
     * Created in initView with this activity as its callback, so the POST reply sent with what 0
     * reaches handleMessage.
     */
    Handler handler;

    /**
     * Becomes 200002 once the print preview returns RESULT_OK.
     */
    String SYNC_STATUS = "200001";

    /**
     * Last record built by submitForm; handleMessage serializes it for printing, so it must be set
     * before the reply arrives.
     */
    DwaEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        handler = new Handler(this);
        ((TextView) findViewById(R.id.def_head_tv)).setText("动物检疫合格证明(动物A)");

        formFile = "file:///android_asset/dwa.html";
        baseInitView(formFile, "dwa");

    }

    @Override
    @JavascriptInterface
    public void submitForm(String data) {
        try {
            // A failure here is only logged; a real database error still surfaces from
            // saveOrUpdate through the outer catch.
            App.db_dj.createTableIfNotExist(DwaEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // 1001 here versus 1002 in the B form; m is merged last, so its keys override form fields
        // of the same name.
        m.put("SYNC_CERT_TYPE", "1001");
        try {
            Map<String, String> map = new HashMap<>();
            // The page sends an array of name/value pairs, e.g. [{"name":"CERTNO","value":"123"}]
            // gives CERTNO=123; a repeated name keeps its last value.
            JSONArray ja = JSONArray.parseArray(data);
            for (int i = 0; i < ja.size(); i++) {
                map.put(ja.getJSONObject(i).getString("name"), ja.getJSONObject(i).getString("value"));
            }
            // 123 becomes DA123; a missing CERTNO becomes DAnull through string concatenation.
            map.put("CERTNO", "DA" + map.get("CERTNO"));
            // Put into m before putAll, so QUAR_SUM reaches the map as a copy of NUM_UNIT.
            m.put("QUAR_SUM", map.get("NUM_UNIT"));
            map.putAll(m);

            // Round-trips the map through JSON so its keys fill the matching DwaEntity fields.
            entity = JSON.parseObject(JSON.toJSONString(map), DwaEntity.class);

            App.db_dj.saveOrUpdate(entity);

            // The request body is a one-element array holding the merged fields after
            // AppStaticUtil.parm has processed them.
            JSONObject paramObj = JSON.parseObject(JSON.toJSONString(map));
            AppStaticUtil.parm(paramObj);
            JSONArray paramArr = new JSONArray();
            paramArr.add(paramObj);

            String paramsStr = paramArr.toJSONString();
            API.get().sendPost(Constant.API_HOST_SYNC_CZ, paramsStr, handler, 0);
            // JavaScript interface calls run off the UI thread, so the dialog is posted to it;
            // handleMessage dismisses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            App.showToast("出错了");
        }

    }

    @JavascriptInterface
    public void getArea(int i) {
        // Only i == 0 sends the fixed shengId; any other value keeps the empty one.
        areaTag = i;
        Intent it = new Intent(getApplicationContext(), PickerArea.class);
        it.putExtra("shengId", "");
        if (i == 0) {
            it.putExtra("shengId", "2c9081851baf7c52011bafce9a810071");
        }
        startActivityForResult(it, REQ_CODE_AREA);
    }

    /**
     * 选择动物种类
     */
    @JavascriptInterface
    public void getKind() {
        Intent it = new Intent(getApplicationContext(), PickerDw.class);
        it.putExtra("fenlei", "1");
        startActivityForResult(it, REQ_CODE_DW);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_AREA) {
                String result = data.getExtras().getString("areaData");
                // The result is put inside single quotes, e.g. areaTag 1 and X give
                // javascript:setArea(1,'X').
                mWebView.loadUrl("javascript:setArea(" + areaTag + ",'" + result + "')");

            }
            if (requestCode == REQ_CODE_DW) {
                String result = data.getExtras().getString("dwData");
                App.showLog(result);
                mWebView.loadUrl("javascript:setKind('" + result + "')");

            }
            if (requestCode == REQ_CODE_PREVIEW) {
                SYNC_STATUS = "200002";

            }
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Dismissed first so the dialog closes for every reply, including failed ones.
        disDialog();
        if (msg.what == 0) {
            try {
                // Only the first array element is read; a parse error lands in the catch, and a
                // null element shows the same toast below.
                JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                ZResult result = jsonArray.getObject(0, ZResult.class);

                if (result == null) {

                    showToast("服务暂不可用");
                } else {
                    // Status 100001 opens the preview with the submitted entity; any other status
                    // shows SYNC_EXCEPTION as processed by App.doException.
                    if (result.SYNC_STATUS.equals("100001")) {

                        toPrinter(BaseFormActivity.FROM_FORM,JSON.toJSONString(entity),pdfUrl_dwa,REQ_CODE_PREVIEW);

                    } else {
                        App.showToast(App.doException(result.SYNC_EXCEPTION));

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast("服务暂不可用");
            }
        }
        return false;
    }

}
