package com.zaltefen.ydzf.henan.jysb.scan;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * 条码 AES 解密：密钥由种子经 SHA1PRNG 生成
 */
public class AESCoder {

	public static byte[] initSecretKey(String seed) throws Exception {
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
		random.setSeed(seed.getBytes());
		kg.init(128, random);
		return kg.generateKey().getEncoded();
	}

	public static Key toKey(byte[] key) {
		return new SecretKeySpec(key, "AES");
	}

	public static byte[] decrypt(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
