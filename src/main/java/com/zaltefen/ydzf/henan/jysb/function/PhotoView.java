/*
 * Lets the user gather photos from the camera or gallery into a grid and upload them, returning
 * the uploaded addresses as a JSON array. Photos are kept in Bimp.drr (paths) and Bimp.bmp
 * (downscaled bitmaps). add fills both together, and the grid and the upload both read them. The
 * grid has one extra last cell that opens the chooser again. Upload runs on a worker thread and
 * returns a result only when every file got an OK reply.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.utils.Bimp;
import com.zaltefen.ydzf.henan.jysb.utils.Constant;
import com.zaltefen.ydzf.henan.jysb.utils.HttpUtil;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照：拍摄或从相册选择照片，上传后返回照片地址（AIS-RESULT，JSON 数组）
 */
public class PhotoView extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	static final int TAKE = 1, PICK = 2;

	File cameraFile;
	BaseAdapter adapter = new Adapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		((TextView) findViewById(R.id.def_head_tv)).setText("拍照");
		Button upload = (Button) findViewById(R.id.print_btn);
		upload.setVisibility(View.VISIBLE);
		upload.setText("上传");
		upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				upload();
			}
		});
		GridView grid = (GridView) findViewById(R.id._gridView);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// The chooser opens at once, so the screen starts by taking a first photo.
		choose();
	}

	/**
	 * 拍照或从相册选择
	 */
	void choose() {
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// The camera writes straight to this file, so cameraFile must still be set
					// when the result arrives.
					cameraFile = newFile(".jpg");
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
							.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), TAKE);
				} else {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
				}
			}
		}).show();
	}

	File newFile(String suffix) {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Each file goes in the app's own pictures folder, named PHD_ plus the current time in
		// milliseconds.
		return new File(dir, "PHD_" + System.currentTimeMillis() + suffix);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result adds nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == TAKE) {
			add(cameraFile.getPath());
		} else if (requestCode == PICK) {
			// 相册中的照片复制一份再上传
			File file = newFile(".jpg");
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				// Copies 8 KB at a time until read returns no more data.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				add(file.getPath());
			} catch (Exception e) {
				// Any error while opening, reading or writing adds no photo.
				showToast("读取照片失败");
			}
		}
	}

	void add(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The thumbnail is decoded at a quarter of the width and height, while drr keeps the full
		// file for upload; both collections grow together, so a path and its thumbnail share an
		// index.
		options.inSampleSize = 4;
		Bimp.drr.add(path);
		Bimp.bmp.add(BitmapFactory.decodeFile(path, options));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the last cell, one past the photos, reopens the chooser; tapping a photo does
		// nothing.
		if (position == Bimp.bmp.size()) {
			choose();
		}
	}

	/**
	 * 上传已选的文件，返回其地址
	 */
	void upload() {
		showDialog("正在上传..");
		// Created on the UI thread, so the result runnable runs there.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				final List<String> urls = new ArrayList<String>();
				for (String path : Bimp.drr) {
					File f = new File(path);
					// Posts each file to Constant.API_HOST_FUL_URL with the tokens value from sp;
					// only an OK reply adds that file's address, built from API_HOST and the file
					// name.
					if ("OK".equals(new HttpUtil().postFileMethod(f, Constant.API_HOST_FUL_URL, sp.getString("tokens", "")))) {
						urls.add(Constant.API_HOST + "/upLoadTMP/FUL/" + f.getName());
					}
				}
				handler.post(new Runnable() {
					public void run() {
						disDialog();
						// If any file fails, nothing is returned and the screen stays open: three
						// photos with two OK replies gives the failure toast.
						if (urls.size() < Bimp.drr.size()) {
							showToast("上传失败");
							return;
						}
						// The addresses are returned in Bimp.drr order as a JSON array string.
						setResult(RESULT_OK, new Intent().putExtra("AIS-RESULT", JSON.toJSONString(urls)));
						finish();
					}
				});
			}
		}.start();
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more cell than photos, for the add button.
			return Bimp.bmp.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.item_published_grida, null);
			ImageView image = (ImageView) view.findViewById(R.id.item_grida_image);
			if (position < Bimp.bmp.size()) {
				image.setImageBitmap(Bimp.bmp.get(position));
			} else {
				image.setImageResource(android.R.drawable.ic_input_add);
			}
			return view;
		}
	}
}
