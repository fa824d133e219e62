/*
 * One row of the file table, with file metadata stored as strings and filePath as the primary key,
 * so each path maps to one record. The no-argument constructor lets the ORM create instances when
 * reading rows.
 */
package com.zaltefen.ydzf.henan.jysb;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 采集的文件（录音等）
 */
@Table(name = "file")
public class FileData {

	public String fileName;
	/** 类型：recording 录音 */
	public String fileType;
	/** 上传状态：0 未上传 */
	public String state;
	public String remark;
	public String time;
	@Id
	public String filePath;

	public FileData() {
	}

	public FileData(String fileName, String fileType, String state, String remark, String time, String filePath) {
		this.fileName = fileName;
		this.fileType = fileType;
		this.state = state;
		this.remark = remark;
		this.time = time;
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
