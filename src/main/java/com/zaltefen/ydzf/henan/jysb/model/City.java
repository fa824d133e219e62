/*
 * Maps a row of the xUtils city table; pid points upward.
 */
package com.zaltefen.ydzf.henan.jysb.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "city")
public class City {
	/** 编号 */
	public String id;

	/** 名称 */
	public String name;
	/** 上级 */
	public String pid;
}
