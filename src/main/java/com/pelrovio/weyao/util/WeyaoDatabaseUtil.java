/*
 * Reads and writes the current user's syllabus data in the database passed to the constructor,
 * keyed by the phone number read from WeyaoProfile on every call. The version and the detail rows
 * are written separately: the version by a delete then an insert, the details by a delete plus
 * inserts inside one transaction. Changing the saved phone in the profile therefore changes which
 * rows every method sees.
 */
package com.pelrovio.weyao.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrovio.weyao.bean.SyllabusDetail;
import com.pelrovio.weyao.global.WeyaoApplication;

import java.util.ArrayList;
import java.util.List;

public class WeyaoDatabaseUtil {
	private static final String TAG = "WeyaoDatabaseUtil";
	private SQLiteDatabase sqLiteDatabase;

	/**
	 * The caller supplies the open database, and close() closes that same instance, so it cannot
	 * be used afterwards.
	 */
	public WeyaoDatabaseUtil(SQLiteDatabase sqLiteDatabase) {
		this.sqLiteDatabase = sqLiteDatabase;
	}

	public void close() {
		if (sqLiteDatabase.isOpen()) {
			sqLiteDatabase.close();
		}
	}

	/** 根据用户手机号更新本地课表版本 */
	public long saveOrUpdateSyllabusVersion(int version) {
		/** 先删除原记录 */
		sqLiteDatabase.execSQL("delete from syllabus where user_phone=?;",
				new Object[] { WeyaoProfile.getUserPhone(WeyaoApplication.getContext()) });

		/** 再添加新记录 */
		ContentValues contentValues = new ContentValues();
		// The delete and the insert run without a transaction; insert returns the new row id, or
		// -1 on failure, in which case the phone is left with no version row.
		contentValues.put("user_phone", WeyaoProfile.getUserPhone(WeyaoApplication.getContext()));
		contentValues.put("version", version);

		return sqLiteDatabase.insert("syllabus", null, contentValues);
	}

	/** 获取本地课表版本 */
	public int getLocalSyllabusVersion() {
		// 0 is returned when the phone has no row, so a user who has never saved a version reads
		// as version 0.
		int localSyllabusVersion = 0;
		Cursor c = sqLiteDatabase.rawQuery("select * from syllabus where user_phone=?",
				new String[] { WeyaoProfile.getUserPhone(WeyaoApplication.getContext()) });
		if (c.moveToFirst()) {
			localSyllabusVersion = c.getInt(c.getColumnIndex("version"));
			c.close();
		} else {
			c.close();
		}
		return localSyllabusVersion;
	}

	/** 根据最新版本号添加课表记录详情，返回-1表示插入失败，返回大于0表示插入成功 */
	public int saveOrUpdateSyllabusDetail(List<SyllabusDetail> syllabusDetailList) {
		// After any failed insert result becomes -1 and the rest are still tried. The transaction is
		// then not marked successful, so the delete and all of these inserts roll back. An empty
		// list returns 1.
		int result = 1;
		
		String user_phone = WeyaoProfile.getUserPhone(WeyaoApplication.getContext());

		sqLiteDatabase.beginTransaction();

		try {
			/** 先删除原记录 */
			sqLiteDatabase.execSQL("delete from syllabus_detail where user_phone=?;",
					new Object[] { user_phone });

			/** 再添加新记录 */
			for (SyllabusDetail syllabusDetail : syllabusDetailList) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("user_phone", user_phone);
				contentValues.put("class_name", syllabusDetail.getClassName());
				contentValues.put("course_name", syllabusDetail.getCourseName());
				contentValues.put("course_place", syllabusDetail.getCoursePlace());
				contentValues.put("course_teacher", syllabusDetail.getCourseTeacher());
				contentValues.put("course_from", syllabusDetail.getCourseFrom());
				contentValues.put("course_to", syllabusDetail.getCourseTo());
				contentValues.put("course_week_from", syllabusDetail.getCourseWeekFrom());
				contentValues.put("course_week_to", syllabusDetail.getCourseWeekTo());
				contentValues.put("course_week_day", syllabusDetail.getCourseWeekDay());

				// insert reports failure by returning -1 rather than throwing. If anything here
				// does throw, the finally block still ends the transaction unmarked, which rolls
				// it back, and the exception reaches the caller.
				if (sqLiteDatabase.insert("syllabus_detail", null, contentValues) == -1) {
					result = -1;
				}
			}
			
			if (result == 1) {
				sqLiteDatabase.setTransactionSuccessful();
			}
		} finally {
			sqLiteDatabase.endTransaction();
		}

		return result;
	}

	/** 获得课表列表详情 */
	public List<SyllabusDetail> getSyllabusDetails() {
		List<SyllabusDetail> syllabusDetailList = new ArrayList<SyllabusDetail>();

		Cursor c = sqLiteDatabase.rawQuery("select * from syllabus_detail where user_phone=?",
				new String[] { WeyaoProfile.getUserPhone(WeyaoApplication.getContext()) });

		// moveToFirst is false on an empty result, which yields an empty list; the cursor is
		// closed in both cases.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);

				String className = c.getString(c.getColumnIndex("class_name"));
				String courseName = c.getString(c.getColumnIndex("course_name"));
				String coursePlace = c.getString(c.getColumnIndex("course_place"));
				String courseTeacher = c.getString(c.getColumnIndex("course_teacher"));
				// Integer fields are read with getInt and autoboxed, so each setter receives a
				// non-null value.
				Integer courseWeekDay = c.getInt(c.getColumnIndex("course_week_day"));
				Integer courseFrom = c.getInt(c.getColumnIndex("course_from"));
				Integer courseTo = c.getInt(c.getColumnIndex("course_to"));
				Integer courseWeekFrom = c.getInt(c.getColumnIndex("course_week_from"));
				Integer courseWeekTo = c.getInt(c.getColumnIndex("course_week_to"));

				SyllabusDetail syllabusDetail = new SyllabusDetail();
				syllabusDetail.setClassName(className);
				syllabusDetail.setCourseName(courseName);
				syllabusDetail.setCoursePlace(coursePlace);
				syllabusDetail.setCourseTeacher(courseTeacher);
				syllabusDetail.setCourseWeekDay(courseWeekDay);
				syllabusDetail.setCourseFrom(courseFrom);
				syllabusDetail.setCourseTo(courseTo);
				syllabusDetail.setCourseWeekFrom(courseWeekFrom);
				syllabusDetail.setCourseWeekTo(courseWeekTo);

				syllabusDetailList.add(syllabusDetail);
			}
		}

		c.close();

		return syllabusDetailList;
	}
	/** 删除用户与本地数据库相关的全部数据 */
	public void deleteUserRelate(){
		// Details are removed before the version, as two separate statements. Because the phone
		// comes from WeyaoProfile, this must run before WeyaoProfile.removeAll clears it.
		sqLiteDatabase.execSQL("delete from syllabus_detail where user_phone=?;",
				new Object[] { WeyaoProfile.getUserPhone(WeyaoApplication.getContext()) });
		sqLiteDatabase.execSQL("delete from syllabus where user_phone=?;",
				new Object[] { WeyaoProfile.getUserPhone(WeyaoApplication.getContext()) });
	}
}
