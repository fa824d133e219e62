/*
 * Holds one process-wide XMPP connection and replaces it on each login. The host and port come
 * from App, and the host serves as both the XMPP domain and the server address; TLS is required.
 */
package com.zaltefen.ydzf.henan.jysb.xmpp;

import android.util.Log;

import com.zaltefen.ydzf.henan.jysb.App;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * XMPP 连接：登录配置文件中的 XMPP 服务器
 */
public class XMPPConnectionUtil {

	private static XMPPConnectionUtil instance;

	private XMPPTCPConnection connection;

	public static synchronized XMPPConnectionUtil getInstance() {
		if (instance == null) {
			instance = new XMPPConnectionUtil();
		}
		return instance;
	}

	/**
	 * 登录，失败时只记日志
	 */
	public boolean login(String user, String password) {
		try {
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(App.__app_xmpp_host).setHost(App.__app_xmpp_host).setPort(App.__app_xmpp_port)
					.setSecurityMode(ConnectionConfiguration.SecurityMode.required).setUsernameAndPassword(user, password).build();
			// The earlier connection is closed before it is replaced, so it is not left open.
			if (connection != null) {
				connection.disconnect();
			}
			connection = new XMPPTCPConnection(config);
			connection.connect().login();
			return true;
		} catch (Exception e) {
			// Closes whatever connection the field holds, so a failed attempt leaves nothing
			// connected; the caller only sees false.
			if (connection != null) {
				connection.disconnect();
			}
			Log.w("xmpp", "XMPP登录失败：" + e);
			return false;
		}
	}
}
