/*
 * Callback the signature dialog invokes on confirm, passing the drawn Bitmap.
 */
package com.zaltefen.ydzf.henan.jysb.handsign;

/**
 * 签名完成的回调，参数为签名的 Bitmap
 */
public interface DialogListener {
	void refreshActivity(Object object);
}
