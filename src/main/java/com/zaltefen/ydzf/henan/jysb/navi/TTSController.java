/*
 * Singleton that speaks navigation events. init creates the TextToSpeech engine once, onInit sets
 * Chinese when the engine is ready, and the route callbacks queue short messages. playText does
 * nothing before init.
 */
package com.zaltefen.ydzf.henan.jysb.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;

import java.util.Locale;

/**
 * 导航语音播报
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {

	private static TTSController instance;

	private Context context;
	private TextToSpeech tts;

	private TTSController(Context context) {
		// Keeps the application context, so the static singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static TTSController getInstance(Context context) {
		if (instance == null) {
			instance = new TTSController(context);
		}
		return instance;
	}

	public void init() {
		if (tts == null) {
			tts = new TextToSpeech(context, this);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.CHINA);
		}
	}

	public void playText(String text) {
		if (tts != null) {
			// QUEUE_ADD appends, so messages play in order without cutting each other off.
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	@Override
	public void onCalculateRouteSuccess() {
		playText("路径规划完成");
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		playText("路径规划失败");
	}
}
