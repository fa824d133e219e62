package com.zaltefen.ydzf.henan.jysb.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "cpb")
public class CpbEntity extends BaseEntity {

	/** ID */
	@Id
	public String CERTNO;

	/** 动物种类 */
	public String PRODUCTNAME;

	/** 编号 */
	public String QUAR_NO;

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

	/** 终点 */
	public String DESTINATION;

	/** 出发地 */
	public String ORIGIN;

	/** 收货人 */
	public String CONSIGNEE;

	/** 备注 */
	public String REMARK;

	/** 重量单位 */
	public String QUAR_UNIT;

	/** 限定价格 */
	public String QUAR_PRICE;

	/** 电话 */
	public String TELEPHONE;

	/** 终点 */
	public String ENDINGPOINT;

	public String ZGOVERNSIGN;

}
