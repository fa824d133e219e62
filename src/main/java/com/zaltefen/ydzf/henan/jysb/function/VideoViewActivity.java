/*
 * Variant of PhotoView for video. choose starts the camera's video capture, writing into a new
 * .mp4 file held in cameraFile with request code TAKE. add records the path in Bimp.drr, then
 * shows the videoView view and plays the file.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.zaltefen.ydzf.henan.jysb.R;
import com.zaltefen.ydzf.henan.jysb.utils.Bimp;

/**
 * 拍视频：录制后播放，上传后返回视频地址（AIS-RESULT，JSON 数组）
 */
public class VideoViewActivity extends PhotoView {

	@Override
	void choose() {
		((TextView) findViewById(R.id.def_head_tv)).setText("拍视频");
		cameraFile = newFile(".mp4");
		startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), TAKE);
	}

	@Override
	void add(String path) {
		Bimp.drr.add(path);
		VideoView video = (VideoView) findViewById(R.id.videoView);
		video.setVisibility(View.VISIBLE);
		video.setVideoPath(path);
		video.start();
	}
}
