/*
 * Lets the user pick a document and an image, sends the document to an external print app (or
 * offers to install that app from a bundled APK), and runs HTTP transfers that report progress on
 * button labels. Control starts in onClick: the pick buttons open system pickers whose results
 * come back through onActivityResult, which writes a path into filePath or imgPath. Those two
 * TextViews are the shared state that the print and upload branches later read. The HttpUtils
 * instance made in initView is shared by uploadMethod and downloadMethod, so onCreate must have
 * run before either is called.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.App;
import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ActivityPrinte extends BaseActivity implements View.OnClickListener {

    /**
     * Name of the APK in assets that installPrinter copies into the internal cache and hands to
     * the package installer.
     */
    public static final String PRINTER_FILE_NAME = "PrinterShare.apk";
    /**
     * Package checked by appIsInstalled and targeted by print; when it is absent the print button
     * offers installation instead.
     */
    public static final String PRINT_PACKAGE = "com.dynamixsoftware.printershare.amazon";
    /**
     * Activity class inside PRINT_PACKAGE that print launches explicitly with a PDF URI.
     */
    public static final String PRINT_PDF_ACTION = "com.dynamixsoftware.printershare.ActivityPrintPDF";

    Button check_doc_btn, check_img_btn, print_btn, upload_btn, download_btn;
    TextView filePath, imgPath;
    /**
     * Request codes tell the two pickers apart in onActivityResult; if they were equal, a picked
     * image would also be written into the document path.
     */
    int FILE_SELECT_CODE = 99;
    int IMG_SELECT_CODE = 100;

    ImageView imgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);

        initView();
    }

    /**
     * Shared by uploadMethod and downloadMethod; it stays null until initView runs from onCreate.
     */
    HttpUtils http;

    private void initView() {
        // 5 * 1000 = 5000 ms timeout for every request made through this instance.
        http = new HttpUtils(5 * 1000);

        check_doc_btn = (Button) findViewById(R.id.button1);
        print_btn = (Button) findViewById(R.id.button2);

        check_img_btn = (Button) findViewById(R.id.button3);
        upload_btn = (Button) findViewById(R.id.button4);

        filePath = (TextView) findViewById(R.id.textView1);
        imgPath = (TextView) findViewById(R.id.textView2);

        check_doc_btn.setOnClickListener(this);
        print_btn.setOnClickListener(this);
        check_img_btn.setOnClickListener(this);
        upload_btn.setOnClickListener(this);

        download_btn = (Button) findViewById(R.id.button5);
        imgView = (ImageView) findViewById(R.id.imageView1);

        download_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the view reference, not its id, so only the buttons wired in
        // initView match; the branches are separate ifs and a view matches at most one.
        if (v == check_doc_btn) {// 选择文档
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The result comes back in onActivityResult under FILE_SELECT_CODE; the chooser offers
            // any openable type.
            startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), FILE_SELECT_CODE);
        }
        if (v == print_btn) {// 打印
            // The TextView text is the only record of the chosen document; empty or
            // whitespace-only text means nothing has been picked.
            if (filePath.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "请选择文件", Toast.LENGTH_SHORT).show();
                return;
            }

            if (appIsInstalled(getApplicationContext())) {
                // The text is the path that onActivityResult wrote, for example the path of the
                // print.pdf cache copy when the picker returned a content URI.
                print(new File(filePath.getText().toString().trim()));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("安装提示");
                builder.setMessage("确认安装打印程序吗？");
                builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    //安装
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        installPrinter();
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

        if (v == check_img_btn) {// 选择图片
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra("return-data", true);
            // The result comes back under IMG_SELECT_CODE, where only the URI's path is kept.
            startActivityForResult(intent, IMG_SELECT_CODE);
        }
        if (v == upload_btn) {// 上传图片
            String imgPathStr = imgPath.getText().toString().trim();
            if (imgPathStr.length() == 0) {
                Toast.makeText(getApplicationContext(), "请选择图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // This branch only echoes the path in a toast; it sends no request.
            Toast.makeText(getApplicationContext(), "上传图片" + imgPathStr, Toast.LENGTH_SHORT).show();
        }

        if (v == download_btn) {// 下载图片
            String url = "http://www.baidu.com/img/bdlogo.png";
            // Downloads to a fixed path through the shared HttpUtils; downloadMethod's callbacks
            // show the progress on download_btn.
            downloadMethod(url, "/mnt/sdcard/SimpleNote/img/zm.jpg");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a code other than RESULT_OK, and both path fields keep their
        // old text.
        if (resultCode == RESULT_OK) {
            if (requestCode == FILE_SELECT_CODE) {
                Uri uri = data.getData();
                // A content URI has no usable file path, so its bytes are copied to print.pdf in
                // the external cache and uri is replaced by that file's URI. Other schemes keep
                // their own path. Each pick overwrites the same print.pdf.
                if ("content".equals(uri.getScheme())) {// 选择器返回的内容复制到缓存再打印
                    File file = new File(getCacheDir(this), "print.pdf");
                    try (InputStream is = getContentResolver().openInputStream(uri);
                         FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] temp = new byte[1024];
                        int i = 0;
                        // Copies in 1024-byte chunks until read reports end of stream (-1).
                        while ((i = is.read(temp)) > 0) {
                            fos.write(temp, 0, i);
                        }
                        uri = Uri.fromFile(file);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "读取文件失败", Toast.LENGTH_SHORT).show();
                        // Returning here leaves the earlier filePath text in place.
                        return;
                    }
                }
                filePath.setText(uri.getPath());
            }

            if (requestCode == IMG_SELECT_CODE) {
                Uri uri = data.getData();
                // The image URI path is stored as it is, without the cache copy that documents
                // get.
                imgPath.setText(uri.getPath());
            }
        }
    }

    // 检查打印程序是否已安装
    public static boolean appIsInstalled(Context context) {
        // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
        // result false; flag 0 asks for no extra package details.
        boolean result = false;
        try {
            context.getPackageManager().getPackageInfo(PRINT_PACKAGE, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return result;
    }

    public void installPrinter() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null return means the asset could not be read or the copy could not be written.
        File file = getAssetFileToCacheDir(this, PRINTER_FILE_NAME);
        if (file == null) {
            Toast.makeText(getApplicationContext(), "安装失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // FileProvider turns the cache file into a content URI under the authority
        // "<package>.fileprovider", which has to match a provider the app declares; the read-grant
        // flag lets the installer open it.
        intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    // copy assets to the app's own cache, which no other app can write
    public static File getAssetFileToCacheDir(Context context, String filename) {
        try {
            // Overwrites any earlier copy with the same name, and returns null instead of throwing
            // on any failure, so callers must check the result.
            File cacheDir = context.getCacheDir();
            String cachePath = cacheDir.getAbsolutePath() + File.separator + filename;
            File file = new File(cachePath);
            // createNewFile returns false when the file already exists; the FileOutputStream below
            // truncates it either way.
            file.createNewFile();
            try (InputStream is = context.getAssets().open(filename);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] temp = new byte[1024];
                int i = 0;
                while ((i = is.read(temp)) > 0) {
                    fos.write(temp, 0, i);
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File getCacheDir(Context context) {
        File cacheDir;
        // Uses the app's external cache directory and creates it if missing, so callers can write
        // into it straight away.
        cacheDir = context.getExternalCacheDir();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    // 打印PDF
    public void print(File file) {
        Intent it = new Intent();
        // Targets the print activity explicitly through PRINT_PACKAGE and PRINT_PDF_ACTION,
        // handing it the file as a file URI typed application/pdf.
        ComponentName comp = new ComponentName(PRINT_PACKAGE, PRINT_PDF_ACTION);
        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        startActivity(intent);
    }

    public void uploadMethod(RequestParams params, String uploadHost) {
        // The callbacks drive upload_btn's text: "conn..." on start, byte counts while the
        // transfer runs, then the server reply or the error code with its message.
        http.send(HttpRequest.HttpMethod.POST, uploadHost, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                upload_btn.setText("conn...");
            }

            @Override
            public void onLoading(long total, long current,
                                  boolean isUploading) {
                // isUploading separates sending the body from reading the response; for example
                // "upload: 2048/10240" and then "reply: 300/300".
                if (isUploading) {
                    upload_btn.setText("upload: " + current + "/" + total);
                } else {
                    upload_btn.setText("reply: " + current + "/" + total);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                upload_btn.setText("reply: " + responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                upload_btn.setText(error.getExceptionCode() + ":" + msg);
            }
        });
    }

    public void downloadMethod(String fileUrl, String filePath) {
        // download_btn shows progress such as "进度：512/4096" and is set back to its label on
        // success or failure; failure also logs msg and shows a toast.
        http.download(fileUrl, filePath, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                download_btn.setText("conn..");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                download_btn.setText("进度：" + current + "/" + total);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                App.showLog(msg);
                download_btn.setText("下载图片");
                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                download_btn.setText("下载图片");
            }
        });
    }
}
