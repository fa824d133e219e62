/*
 * Decrypts a scanned code of the form prefix_hex. The first 8 hex characters of the part after the
 * underscore become the HEADER text. The remaining hex is AES-decrypted with a key derived from
 * the MD5 of the passphrase, then split on "_" into four named fields. Failures are logged and the
 * partly filled map is returned.
 */
package com.zaltefen.ydzf.henan.jysb.scan;

import com.zaltefen.ydzf.henan.jysb.App;
import com.alibaba.fastjson.JSON;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 条码解密
 *
 */
public class DecryptCore {

	/**
	 * Demo entry point: decrypts one sample code with a fixed passphrase and logs the resulting
	 * map as JSON.
	 */
	public static void main(String[] args) {
		//需要解码的条码
		String encryCode = "DA1234567890_33323036d9d054454598e56ce4ebb53e28878a30380c0180a93afacd826bc4449e990fe11443e4b142351f3627ec82246c4435b1";
		Map<String, String> decryptRST = decrypt(encryCode, "6806291");
		//具体解析数据
		App.showLog(JSON.toJSONString(decryptRST));
	}
	/**
	 * 解码方法
	 * @param _encryCode	需要解码的条码
	 * @param _key			解码key
	 * @return 解析结果，解密失败时可能不完整
	 */
	public static Map<String, String> decrypt(String _encryCode,String _key){
		// Entries are added step by step, so after a failure the earlier keys remain. For example,
		// HEADER is present without TERMINAL if AES decryption fails.
		Map<String, String> decryptRST  = new HashMap<String, String>();
		try {
			//获取解码SecretKey
			byte[] keyBytes = AESCoder.initSecretKey(MD5.GetMD5Code(_key));
			Key secretKey = AESCoder.toKey(keyBytes);
			
			//解析条码
			
			String[] decryptDataArray = _encryCode.split("_");
			//条码头HEADER
			String decryptDataHeader = TranscodeUtil.hexStrToStr(decryptDataArray[1].substring(0,8));
			decryptRST.put("HEADER", decryptDataHeader);
			//解码条码实际数据
			byte[] decryptByteData = TranscodeUtil.hexStrToByteArray(decryptDataArray[1].substring(8));
			
			byte[] decryptData = AESCoder.decrypt(decryptByteData, secretKey);
			App.showLog("-----------"+decryptData.toString());
			// The plaintext is built with the platform default charset and must split into at
			// least four parts; fewer parts throw after the earlier keys are stored.
			String[] tempDecryptDataArray =  new String(decryptData).split("_");
			//终端
			decryptRST.put("TERMINAL",tempDecryptDataArray[0]);
			//防伪码
			decryptRST.put("VERYCODE",tempDecryptDataArray[1]);
			//数字签名
			decryptRST.put("SIGNATURE",tempDecryptDataArray[2]);
			//签名日期
			decryptRST.put("SIGNDATE",tempDecryptDataArray[3]);
	
		} catch (Exception e) {
			App.showLog("解密异常");
			e.printStackTrace();
		}
		return decryptRST;
	}
}
