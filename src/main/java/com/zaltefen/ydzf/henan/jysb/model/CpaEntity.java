package com.zaltefen.ydzf.henan.jysb.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "cpa")
public class CpaEntity extends BaseEntity {

	/** ID */
	@Id
	public String CERTNO;

	/** 动物种类 */
	public String PRODUCTNAME;

	/** 品种 */
	public String SPECIES;

	/** 数量 */
	public String NUM_UNIT;

	/** 厂址 */
	public String PROD_ADDR;

	/** 有效期 */
	public String EFFECTDATE;

	/** 经办人电话 */
	public String DEPART_PHONE;

	/** 货主 */
	public String CONSIGNEE;

	/** 货主电话 */
	public String TELEPHONE;

	/** 运输工具-车牌号 */
	public String CARNO;

	/** 运输工具-车型 */
	public String CARTYPE;

	/** 运输工具-押运人 */
	public String CARER;

	/** 运输工具-押运人电话 */
	public String CARER_TEL;

	/** 备注 */
	public String REMARK;

	/** 重量单位 */
	public String QUAR_UNIT;

	/** 消毒情况 */
	public String DISINFECTION;

	/** 限价金额 */
	public String QUAR_PRICE;

	/** 目的地 */
	public String ENDINGPOINT;

	/** 终点 */
	public String DESTINATION;

	public String ZGOVERNSIGN;

}
