/*
 * Holds constants shared across the app: preference keys and the preference file name, server page
 * addresses, update download locations, and integer codes for scan result types, network states
 * and "more" menu entries. The nested classes only group constants and hold no state. The key
 * strings are what settings are saved under, so if one is changed, values already saved under the
 * old string are no longer found through it. URL_INFO ends in "id=", so an item id must be
 * appended to it.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

/**
 * 存放一些常量(记录附加信息的常量)
 * 
 *
 */
public class Values {
	/** SharePreferences文件名 */
	public static final String APP_CONFIG_FILE_NAME = "cpt_config";
	/** 上一次启动期间程序版本信息 */	
	public static final String APP_VERSION_ON_DEVICE = "app_version_on_device";
	/** 是否为全新安装 */	
	public static final String APP_IS_NEW_INSTALL = "app_is_new_install";
	/** 系统是否支持闪光灯和自动对焦功能 */	
	public static final String HAS_FLASH_ON_DEVICE = "has_flash_on_device";
	/** 是否已创建快捷方式 */	
	public static final String HAS_SHORTCUT = "has_shotcut";
	/** 更多的类型 */	
	public static final String MORE_TYPE = "more_type";

	/** 新闻 */
	public static final String URL_NEWS = "http://203.0.113.10:8018/awap/NewsList.aspx";
	/** 产品 */
	public static final String URL_PRODUCTS = "http://203.0.113.10:8018/awap/ProductList.aspx";
	/** 商机 */
	public static final String URL_COOPER = "http://203.0.113.10:8018/awap/BusinessList.aspx";
	/** 产品；商机；新闻 信息url */
	public static final String URL_INFO = "http://203.0.113.10:8018/awap/InfoBase.aspx?id=";
	
	/**
	 * 更新相关信息
	 */
	public static final class UpdateInfo{
		/** 版本信息 */
		public static final String UPDATE_VERSION_URL="http://203.0.113.10:8017/updata/cpt_version.txt";
		/** 更新程序下载地址 */
		public static final String UPDATE_APK_URL="http://203.0.113.10:8017/apk/nxtbarcode.apk";
		/** 下载到本地文件名 */
		public static final String UPDATE_APK_NAME = "nxtbarcode.apk";
	}
	
	/**
	 * 应用程序配置信息项目
	 */
	public static final class AppConfig{
		/** 是否进行初始化设定 */
		public static final String APP_SETTINGS_INIT="app_settings_init";
		/** 振动是否已经选择项 */
		public static final String VIBRATE_SELECT_STATE = "vibrate_select_state";
		/** 声音是否已经选择项 */
		public static final String SOUND_SELECT_STATE = "sound_select_state";
		/** WiFi是否已经选择项 */
		public static final String WIFI_SELECT_STATE = "wifi_select_state";
		/** 手机网络是否已经选择项 */
		public static final String NET_SELECT_STATE = "net_select_state";
		/** 后续通知是否已经选择项 */
		public static final String MSG_SELECT_STATE = "msg_select_state";
		/** 闪光灯及自动对焦状态 */
		public static final String FLASH_SELECT_STATE = "flash_select_state";
		/** 自动检测新版本消息 */
		public static final String UPDATE_SELECT_STATE = "update_select_state";
		/** 是否接收最新资讯和优惠 */
		public static final String NEWS_SELECT_STATE = "news_select_state";
	}
	
	/**
	 * 扫描结果类型
	 */
	public static final class ResultType {
		/**
		 * The codes are plain ints, so each must stay distinct for comparisons or switches to tell
		 * the types apart. The sequence runs from 1 to 9 and then jumps to 16 and 17.
		 */
		public final static int ADDRESSBOOK = 1;
		public final static int EMAIL_ADDRESS = 2;
		public final static int PRODUCT = 3;
		public final static int URI = 4;
		public final static int WIFI = 5;
		public final static int GEO = 6;	//地理信息
		public final static int TEL = 7;	//电话
		public final static int SMS = 8;		
		public final static int CALENDAR = 9;
		/**
		 * Values 10 through 15 are not assigned in this class, so a new result type can take one
		 * of them without clashing.
		 */
		public final static int ISBN = 16;   // ISBN信息
		public final static int TEXT = 17;		
	}
	
	/**
	 * 联网状态
	 */
	public static final class NetType {
		/**
		 * Three mutually exclusive states numbered 1 to 3. None is zero, so an unset int field,
		 * which defaults to 0, cannot be mistaken for any of them.
		 */
		public final static int WIFI_CONNECTED = 1;
		public final static int MOBILE_CONNECTED = 2;
		public final static int NONE_CONNECTED = 3;
	}
	
	/**
	 * 更多功能类型
	 */
	public static final class MoreType {
		/** 意见建议 */
		public final static int USER_SUGGESTION = 1;
		/** 帮助说明 */
		public final static int USE_HELP = 2;
		/** 声明 */
		public final static int DISCLAIMER = 3;
		/** 检查更新 */
		public final static int CHECK_UPDATE = 4;
		/** 关于我们 */
		public final static int ABOUT_US = 5;
	}
}
