/*
 * Creates the local SQLite schema on first open. The syllabus table keeps one version number per
 * user phone, enforced by its primary key. The syllabus_detail table holds any number of course
 * rows per phone and has no key.
 */
package com.pelrovio.weyao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WeyaoDatabase extends SQLiteOpenHelper {
	private static final String TAG = "WeyaoDatabase";
	private static final String DB_NAME = "weyao.db";
	private static final int DB_VERSION = 1;

	public WeyaoDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		
		// 用户所获取的课表版本
		String sql = "create table syllabus(" + "user_phone varchar(20) not null," + "version int not null,"
				+ "primary key (user_phone));";
		db.execSQL(sql);

		// 用户课表详细信息
		sql = "create table syllabus_detail(" + "user_phone varchar(11)," + "class_name varchar(100),"
				+ "course_name varchar(100)," + "course_place varchar(100)," + "course_teacher varchar(50),"
				+ "course_from int," + "course_to int," + "course_week_from int," + "course_week_to int,"
				+ "course_week_day int" + ");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
