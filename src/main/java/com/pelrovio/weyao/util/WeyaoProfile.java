/*
 * Stores the signed-in user's phone and check code, plus a flat copy of the student record, as
 * string keys in one private SharedPreferences file, and reads them back. Every method opens that
 * same file by name. removeAll clears the user and student keys together.
 */
package com.pelrovio.weyao.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrovio.weyao.bean.Student;
import com.pelrovio.weyao.bean.User;

public class WeyaoProfile {
	/**
	 * Name of the single preferences file that all methods share.
	 */
	private static final String name = "weyao_profile";

	public static String getUserPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// Returns null when no user has been saved or after removeAll; WeyaoDatabaseUtil uses this
		// value to select its rows.
		return sp.getString("userPhone", null);
	}
	
	public static String getCheckCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp.getString("checkCode", null);
	}

	public static boolean saveUser(Context context, User user) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("userPhone", user.getUserPhone());
		editor.putString("checkCode", user.getCheckCode());
		// commit writes synchronously and returns whether it succeeded, and that result is passed
		// back to the caller.
		return editor.commit();
	}

	public static boolean saveStudent(Context context, Student student) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("stuNumber", student.getStuNumber());
		editor.putString("stuName", student.getStuName());
		editor.putString("birthday", student.getBirthday());
		editor.putString("sex", student.getSex());
		editor.putString("schoolYear", student.getSchoolYear());
		editor.putString("nation", student.getNation());
		editor.putString("major", student.getMajor());
		editor.putString("college", student.getCollege());
		editor.putString("stuClass", student.getStuClass());
		editor.putString("id", student.getId());
		editor.putString("grade", student.getGrade());
		editor.putString("stuFrom", student.getStuFrom());
		editor.putString("politics", student.getPolitics());
		editor.putString("stuStatus", student.getStuStatus());

		return editor.commit();
	}

	public static Student getStudent(Context context) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// A Student is always returned; any key that was never saved comes back as a null field,
		// not as a null object.
		Student student = new Student();
		student.setStuNumber(sp.getString("stuNumber", null));
		student.setStuName(sp.getString("stuName", null));
		student.setBirthday(sp.getString("birthday", null));
		student.setSex(sp.getString("sex", null));
		student.setSchoolYear(sp.getString("schoolYear", null));
		student.setNation(sp.getString("nation", null));
		student.setMajor(sp.getString("major", null));
		student.setCollege(sp.getString("college", null));
		student.setStuClass(sp.getString("stuClass", null));
		student.setId(sp.getString("id", null));
		student.setGrade(sp.getString("grade", null));
		student.setStuFrom(sp.getString("stuFrom", null));
		student.setPolitics(sp.getString("politics", null));
		student.setStuStatus(sp.getString("stuStatus", null));

		return student;
	}
	
	public static boolean removeAll(Context context){
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// clear removes every key in the file, including the phone WeyaoDatabaseUtil relies on, so
		// the user's database cleanup has to come first.
		return sp.edit().clear().commit();
	}
}
