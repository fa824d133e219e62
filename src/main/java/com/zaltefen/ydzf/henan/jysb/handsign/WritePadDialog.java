/*
 * Signature pad dialog. Its view holds an off-screen bitmap of the configured size; touch strokes
 * are drawn into it, and onDraw copies it to the screen. OK hands that bitmap to the listener
 * without closing the dialog, clear paints it white, and cancel dismisses. The size comes from the
 * map's WIDTH and HEIGHT entries, falling back to full screen width and half screen height.
 */
package com.zaltefen.ydzf.henan.jysb.handsign;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltefen.ydzf.henan.jysb.R;

import java.util.Map;

/**
 * 手写签名：手指在画板上签名，确定后把签名的 Bitmap 交给 DialogListener
 */
public class WritePadDialog extends Dialog {

	private DialogListener listener;
	private int width, height;
	private PaintView paintView;

	/**
	 * @param size HEIGHT、WIDTH：画板大小（像素），为空时按屏幕大小
	 */
	public WritePadDialog(Context context, DialogListener listener, Map<String, Object> size) {
		super(context);
		this.listener = listener;
		// The map itself must not be null; only its entries may be missing.
		width = toInt(size.get("WIDTH"), context.getResources().getDisplayMetrics().widthPixels);
		height = toInt(size.get("HEIGHT"), context.getResources().getDisplayMetrics().heightPixels / 2);
	}

	private static int toInt(Object value, int def) {
		// A null or blank value yields def; " 400 " becomes 400, while a non-number such as "abc"
		// throws NumberFormatException.
		return value == null || String.valueOf(value).trim().length() == 0 ? def : Integer.parseInt(String.valueOf(value).trim());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_pad);
		paintView = new PaintView(getContext());
		((FrameLayout) findViewById(R.id.tablet_view)).addView(paintView, width, height);
		findViewById(R.id.tablet_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The listener receives the live bitmap, so later strokes or a clear also change
				// the image it holds.
				listener.refreshActivity(paintView.bitmap);
			}
		});
		findViewById(R.id.tablet_clear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				paintView.clear();
			}
		});
		findViewById(R.id.tablet_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	/**
	 * 画板：笔迹画在 bitmap 上
	 */
	class PaintView extends View {

		/**
		 * The initializers read width and height from the dialog, which the constructor has set
		 * before onCreate builds this view.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		private final Canvas canvas = new Canvas(bitmap);
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		PaintView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			// Filling with white makes the signature black on an opaque background rather than on
			// transparent pixels.
			clear();
		}

		void clear() {
			bitmap.eraseColor(Color.WHITE);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawBitmap(bitmap, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(event.getX(), event.getY());
				// The whole current path is redrawn on each move; resetting it on ACTION_UP starts
				// the next stroke as a fresh path.
				canvas.drawPath(path, paint);
				break;
			case MotionEvent.ACTION_UP:
				canvas.drawPath(path, paint);
				path.reset();
				break;
			}
			// Every touch event triggers a redraw from the bitmap.
			invalidate();
			return true;
		}
	}
}
