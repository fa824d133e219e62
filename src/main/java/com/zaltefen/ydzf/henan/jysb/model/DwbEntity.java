package com.zaltefen.ydzf.henan.jysb.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "dwb")
public class DwbEntity extends BaseEntity {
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

	/** 有效期 */
	public String EFFECTDATE;

	/** 经办人电话 */
	public String DEPART_PHONE;

	/** 起运点类型 */
	public String START_TYPE;

	/** 备注 */
	public String REMARK;

	/** 重量单位 */
	public String QUAR_UNIT;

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

	/** 收货人 */
	public String CONSIGNEE;

	/** 收货人电话 */
	public String TELEPHONE;

	public String ZGOVERNSIGN;

}
