/*
 * Wraps the app's HTTP traffic in helper methods built on Apache HttpClient, commons-httpclient
 * and plain URLConnection. The static methods run a GET or a form POST carrying a
 * "syncTransferData" field and return the body only on status 200. getResult, getZzh and getPici
 * parse that GET body with fastjson. The instance methods post form data or multipart file uploads
 * with a "__tokens" field, and downloadMethod streams a URL into a file. postFileMethod2 and
 * postMethod use the client from App.getHttpClient(); every other request builds its own client.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import android.util.Log;

import com.zaltefen.ydzf.henan.jysb.App;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

		/**
		 * Parses the body from getRequest as a JSON array; non-200 handling and network exceptions
		 * come from getRequest and propagate to the caller.
		 */
		public static JSONArray getResult(String uri) throws ClientProtocolException, IOException, JSONException {
			return JSON.parseArray(getRequest(uri));
		}

		/**
		 * Sends zzh through post(), which wraps it with getAreaJson; the url string is only used
		 * as the log message if the call throws.
		 */
		public static String SB(String zzh) {
			String url = "http://sync.example/dongjian/isv/terminalSyncEngine/spGateWay?syncTransferData=[{\"SYNC_ACT\":\"" + zzh + "\"}]";
			String result = "";
			try {
				// post returns null on a non-200 status, so the result can be null as well as ""
				// (the value after an exception).
				result = post(zzh);
			}catch(Exception e) {
				Log.i("传输失败",url);
			}
			return result;
		}
		
		/**
		 * Same path as getResult, but expects a single JSON object in the body.
		 */
		public static JSONObject getZzh(String uri) throws ClientProtocolException, IOException, JSONException{
			return JSON.parseObject(getRequest(uri));
		}
		
		public static JSONObject getPici(String uri) throws ClientProtocolException, IOException, JSONException{
			return JSON.parseObject(getRequest(uri));
		}
		
		/**
		 *此方法是对WebService的调用进行了封装 
		 * @param uri 那个所要调用的URL
		 * @return 返回的JSON数据
		 * @throws IOException 
		 * @throws ClientProtocolException 
		 */
		public static String getRequest(String uri) throws ClientProtocolException, IOException {

			// A fresh client with default settings is built per call, so no explicit timeouts
			// apply to this GET.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(uri);
			//发起连接
			HttpResponse response = httpClient.execute(get);
			// Only exactly 200 counts as success; any other status, including other 2xx codes,
			// yields null.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			}
			return null;		
		}
		/**
		 *此方法是对HTTPPOST发送数据方式的调用进行了封装 
		 * @param id 向服务器端发送的数据，需要根据实际情况进行变换
		 * @return  返回服务器端的响应字符串返回值
		 */
		public static String   postRequest(String id){  
	         
			// Every exception is caught here, so a null return means either a non-200 status or a
			// failure, and callers cannot tell which.
			try { 
				HttpClient httpClient = new DefaultHttpClient();
				//设定地址
				HttpPost post = new HttpPost(Constant.API_HOST_SYNC_SB);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("syncTransferData", id));
				// The id is sent raw as the form value, with the form encoded as UTF-8.
				post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = httpClient.execute(post);		
				if (response.getStatusLine().getStatusCode() == 200) {
					// No charset is passed, so decoding uses the response's declared charset or
					// the library default, unlike getRequest's explicit UTF-8.
					return 	EntityUtils.toString(response.getEntity());
				}else {
					Log.i("POST","请求失败");
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;   
	    }  
		
		/**
		 * Sends the same request as postRequest, but lets exceptions reach the caller and returns
		 * null only after logging a non-200 status.
		 */
		public static String   lnPostRequest(String id) throws Exception{  
	         

			HttpClient httpClient = new DefaultHttpClient();
			//设定地址
			HttpPost post = new HttpPost(Constant.API_HOST_SYNC_SB);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("syncTransferData", id));
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = httpClient.execute(post);
			String str = null;
			if (response.getStatusLine().getStatusCode() == 200) {
				
				str = EntityUtils.toString(response.getEntity());				
			}else {
				
				Log.i("河南POST","请求失败");
			}
				
			return str;   
	    }  
		
		/**
		 * Posts to a fixed gateway address with id wrapped by getAreaJson; exceptions propagate,
		 * and SB is the caller shown that catches them.
		 */
		public static String post(String id) throws Exception {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost post = new HttpPost("http://sync.example/dongjian/isv/terminalSyncEngine/spGateWay");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("syncTransferData", getAreaJson(id)));
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = httpClient.execute(post);		
			
			if (response.getStatusLine().getStatusCode() == 200) {
				return 	EntityUtils.toString(response.getEntity());
			}
			return null;
		}
		
		/**
		 * Builds a one-element JSON array by string concatenation, with PARENT_ID set to id and
		 * PARENT33_ID set to "0"; id is inserted as-is between the quotes.
		 */
		private static String getParams(String id){
			StringBuffer sb= new StringBuffer();
			sb.append("[{\"SYNC_ACT\":\"AIS-2002000100000001\",\"PARENT_ID\":\"");
			sb.append(id);
			sb.append("\",\"PARENT33_ID\":\"0\"}]");
			return sb.toString();
		}
		
		/**
		 * Produces a one-element JSON array; for id "41" the object starts with SYNC_ACT
		 * "AIS-2002000100000001" and PARENT_ID "41", followed by whatever AppStaticUtil.parm adds.
		 */
		private static String getAreaJson(String id) throws JSONException{
			JSONArray jsonAttr = new JSONArray();
			JSONObject jsonData = new JSONObject();
			jsonData.put("SYNC_ACT", "AIS-2002000100000001");
			jsonData.put("PARENT_ID", id);
			
			// parm runs after both keys are set, so it receives an object that already holds them.
			AppStaticUtil.parm(jsonData);
			jsonAttr.add(jsonData);
			return jsonAttr.toString();
		}
		
		/**
		 * Returns the text between the first and last double quote; for "\"abc\"" that is abc.
		 */
		private static String getData(String data){
			// With no quote both indexes become 0 and -1, and with a single quote at position k
			// they become k+1 and k, so substring throws StringIndexOutOfBoundsException in both
			// cases.
			return data.substring(data.indexOf("\"")+1, data.lastIndexOf("\""));

			
		}
		
		/**
		 * Returns "OK" without using any argument or making a request.
		 */
		public synchronized String postMethod11(String serviceURI, String rmiData,String tokens) {
	        return "OK";
		}
		
		
		/**
		 * Returns "NOFILE" before any network work if the file is missing, "OK" on status 200, and
		 * "ERROR" on any other status or exception; the response body is only printed, never
		 * returned.
		 */
		public synchronized String postFileMethod(File file,String serviceURI, String tokens) {
			String responseStr = "";
			org.apache.commons.httpclient.HttpClient httpClient=null;
	        if(!file.exists()){
	            responseStr = "NOFILE";
	            return responseStr;
	        }
	        PostMethod postMethod = new PostMethod(serviceURI);
	        try{
	        	org.apache.commons.httpclient.NameValuePair[] data = { new org.apache.commons.httpclient.NameValuePair("syncTransferData", tokens) };  
	            // The multipart body carries the file under "file" and tokens under "__tokens".
	            Part[] parts = new Part[]{new FilePart("file", file),  
	                    new StringPart("__tokens",tokens)};  
	            MultipartRequestEntity multipartRequestEntity = new MultipartRequestEntity(  
	                    parts, postMethod.getParams());  
	            postMethod.setRequestEntity(multipartRequestEntity);
	            httpClient = new org.apache.commons.httpclient.HttpClient();
	            // Allows 3 seconds to connect and 60 seconds of read inactivity.
	            httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(3000);  	                	                
	            httpClient.getHttpConnectionManager().getParams().setSoTimeout(60*1000);
	            int statusCode = httpClient.executeMethod(postMethod);
	            if (statusCode == 200) {  
	                System.out.println(postMethod.getResponseBodyAsString()); 
	                responseStr = "OK";
	            } else {  
	                System.out.println("fail");  
	                responseStr = "ERROR";
	            } 
	        }catch(Exception e){
	            // 异常时返回ERROR
	            responseStr = "ERROR";
	            e.printStackTrace();
	        }finally{  
	            // 释放连接  
	        	postMethod.releaseConnection();
	        	// httpClient stays null if an exception is thrown before it is created, so the
	        	// shutdown is guarded; the cast matches the manager a no-arg commons HttpClient
	        	// uses.
	        	if(httpClient!=null){
	            	   SimpleHttpConnectionManager   manager   = (SimpleHttpConnectionManager)httpClient.getHttpConnectionManager();
	           		  manager.shutdown();  	
	        	}
	        }
	        return responseStr;
		}
		
		/** 
		 * POST 请求上传文件和其他数据 
		 * @param file 上传文件 
		 * @param serviceURI 上传URL 
		 * @param tokens 请求参数 
		 * @return 返回服务器信息
		 */  
		public synchronized String postFileMethod2(File file,String serviceURI, String tokens) {  
			// Sends tokens twice, as "syncTransferData" and "__tokens", together with the file
			// part, and returns the UTF-8 body on 200 or "" on another status or a caught
			// exception.
			String responseStr = "";
			try {
				//设定地址
				HttpPost httpRequest = new HttpPost(serviceURI);
				HttpParams httpParameters = new BasicHttpParams();
				// Waits up to 6 seconds for a pooled connection, 15 seconds to connect and 30
				// seconds per read; the params are set on this request, not on the shared client.
				ConnManagerParams.setTimeout(httpParameters, 6000);
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				httpRequest.setParams(httpParameters);			
				
				MultipartEntity mpEntity = new MultipartEntity(); //文件传输 
		        mpEntity.addPart("syncTransferData", new StringBody(tokens));  
				mpEntity.addPart("__tokens", new StringBody(tokens)); 
		        mpEntity.addPart("file", new FileBody(file)); 
		        
		        httpRequest.setEntity(mpEntity);	
		        // The shared client from App is reused and not shut down here.
		        HttpClient httpClient = App.getHttpClient();
		        HttpResponse httpResponse = httpClient.execute(httpRequest);	
		        
		        // 假如服务器回应OK，
		        if (httpResponse.getStatusLine().getStatusCode() == 200) {
		            // 取回回应字串
		        	responseStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		        } else {
		        	responseStr = "";
		        }
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	        return responseStr;  
	    }  
	
		/**
		 * Returns the UTF-8 body on 200, otherwise "" (also after an I/O exception).
		 */
		private String getMethod(String serviceURI) {
	        String responseStr = "";	       
	        try {
	    		String name= "";
	    		String code= "";
	            // name and code are always empty, so "a/b" becomes "a/b?NAME=&CODE=".
	            String getURL = serviceURI + "?NAME=" + name + "&"      + "CODE=" + code;
	            HttpGet httpRequest = new HttpGet(getURL);
	            HttpParams httpParameters = new BasicHttpParams();
	            ConnManagerParams.setTimeout(httpParameters, 6000);
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
	            httpRequest.setParams(httpParameters);
	            HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
	            if (httpResponse.getStatusLine().getStatusCode() == 200){	              
	                responseStr = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
	            } else {
	            	responseStr = "";
	            }
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }	      
	        return responseStr;
		}

		
		/**
		 * Posts rmiData and tokens as a UTF-8 form through the shared client, with the same
		 * timeouts as postFileMethod2, and returns "" when the status is not 200 or an exception
		 * is caught.
		 */
		public String postMethod(String serviceURI, String rmiData,String tokens) {

	        String responseStr = "";
	        try {
	            //设定地址
	            HttpPost httpRequest = new HttpPost(serviceURI);
	            HttpParams httpParameters = new BasicHttpParams();
	            ConnManagerParams.setTimeout(httpParameters, 6000);
				HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
	            HttpConnectionParams.setSoTimeout(httpParameters, 30000);
	            httpRequest.setParams(httpParameters);	            
	            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	            params.add(new BasicNameValuePair("syncTransferData", rmiData));
	            params.add(new BasicNameValuePair("__tokens", tokens));
	            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	            HttpClient httpClient = App.getHttpClient();
		        HttpResponse httpResponse = httpClient.execute(httpRequest);
	            if (httpResponse.getStatusLine().getStatusCode() == 200){	            
	                // 取回回应字串
	                responseStr = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
	            } else {
	            	responseStr = "";
	            }
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }	      
	        return responseStr;
		}

		/**
		 * Deletes any existing file at urlPath first, so a failed download leaves no older copy
		 * behind, though a partly written file can remain.
		 */
		public Boolean downloadMethod(String serviceURI, String urlPath) {
			Boolean result = false;		
	        File file = new File(urlPath);
	        if (file.exists()){
	        	file.delete();
	        }
	        try {
	            URL url = new URL(serviceURI);
	            URLConnection con = url.openConnection();
	            // try-with-resources closes both streams even when the copy fails, and the loop
	            // writes 1 KB chunks until read returns -1.
	            try (InputStream is = con.getInputStream(); OutputStream os = new FileOutputStream(urlPath)) {
	                byte[] bs = new byte[1024];
	                int len;
	                while ((len = is.read(bs)) != -1) {
	                    os.write(bs, 0, len);
	                }
	            }
	            // Reached only after the whole stream is copied and both streams are closed; any
	            // exception instead returns false.
	            return true;
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;		
		}
		
		/** 
		 * POST请求基础方法 
		 * @param location POST地址
		 * @param rmiData 同步数据
		 * @param tokens 令牌
		 * @return 服务器返回的数据
		 */  
		public String postMethod1(String location, String rmiData,String tokens){  
			// Uses its own client, shut down in finally, unlike postMethod, which reuses App's
			// client; it returns "" on a non-200 status or an exception.
			String str = "";
			
			// 新建HttpClient对象  
	        HttpClient httpClient = new DefaultHttpClient();   
	        try {  
	            // 新建HttpPost对象  
	            HttpPost httpPost = new HttpPost(location);  
	            // 设置参数  
	            List<NameValuePair> list = new ArrayList<NameValuePair>();  
	          
	            list.add(new BasicNameValuePair("syncTransferData", rmiData));
		        list.add(new BasicNameValuePair("__tokens", tokens));
	            // 设置编码  
		        httpPost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
	            
	            // 发出HTTP请求  
	            HttpResponse httpResponse = httpClient.execute(httpPost);  
	            // 获取数据  
	            if (httpResponse.getStatusLine().getStatusCode() == 200) {
	            	// No charset is given, so the body is decoded by the response's declared
	            	// charset or the library default.
	            	str = EntityUtils.toString(httpResponse.getEntity());   
	            }
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        } finally {  
	            // 关闭连接  
	            httpClient.getConnectionManager().shutdown();  
	        }  
	        return str;
		}
		
}
