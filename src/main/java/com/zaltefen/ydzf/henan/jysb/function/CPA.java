/*
 * Drives the product certificate A form: it loads cpa.html, exposes itself to the page as "cpa",
 * and turns a submitted form into a local record and a sync request. submitForm flattens the
 * page's name/value array into a map, prefixes the certificate number with "CA", merges the shared
 * fields from m over it, saves the entity and posts a one-element JSON array. handleMessage reads
 * the reply and, on status "100001", opens the print preview with the saved entity. getArea and
 * getKind open pickers, and onActivityResult pushes the chosen JSON back into the page through its
 * setArea and setKind functions.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.model.CpaEntity;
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
 * 产品证明
 *
 */
public class CPA extends BaseFormActivity implements Handler.Callback {
    CpaEntity entity;
    Handler hd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        // Created on the UI thread, so handleMessage and its dialog and toast calls run there too.
        hd = new Handler(this);
        TextView title = (TextView) findViewById(R.id.def_head_tv);
        title.setText("动物检疫合格证明(产品A)");
        formFile = "file:///android_asset/cpa.html";
        baseInitView(formFile, "cpa");
    }

    /**
     * Set by getArea and sent back with the picked area, so the page knows which of its area
     * fields to fill.
     */
    int areaTag = 0;

    /**
     * 保存和同步
     *
     */
    @Override
    @JavascriptInterface
    public void submitForm(String data) {
        // Called from JavaScript on a WebView background thread, which is why the dialog below is
        // posted with runOnUiThread.
        try {
            // A failed table creation is only logged; if saving then fails, the outer catch shows
            // the error toast.
            App.db_dj.createTableIfNotExist(CpaEntity.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        m.put("SYNC_CERT_TYPE", "2001");
        try {
            Map<String, String> map = new HashMap<String, String>();
            // Expects items such as {"name":"CERTNO","value":"123"}; a repeated name keeps its
            // last value, and malformed data ends in the catch.
            JSONArray arr = JSON.parseArray(data);
            for (int i = 0; i < arr.size(); i++) {
                map.put(arr.getJSONObject(i).getString("name"), arr
                        .getJSONObject(i).getString("value"));
            }
            // The value "123" becomes "CA123"; with no CERTNO field, the concatenation gives
            // "CAnull".
            map.put("CERTNO", "CA" + map.get("CERTNO"));
            // QUAR_SUM is stored in the shared map m, so it also carries into later submissions
            // from this screen.
            m.put("QUAR_SUM", map.get("NUM_UNIT"));
            // m is merged last, so its keys replace any form field with the same name.
            map.putAll(m);
            // The round trip through JSON binds the map to CpaEntity, and the entity is kept for
            // the print preview.
            entity = JSON.parseObject(JSON.toJSONString(map), CpaEntity.class);
            App.db_dj.saveOrUpdate(entity);

            JSONObject paramObj = JSON.parseObject(JSON.toJSONString(map));
            AppStaticUtil.parm(paramObj);
            JSONArray paramArr = new JSONArray();
            paramArr.add(paramObj);
            String paramsStr = paramArr.toJSONString();

            // The reply goes to hd with what set to 0, the only case handleMessage acts on.
            API.get().sendPost(Constant.API_HOST_SYNC_CZ, paramsStr, hd, 0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
            App.showLog(paramsStr);

        } catch (Exception e) {
            e.printStackTrace();
            App.showToast("出错了");
        }

    }

    @JavascriptInterface
    public void getArea(int tag) {
        areaTag = tag;
        Intent it = new Intent(getApplicationContext(), PickerArea.class);
        it.putExtra("shengId", "");
        startActivityForResult(it, REQ_CODE_AREA);
    }

    @JavascriptInterface
    public void getKind() {
        Intent it = new Intent(getApplicationContext(), PickerDw.class);
        it.putExtra("fenlei", "3");
        startActivityForResult(it, REQ_CODE_CP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_AREA) {
                String jsonArea = data.getExtras().getString("areaData");
                // With areaTag 2, this loads javascript:setArea(2,'<picked JSON>'), which calls
                // the page's function directly.
                mWebView.loadUrl("javascript:setArea(" + areaTag + ",'"
                        + jsonArea + "')");
            }
            // 设置产品的回调
            if (requestCode == REQ_CODE_CP) {
                String jsonKind = data.getExtras().getString("dwData");
                App.showLog(jsonKind);
                mWebView.loadUrl("javascript:setKind('"
                        + jsonKind + "')");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The dialog is dismissed for every message before the result is checked.
        disDialog();
        if (msg.what == 0) {
            try {
                // The reply is a JSON array, and only its first element is read as ZResult.
                ZResult z = JSON.parseObject(JSON
                        .parseArray(msg.obj.toString()).getJSONObject(0)
                        .toString(), ZResult.class);
                if (z.SYNC_STATUS.equals("100001")) {
                    toPrinter(FROM_FORM,
                            JSON.toJSONString(entity), pdfUrl_cpa, REQ_CODE_PREVIEW);
                } else {
                    App.showToast(App.doException(z.SYNC_EXCEPTION));
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("服务暂不可用");
            }
        }

        // Returning false lets the Handler's own handleMessage run as well, and a plain Handler
        // does nothing there.
        return false;
    }
}
