/*
 * Holds print settings as public mutable ints: format and paper type default to 0, copies to 1,
 * margins to 0.
 */
package com.zaltefen.ydzf.henan.jysb.model;

public class PrintConfig {
	
	/**
	 * 打印格式
	 * */
	public  int PAGE_FORMAT;
	
	/**
	 * 打印纸类型
	 */
	public  int PAGE_TYPE;
	
	/**
	 * 打印份数
	 * */
	public  int PAGE_SIZE = 1;
	/**
	 * 打印凭证距顶部空出距离
	 * */
	public  int MARGIN_TOP = 0;
	/**
	 * 打印凭证距左边空出距离
	 * */
	public  int MARGIN_LEFT = 0;
	/**
	 * 第二联打印凭证距顶部空出距离
	 * */
	public  int MARGIN_TOP_2 = 0;
}
