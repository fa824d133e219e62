/*
 * Builds and checks request signatures. The sign code, secret key and timestamp are joined in that
 * order, Base64-encoded as UTF-8, hashed with MD5 and written as uppercase hex. authSign produces
 * the signature, and validateSign recomputes it and compares the result. md5 hashes a string
 * directly, without the Base64 step, so its output differs from a signature over the same text.
 * All three methods share byte2hex for the hex form.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import it.sauronsoftware.base64.Base64;

import java.security.MessageDigest;

public class SyncAuthSign {

	 
	   
	    public static String authSign(String sign_code,String secKey,String timestamp) {
	    	   System.out.println(sign_code+"---***---"+timestamp+"---");
	    	String result = "";
			try {
				StringBuffer tempAuthSignCode = new StringBuffer();
			    tempAuthSignCode.append(sign_code);
			    tempAuthSignCode.append(secKey);
			    tempAuthSignCode.append(timestamp);
			    MessageDigest m = MessageDigest.getInstance("MD5");
		   	  	// Any failure here, such as an unsupported charset, is caught and ignored, so the
		   	  	// caller gets an empty string instead of an exception.
		   	  	result = byte2hex(m.digest(Base64.encode(tempAuthSignCode.toString(),"UTF-8").getBytes("UTF-8")));
			} catch (Exception e) {				
			}
			return result;

	    }
	    /**
	     * 验签
	     * @param signCode
	     * @param secKey
	     * @param signTimestamp
	     * @param signAuthCode
	     * @return 签名是否一致
	     * @throws Exception
	     */
	    public static Boolean validateSign(String signCode,String secKey,String signTimestamp,String signAuthCode) throws Exception {
	    	StringBuffer tempAuthSignCode = new StringBuffer();
		    tempAuthSignCode.append(signCode);
		    tempAuthSignCode.append(secKey);
		    tempAuthSignCode.append(signTimestamp);
		    MessageDigest m = MessageDigest.getInstance("MD5");
		    // This must stay identical to the computation in authSign, or signatures made there
		    // will no longer validate. Unlike authSign, exceptions propagate to the caller. The
		    // comparison is case-sensitive against uppercase hex, so a lowercase signature fails.
		    String sign_authCode = byte2hex(m.digest(Base64.encode(tempAuthSignCode.toString(),"UTF-8").getBytes("UTF-8")));
		    return signAuthCode.equals(sign_authCode)?true:false; 
	    }
	    
	    /** 
	     * MD5 加密 
	     *  
	     * @param str 
	     *            待加密内容 {@link String} 
	     * @return 加密后的结果 {@link String} 
	     */  
	    public static String md5(String str) {  
	    	String result ="";
	        try {  
	            MessageDigest m = MessageDigest.getInstance("MD5");  
	          
	            result= byte2hex(m.digest(str.getBytes("UTF-8")));   

	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        return result;
	    }  
	  
	    /** 
	     * 二进制 转换为 字符串形式 
	     *  
	     * @param bytes 
	     *            加密后的结果 {@link byte[]} 
	     * @return 加密后的16进制字符窜 {@link String} 
	     */  
	    private static String byte2hex(byte[] bytes) {  
	        StringBuffer hs = new StringBuffer();  
	        String stmp = "";  
	        for (int n = 0; n < bytes.length; n++) {  
	            // Masking with 0xFF stops sign extension: byte -1 would otherwise give "ffffffff"
	            // instead of "ff".
	            stmp = (Integer.toHexString(bytes[n] & 0XFF));  
	            if (stmp.length() == 1){  
	            	// Pads one-digit values so every byte takes two characters, e.g. 0x0A gives
	            	// "a" and becomes "0a". A 16-byte MD5 digest therefore always yields 32
	            	// characters.
	            	hs.append("0").append(stmp); 	            	
	            }else{  
	            	hs.append(stmp);
	            }  
	        }  
	        return hs.toString().toUpperCase();  
	    }  

}
