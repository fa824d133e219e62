/*
 * Maps rows of the xUtils AIS_LAW table, keyed by ID, extending BaseEntity with SPECIES.
 */
package com.zaltefen.ydzf.henan.jysb.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "AIS_LAW")
public class LawEntity extends BaseEntity {

	/** ID */
	@Id
	public String ID;
	/** 品种 */
	public String SPECIES;
}
