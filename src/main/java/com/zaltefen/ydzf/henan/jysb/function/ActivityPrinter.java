/*
 * Shows a timed checklist (local data, network, Bluetooth, document) before letting the user print
 * a PDF kept under external storage in sd_temp/cert_printer, then sends it to one of three print
 * targets chosen in a dialog. onCreate builds the path from the "pathurl" extra and calls init.
 * init posts one status step per second through Handlers; each step prepends a line to rs and
 * refreshes Adapter. The print button stays disabled until the last step runs. Clicking it checks
 * that the external print package is installed, offering installation through App.installPrinter
 * if not, and otherwise opens the choice dialog in print().
 */
package com.zaltefen.ydzf.henan.jysb.function;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.OtherPrinter;
import com.zaltefen.ydzf.henan.jysb.P;
import com.zaltefen.ydzf.henan.jysb.R;
import com.fendario.print.PdfPrint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityPrinter extends BaseActivity implements View.OnClickListener {

    private Button printerBtn;

    private ImageView imageView;

    ListView lv;
    /**
     * Status lines for the list; each step inserts at index 0, so the newest line is shown at the
     * top.
     */
    List<String> rs;

    /**
     * Absolute path of the PDF, built in onCreate and passed to every print target.
     */
    private String urlpath = "";

    private Button print_btn;
    private PdfPrint pdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newprinter);

        ((TextView) findViewById(R.id.def_head_tv)).setText(getResources().getString(R.string.printer_msg));
        print_btn = (Button) findViewById(R.id.print_btn);
        print_btn.setVisibility(View.VISIBLE);
        print_btn.setBackgroundResource(R.drawable.dis_selector);
        print_btn.setOnClickListener(this);

        urlpath = getIntent().getStringExtra("pathurl");
        // The extra is a name relative to sd_temp/cert_printer; a missing extra becomes the
        // literal text "null" through string concatenation.
        urlpath = Environment.getExternalStorageDirectory() + "/sd_temp/cert_printer/" + urlpath;
        init();
    }

    private void init() {
        // If the file is missing, the list is never built and the print button is hidden, so
        // print() cannot be reached.
        if (!isFileExist(urlpath)) {
            Toast.makeText(this, "文件不存在！", Toast.LENGTH_SHORT).show();
            print_btn.setVisibility(View.INVISIBLE);
        } else {
            rs = new ArrayList<String>();
            lv = (ListView) findViewById(R.id.listView1);
            adapter = new Adapter();
            lv.setAdapter(adapter);

            // 本地数据(0)、网络连接(1)、蓝牙状态检测(2)、打印文档生成(3)
            final String[][] dot_val_temp = {{"本地数据校验中..", "本地数据校验完成"}, {"网络状态检测中..", "网络状态正常"},
                    {"蓝牙状态检测中..", "蓝牙已开启"}, {"打印文档生成中..", "打印文档已生成"}};
            // Step i runs i seconds after init (0, 1, 2 and 3 s), all on the main thread; only the
            // last step (i = 3) re-enables printing.
            for (int i = 0; i < dot_val_temp.length; i++) {
                if (i == 0) {
                    print_btn.setEnabled(false);
                }
                // Copied into a final local so the Runnable sees this iteration's index.
                final int j = i;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The network step swaps in "网络异常" before the line is added, so the list
                        // shows the connection state at the moment the step runs.
                        if (j == 1) {
                            if (!App.get().isNetworkConnected()) {
                                dot_val_temp[j][1] = "网络异常";
                            }
                        }
                        rs.add(0, dot_val_temp[j][1]);
                        if (j == 2) {
                            if (btAdapter == null) {
                                Toast.makeText(ActivityPrinter.this, "蓝牙设备不存在！", Toast.LENGTH_SHORT).show();
                            } else if (!btAdapter.isEnabled()) {
                                btAdapter.enable();
                            }
                        }
                        if (j == dot_val_temp.length-1) {
                            print_btn.setEnabled(true);
							print_btn.setBackgroundResource(R.drawable.shape_btn_selector);
                        }
                        // Tells the ListView that rs changed; without it the newly added line
                        // would not be shown.
                        adapter.notifyDataSetChanged();
                    }
                }, i * 1000);
            }
        }
    }

    /**
     * Set when the activity object is created; it is null on devices without Bluetooth, which step
     * 2 checks before using it.
     */
    BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

    public boolean isFileExist(String filepath) {
        File file = new File(filepath);

        if (file.isFile()) {

        }
        // Only exists() decides, so a directory at the path also counts as present.
        return file.exists();
    }

    Adapter adapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.print_btn:
                initPrinter();
                break;

            default:
                break;
        }
    }

    /**
     * The dialog's choices map to which = 0, 1 and 2; the first two act only when the external
     * print package is installed and otherwise do nothing.
     */
    public void print() {
        // 选择打印机类型
        new AlertDialog.Builder(this).setTitle("选择打印机类型")
                .setItems(new String[]{"得实打印机", "惠普打印机", "其它打印设备"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.out.println(urlpath);

                        if (which == 0) {
                            // 得实打印
                            if (App.appIsInstalled(getApplicationContext(),
                                    "com.dynamixsoftware.printershare.amazon")) {
                                Intent it = new Intent(getApplicationContext(),
                                        P.class);
                                // P receives the PDF path as the "pdf" extra, and request code 33
                                // identifies this launch.
                                it.putExtra("pdf", urlpath);
                                startActivityForResult(it, 33);
                            }
                        } else if (which == 1) {
                            // 惠普打印
                            if (App.appIsInstalled(getApplicationContext(),
                                    "com.dynamixsoftware.printershare.amazon")) {
                                Intent it = new Intent();
                                // Explicit launch of the print app's PDF activity with a file URI
                                // typed application/pdf, under request code 22.
                                ComponentName comp = new ComponentName("com.dynamixsoftware.printershare.amazon",
                                        "com.dynamixsoftware.printershare.ActivityPrintPDF");
                                Intent intent = new Intent();
                                intent.setComponent(comp);
                                intent.setAction("android.intent.action.VIEW");
                                intent.setDataAndType(Uri.fromFile(new File(urlpath)), "application/pdf");
                                startActivityForResult(intent, 22);
                            }
                        } else {
                            // 其他打印机
                            Intent it = new Intent(getApplicationContext(), OtherPrinter.class);
                            it.putExtra("pdf", urlpath);
                            startActivityForResult(it, 11);
                        }

                    }
                }).show();
    }

    private void initPrinter() {
        // Every choice passes through this check; without the package, the user is offered
        // installation and the choice dialog is not shown.
        if (App.appIsInstalled(getApplicationContext(), "com.dynamixsoftware.printershare.amazon")) {
            print();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("安装提示");
            builder.setMessage("必须安装打印控件");
            builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
                //安装
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    App.installPrinter(ActivityPrinter.this);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                // 取消
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Renders rs. Each row is inflated fresh and convertView is ignored; the list never holds more
     * than the four lines that init adds.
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
            View view = getLayoutInflater().inflate(R.layout.view_item_printer, null);
            ((TextView) view.findViewById(R.id.timedot)).setBackgroundResource(R.drawable.timedot_r1);
            TextView tv = (TextView) view.findViewById(R.id.timedot_val);
            tv.setText(rs.get(position));
            return view;
        }
    }
}
