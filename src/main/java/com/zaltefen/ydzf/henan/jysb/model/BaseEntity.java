package com.zaltefen.ydzf.henan.jysb.model;

public class BaseEntity {
	
	/**
	 * 任务编号
	 */
	public String SYNC_NO;
	
	/**
	 * 区域编码
	 */
	public String AREA;

	/**
	 * 所属用户
	 */
	public String USERNAME;

	/**
	 * 报文版本
	 */
	public String SYNC_VER;
	
	/**
	 * 同步状态
	 */
	public String SYNC_STATUS;
	
	/**
	 * 电子证照状态
	 */
	public String SYNC_CERT_TYPE;

	/**
	 * 填报终端类型
	 */
	public String TERMINALTYPE;

	/**
	 * 填报终端号
	 */
	public String IMEI;

	/**
	 * 录入时间
	 */
	public String INPUTDATE;

	/**
	 * 经度
	 */
	public String GPS_X;

	/**
	 * 纬度
	 */
	public String GPS_Y;

	/**
	 * 是否被删除
	 */
	public String DELETED;

	/**
	 * 签名证书编号
	 */
	public String SGOVERNSIGN;

	/**
	 * 签名证书编码
	 */
	public String VET_SIGN;

	/**
	 * 发证机构网站
	 */
	public String CERT_SIGN_NET;

	/** 签名—认证码 */
	public String SIGN_AUTHCODE;

	/** 签名—制证编码 */
	public String SIGN_CODE;

	/** 签名—手持设备号 */
	public String SIGN_HPN;

	/** 签名—版本编号 */
	public String SIGN_VER;

	/** 签名—修订版 */
	public String SIGN_ISVCODE;

	/** 签名——签名时间戳 */
	public String SIGN_TIMESTAMP;

	/**
	 * 是否换证
	 */
	public String ISCHANGECARD;

	/**
	 * 打印次数
	 */
	public String PRINTCOPIES;

	/**
	 * 签发时间
	 */
	public String SIGNDATE;

	/**
	 * 打印状态
	 */
	public String PRINTSTATUS;
	
	/**
	 * 修改时间
	 */
	public String MODIFYDATE;

	/***
	 * 类型
	 */
	public String LOCAL_TYPE;
	
	public String KINDCODE;

	/***
	 * 种类
	 */
	public String KINDSUMMARY;

	/**
	 * 数量
	 */
	public String QUAR_SUM;
	
}
