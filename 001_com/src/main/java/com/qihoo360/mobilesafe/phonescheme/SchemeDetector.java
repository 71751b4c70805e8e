/*
 * Base for detectors that decide whether a device's telephony layout matches a given scheme.
 * Subclasses implement isCompatible and may override getSchemeInfo. The shared helpers let them
 * probe a content provider's columns, use default call log and SMS URIs, and read the
 * ro.product.brand property. They can also test by reflection whether a class, a declared field or
 * a declared method exists.
 */
package com.qihoo360.mobilesafe.phonescheme;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class SchemeDetector {
	/**
	 * QRDSchemeDetector returns only RESULT_DEFAULT and RESULT_OK.
	 */
	public final static int RESULT_DEFAULT = -1;
	public final static int RESULT_OK = 1;
	public final static int RESULT_END = 2;

	/**
	 * 兼容与否 <=RESULT_DEFAULT, 不兼容 >=RESULT_OK , 兼容 RESULT_END, 不用继续执行
	 * 
	 * @param context
	 * @return
	 */
	public abstract int isCompatible(Context context);

	/**
	 * 如果返回数据对象不为空，表示兼容
	 * 
	 * @return
	 */
	public Object getSchemeInfo() {
		// The default null means no scheme information.
		return null;
	}

	/**
	 * 所有字段是否都存在于表的列中
	 * 
	 * @param context
	 * @param uri
	 * @param fields
	 * @return
	 */
	public static boolean isExistInTable(Context context, Uri uri,
			String... fields) {

		// Queries every column with no selection, then counts each requested field once if some
		// column name equals it exactly. For example, asking for "subscription" and "mode_id" when
		// only subscription exists gives 1 of 2, so the result is false. An empty field list gives
		// 0 of 0, which is true once a cursor is returned.
		boolean isOk = false;
		int len = fields.length;
		try {
			Cursor cursor = context.getContentResolver().query(uri, null,
					null, null, null);
			if (cursor != null) {
				int size = 0;
				int tmpCount = cursor.getColumnCount();
				for (int i = 0; i < len; i++) {
					for (int j = 0; j < tmpCount; j++) {
						if (cursor.getColumnName(j).equals(fields[i])) {
							size++;
							break;
						}
					}
				}
				if (size == len) {
					isOk = true;
				}
			}
			// Any exception from the query or from closing leaves isOk false.
			cursor.close();
		} catch (Exception e) {
		}
		return isOk;
	}

	/**
	 * get call conten uri
	 * 
	 * @return
	 */
	public Uri getCallContentUri() {
		return Uri.parse("content://call_log/calls");
	}

	/**
	 * get sms conten uri
	 * 
	 * @return
	 */
	public Uri getSmsContentUri() {
		return Uri.parse("content://sms");
	}

	/**
	 * get ro.product.brand
	 * 
	 * @return
	 */
	public String getBrand() {
		// Reads the property through the hidden SystemProperties API; QRDSchemeDetector reads the
		// same property directly.
		String brand = SystemProperties.get("ro.product.brand");
		return brand;
	}

	public boolean isExistClassOnJVM(String className) {
		try {
			// Class.forName loads and initializes the class with the caller's loader, and only
			// ClassNotFoundException is caught here.
			Class<?> cls = Class.forName(className);
			if (cls == null) {
				return false;
			}

			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public boolean isExistFieldOnClass(String className, String fieldName) {
		Class<?> cls = null;
		try {
			cls = Class.forName(className);
			if (cls == null) {
				return false;
			}
			// getDeclaredField sees only fields declared on that class itself, so an inherited
			// field raises NoSuchFieldException and gives false.
			Field field = cls.getDeclaredField(fieldName);
			if (field == null) {
				return false;
			}

			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isExistMethodOnClass(String className, String methodName,
			Class<?>[] paramTypes) {
		Class<?> cls = null;
		try {
			cls = Class.forName(className);
			if (cls == null) {
				return false;
			}
			// getDeclaredMethod needs the exact parameter types and ignores inherited methods.
			Method method = cls.getDeclaredMethod(methodName, paramTypes);
			if (method == null) {
				return false;
			}

			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		}
	}

}
