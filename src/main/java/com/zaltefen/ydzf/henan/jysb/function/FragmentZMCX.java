/*
 * Looks up a certificate by its category and ten-digit number and shows the details the server
 * returns. The spinner sets a two-letter prefix in code. getData checks the typed number, appends
 * it to code and sends a GET request. MyHandler passes the reply to loadData, which parses the
 * JSON and lets checkResult decide whether the result panel is shown. loadData then fills one of
 * four layouts chosen by the prefix and trims code back to that prefix. Two other buttons start a
 * scanner activity, whose result is forwarded to CoderView, and an NFC activity, whose returned
 * text is shown in nfctv.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseFragment;
import com.zaltefen.ydzf.henan.jysb.BaseHandler;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.scan.CoderView;
import com.zaltefen.ydzf.henan.jysb.scan.SaomiaoActivity;
import com.zaltefen.ydzf.henan.jysb.utils.API;
import com.zaltefen.ydzf.henan.jysb.utils.AppStaticUtil;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:证明查询
 */
public class FragmentZMCX extends BaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * handler
     */
    private MyHandler mHandler;
    /**
     * 根view
     */
    View rootView;
    /**
     * 动物、产品选择
     */
    private Spinner spZzSort;
    /**
     * 查询按钮
     */
    private Button btnSearch;
    /**
     * 证明号输入框
     */
    private EditText etInput;
    /**
     * 扫描按钮
     */
    private ImageView ivSm;
    /**
     * 证明信息加载
     */
    private LinearLayout llLoad;
    /**
     * 证明信息结果
     */
    private LinearLayout llResult;
    /**
     * layout 转换成view的工具
     */
    private LayoutInflater inflater;
    /**
     * 动物A类证明信息view
     */
    private View daView;
    /**
     * 动物B类证明信息view
     */
    private View dbView;
    /**
     * 产品A类证明信息view
     */
    private View caView;
    /**
     * 产品B类证明信息view
     */
    private View cbView;
    /**
     * 证明码 ，默认是A类证
     */
    private String code = "DA";
    /**
     * 证明号
     */
    private String input = "";

    /**
     * 结果状态码 001：成功，002：不存在，003:参数错误
     */
    private String isvNo;

    /**
     * These two fields serve the NFC path: the button starts the NFC activity with request code
     * 11, and onActivityResult writes the returned text into nfctv.
     */
    private Button button;
    private TextView nfctv;

    public FragmentZMCX() {

    }

    /**
     * Read from the "back" argument in onCreateView; when it is false, initView hides the header
     * back button.
     */
    boolean showBack=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_zmcx, container, false);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle; a bundle without the "back" key reads as false.
        showBack=getArguments().getBoolean("back");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here rather than in onCreateView because initView needs getActivity()
        // for the handler's context and for the layout inflater.
        initView();
    }

    private void initView() {
        // The handler must exist before any request, since getData passes mHandler to the network
        // call that delivers the reply.
        mHandler = new MyHandler(getActivity(), this);
        ((TextView) rootView.findViewById(R.id.def_head_tv)).setText(getResources().getString(R.string.navi_zmcx));
        if(!showBack){
            ((ImageButton)rootView.findViewById(R.id.def_head_back)).setVisibility(View.GONE);
        }

        spZzSort = (Spinner) rootView.findViewById(R.id.sp_zz_sort);
        spZzSort.setOnItemSelectedListener(this);
        btnSearch = (Button) rootView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        etInput = (EditText) rootView.findViewById(R.id.et_input);
        llLoad = (LinearLayout) rootView.findViewById(R.id.ll_load);
        llResult = (LinearLayout) rootView.findViewById(R.id.ll_result);
        // The activity's inflater is kept for the four load methods, which inflate result layouts
        // without a parent and then add them to llResult.
        inflater = getActivity().getLayoutInflater();
        ivSm = (ImageView) rootView.findViewById(R.id.iv_sm);
        button=(Button)rootView.findViewById(R.id.button);
        button.setOnClickListener(this);
        ivSm.setOnClickListener(this);
        nfctv=(TextView)rootView.findViewById(R.id.nfctext);
    }

    /**
     * 获取证明码，动物/产品/证明号
     */
    private void getData() {
        input = etInput.getText().toString();
        // Only exactly ten digits pass: an empty or blank entry gets the empty-number toast, and
        // "12345" or "12345abcde" gets the wrong-number toast; in both cases nothing is sent and
        // code keeps its bare prefix.
        if (AppStaticUtil.isBlank(input)) {
            showToast("证章号不能为空");
            return;
        } else if (!(input.length() == 10 && AppStaticUtil.isNumeric(input))) {
            showToast("证章号不正确");
            return;
        }
        // While the request is in flight the search button is hidden, so a second request can't be
        // sent until loadData shows it again. Old result views are removed so only the new
        // certificate appears.
        btnSearch.setVisibility(View.GONE);
        llLoad.setVisibility(View.VISIBLE);
        llResult.setVisibility(View.GONE);
        llResult.removeAllViews();
        // Before this append, code holds only the prefix. For example "DB" plus "1234567890" gives
        // "DB1234567890", which becomes the URL suffix; loadData later cuts it back to "DB".
        code += input;
        API.get().sendGet(Constant.ZZ_URL+code, mHandler);
    }

    /**
     * 加载网络数据
     *
     * @param result the result
     */
    private void loadData(String result) {

        // The loading indicator and search button are restored first, whatever the outcome of the
        // parse below.
        llLoad.setVisibility(View.GONE);
        btnSearch.setVisibility(View.VISIBLE);
        JSONObject obj = null;
        // A body that is not JSON leaves obj null, and checkResult reports that as a load failure.
        // This includes the "" that MyHandler sends on failure.
        try {
            obj = new JSONObject(result);
        } catch (JSONException e) {
        }
        // 001 加载成功，002 不存在，003 参数错误
        checkResult(obj);

        // The matching layout is filled whenever obj parsed, whatever the status code. checkResult
        // only makes llResult visible for "001", so with other codes the added view stays hidden.
        if (obj != null) {
            // The branch follows the prefix currently held in code, not anything in the reply, so
            // the layout matches the category code names.
            if (code.startsWith("DA")) {
                loadDA(obj);
            } else if (code.startsWith("DB")) {
                loadDB(obj);
            } else if (code.startsWith("CA")) {
                loadCA(obj);
            } else if (code.startsWith("CB")) {
                loadCB(obj);
            }
        }

        // Trimming back to the two-letter prefix lets the next getData append a fresh number
        // instead of stacking it onto the previous one, e.g. "DA1234567890" becomes "DA".
        if (code.length() > 2) {
            code = code.substring(0, 2);
        }
    }

    /**
     * 检查返回结果
     *
     * @param obj the obj
     */
    public void checkResult(JSONObject obj) {
        // Maps ISV-NO to what the user sees. "001" reveals the result panel and "003" toasts a
        // parameter error. "002", any other value and a missing key all toast that the certificate
        // does not exist.
        if (obj == null) {
            showToast("加载失败");
        } else {
            try {
                isvNo = obj.getString("ISV-NO");
            } catch (JSONException e) {
                // 没有状态码时按不存在处理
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
     * 加载A类动物证信息
     *
     * @param obj the obj
     */
    private void loadDA(JSONObject obj) {
        // A new view is inflated on each call and added to llResult; getData empties llResult
        // before each request, so repeated searches do not pile up views.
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
        TextView tvVeterinarySign = (TextView) daView.findViewById(R.id.tv_veterinarySign);
        TextView tvSignDate = (TextView) daView.findViewById(R.id.tv_signDate);
        TextView tvHaQuarSeal = (TextView) daView.findViewById(R.id.tv_haQuarSeal);

        // getString throws on a missing key, so the outer catch stops filling at the first absent
        // required field, and every later field keeps its layout default.
        try {
            // The first two characters of the returned code are replaced by the category label,
            // e.g. "DA1234567890" is shown as "动物A1234567890".
            tvCode.setText("动物A"
                    + obj.getString("code").substring(2));
            tvOwner.setText(obj.getString("owner"));
            tvOwnerTel.setText(obj.getString("ownerTel"));
            tvSort.setText(obj.getString("sort"));
            tvNum.setText(obj.getString("num"));
            tvStartDot.setText(obj.getString("start_dot"));
            tvEndDot.setText(obj.getString("end_dot"));
            tvPurpose.setText(obj.getString("purpose"));
            // 承运人和承运人电话可能没有，缺失时显示为空
            try {
                tvCarrier.setText(obj.getString("carrier"));
            } catch (JSONException e) {
                tvCarrier.setText("");
            }
            try {
                tvCarTel.setText(obj.getString("carTel"));
            } catch (JSONException e) {
                tvCarTel.setText("");
            }
            tvVeterinarySign.setText(obj.getString("veterinarySign"));
            tvSignDate.setText(obj.getString("signDate"));
            tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
        } catch (JSONException e) {
        }
    }

    /**
     * 加载B类动物证信息
     *
     * @param obj the obj
     */
    public void loadDB(JSONObject obj) {
        // This follows the same flow as loadDA, but the B animal layout has no carrier fields.
        // Every key is read with getString, so the first missing one leaves the rest unfilled.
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
            tvCode.setText("动物B"
                    + obj.getString("code").substring(2));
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
     * 加载A类产品证信息
     *
     * @param obj the obj
     */
    private void loadCA(JSONObject obj) {
        // The product A layout swaps the animal fields for product name, factory, destination and
        // valid date; all are required except the two carrier fields.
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
            tvCode.setText("产品A"
                    + obj.getString("code").substring(2));
            tvOwner.setText(obj.getString("owner"));
            tvOwnerTel.setText(obj.getString("ownerTel"));
            tvProductName.setText(obj.getString("productName"));
            tvNum.setText(obj.getString("num"));
            tvFactory.setText(obj.getString("factory"));
            tvDestination.setText(obj.getString("destination"));
            tvValidDate.setText(obj.getString("validDate"));
            // 承运人和承运人电话可能没有，缺失时显示为空
            tvCarrier.setText(obj.optString("carrier"));
            // Like carrier above, optString yields "" for an absent carTel instead of throwing, so
            // the veterinary and seal fields that follow are still filled.
            tvCarTel.setText(obj.optString("carTel"));
            tvVeterinarySign.setText(obj.getString("veterinarySign"));
            tvSignDate.setText(obj.getString("signDate"));
            tvHaQuarSeal.setText(obj.getString("haQuarSeal"));
        } catch (JSONException e) {

        }
    }

    /**
     * 加载B类产品证信息
     *
     * @param obj the obj
     */
    private void loadCB(JSONObject obj) {
        // The product B layout has no owner phone, carrier or valid-date fields, and every key
        // here is read with getString, so each one is required.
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
            tvCode.setText("产品B"
                    + obj.getString("code").substring(2));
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
        // The request codes 999 and 11 are what onActivityResult uses to tell a scanner reply from
        // an NFC reply.
        switch (v.getId()) {
            case R.id.btn_search:
                getData();
                break;
            case R.id.iv_sm:
                startActivityForResult(new Intent(getActivity(), SaomiaoActivity.class), 999);
                break;
            case R.id.button:
                startActivityForResult(new Intent(getActivity(), Nfc.class), 11);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        switch (parent.getId()) {
            case R.id.sp_zz_sort:
                // Maps the spinner's label text to a prefix; a label outside these four leaves
                // code unchanged. A selection overwrites code with a bare prefix, dropping any
                // number appended to it.
                String zzSort = (String) spZzSort.getAdapter().getItem(position);
                if (zzSort.equals("动物A")) {
                    code = "DA";
                } else if (zzSort.equals("动物B")) {
                    code = "DB";
                } else if (zzSort.equals("产品A")) {
                    code = "CA";
                } else if (zzSort.equals("产品B")) {
                    code = "CB";
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a successful scan is forwarded: the returned Intent, extras included, is retargeted
        // to CoderView and started as a new screen.
        if(resultCode==Activity.RESULT_OK&& requestCode==999){
            data.setClass(getActivity(), CoderView.class);
            startActivity(data);
        }
        // The NFC reply is shown whenever data is present, regardless of resultCode; its "nfctext"
        // extra replaces whatever nfctv showed before.
        if (requestCode==11&& data!=null){
            String text=data.getStringExtra("nfctext");
            nfctv.setText(text);
        }
    }

    /**
     * Holds the fragment through a WeakReference so a pending reply does not keep it reachable;
     * replies that arrive after it is collected are dropped.
     */
    private static class MyHandler extends BaseHandler {

        WeakReference<FragmentZMCX> fragmentRef;

        public MyHandler(Context context, FragmentZMCX fragment) {
            super(context);
            fragmentRef = new WeakReference<FragmentZMCX>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FragmentZMCX fragment = fragmentRef.get();
            super.handleMessage(msg);
            // A what of 1 carries the response body in msg.obj. A what of 0 is a failure and
            // passes "", which loadData cannot parse and so reports as a load failure. Both cases
            // are skipped when the fragment is gone or detached from its activity.
            if (msg.what == 1 && fragment != null && fragment.getActivity() != null){
                fragment.loadData(msg.obj.toString());
            }
            if (msg.what == 0 && fragment != null && fragment.getActivity() != null){
                fragment.loadData("");
            }
        }
    }
}
