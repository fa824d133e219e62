/*
 * Plain record mapped to the species table; the animal-kind picker filters its rows by fenlei and
 * links children through psort.
 */
package com.zaltefen.ydzf.henan.jysb.model;

import com.lidroid.xutils.db.annotation.Table;

@Table(name = "species")
public class DW {
	public String id;
	/** 类型id */
	public String fenlei;
	/** 名称 */
	public String sort;
	/** 编码 */
	public String code;
	/** 父ID */
	public String psort;
	/** 单位 */
	public String unit;
	/** 是否有子选项 */
	public String haschild;
	/** 排序 */
	public String hit;

}
