package com.zaltefen.ydzf.henan.jysb.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "dwa")
public class DwaEntity extends BaseEntity {
	/** ID */
	@Id
	public String CERTNO;

	/** 种类 */
	public String SPECIES;

	/** 耳牌型号 */
	public String EAR_MARK;

	/** 数量 */
	public String NUM_UNIT;

	/** 防疫耳牌号 */
	public String TACK_EAR_MARK;

	/** 用途 */
	public String PURPOSE;

	/** 有效期 */
	public String EFFECTDATE;

	/** 经办人电话 */
	public String DEPART_PHONE;

	/** 起运点类型 */
	public String START_TYPE;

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

	/** 起运地 */
	public String STARTINGPOINT;

	/** 目的地 */
	public String ENDINGPOINT;

	/** 终点 */
	public String END_DOT;

	/** 耳牌号数据量 */
	public String EARNUMSIZE;

	/** 起运点 */
	public String START_DOT;

	/** 终点类型 */
	public String END_TYPE;

	/** 货主 */
	public String CONSIGNEE;

	/** 货主电话 */
	public String TELEPHONE;

	public String ZGOVERNSIGN;

}
