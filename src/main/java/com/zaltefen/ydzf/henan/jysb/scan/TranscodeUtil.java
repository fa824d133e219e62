/*
 * Converts hex text to bytes, two digits per byte, and then to a string decoded with the platform
 * default charset.
 */
package com.zaltefen.ydzf.henan.jysb.scan;

/**
 * 十六进制转换
 */
public class TranscodeUtil {

	public static byte[] hexStrToByteArray(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String hexStrToStr(String hex) {
		return new String(hexStrToByteArray(hex));
	}
}
