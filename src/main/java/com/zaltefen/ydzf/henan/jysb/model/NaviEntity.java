/*
 * Maps rows of the xUtils navi table; its six string fields carry no @Id.
 */
package com.zaltefen.ydzf.henan.jysb.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "navi")
public class NaviEntity {
	public String id;
	public String name;
	public String type;
	public String icon;
	public String url;
	/** 动作 */
	public String action;
}
