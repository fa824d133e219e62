/*
 * Saves collected-file records to the local file.db database through xUtils DbUtils. insert uses
 * saveOrUpdate, so a record whose filePath id already exists replaces the old row; on a database
 * error it prints the trace and returns false.
 */
package com.zaltefen.ydzf.henan.jysb;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 采集文件的本地记录
 */
public class FileDao {

	private DbUtils db;

	public FileDao(Context context) {
		db = DbUtils.create(context, "file.db");
	}

	public boolean insert(FileData file) {
		try {
			db.saveOrUpdate(file);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}
}
