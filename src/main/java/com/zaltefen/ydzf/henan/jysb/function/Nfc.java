/*
 * Reads an NFC tag's text. The launching intent is parsed once in onCreate, and while the screen
 * is in front, foreground dispatch routes new tags back here through onNewIntent. The first text
 * record of the first NDEF message is decoded and returned as nfctext with RESULT_OK, after which
 * the screen finishes.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;

import java.util.Arrays;

/**
 * NFC 读卡：读出标签中 NDEF 消息的文本记录，返回 nfctext
 */
public class Nfc extends BaseActivity {

	private NfcAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc);
		((TextView) findViewById(R.id.def_head_tv)).setText(R.string.nfc_text);
		adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter == null) {
			// The screen stays open without NFC; onResume and onPause check adapter for null.
			showToast("本机不支持NFC");
		}
		read(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// FLAG_ACTIVITY_SINGLE_TOP delivers the tag intent to this instance through
			// onNewIntent instead of starting a new one; null filters and tech lists send every
			// tag here.
			adapter.enableForegroundDispatch(this, PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0), null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			// Foreground dispatch may only be active while the activity is resumed, so it is
			// switched off in onPause.
			adapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		read(intent);
	}

	/**
	 * 文本记录：状态字节（低6位为语言码长度）、语言码、文本
	 */
	private void read(Intent intent) {
		Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (messages == null) {
			return;
		}
		// Only messages[0] is examined; any further messages are ignored.
		for (NdefRecord record : ((NdefMessage) messages[0]).getRecords()) {
			if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
				byte[] payload = record.getPayload();
				// Bit 7 of the status byte selects UTF-16 over UTF-8, and the low six bits give
				// the language code length. Example: payload 0x02,'e','n','H','i' has langLength 2
				// and UTF-8, so the text starts at offset 3 with length 5-1-2=2 and reads "Hi".
				int langLength = payload[0] & 0x3f;
				String charset = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
				try {
					String text = new String(payload, 1 + langLength, payload.length - 1 - langLength, charset);
					setResult(RESULT_OK, new Intent().putExtra("nfctext", text));
					finish();
				} catch (java.io.UnsupportedEncodingException e) {
					showToast("读取失败");
				}
				// Returns after the first text record, whether decoding succeeded or not.
				return;
			}
		}
		showToast("标签中没有文本");
	}
}
