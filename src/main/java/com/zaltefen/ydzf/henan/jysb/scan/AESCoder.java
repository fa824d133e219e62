package com.zaltefen.ydzf.henan.jysb.scan;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 条码 AES 解密：密钥由种子按 SHA1PRNG 的算法生成
 */
public class AESCoder {

	public static byte[] initSecretKey(String seed) throws Exception {
		// 与以种子初始化的 SHA1PRNG（SUN）生成的 128 位 AES 密钥相同：种子两次 SHA-1 摘要的前 16 字节；
		// Android 没有 SUN 提供者，其 SHA1PRNG 也不由种子决定
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		return Arrays.copyOf(sha.digest(sha.digest(seed.getBytes())), 16);
	}

	/**
	 * AES accepts 16, 24 or 32 key bytes; initSecretKey always gives 16.
	 */
	public static Key toKey(byte[] key) {
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * Data length must be a multiple of 16, and a wrong key or corrupt data makes doFinal throw a
	 * padding exception.
	 */
	public static byte[] decrypt(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
