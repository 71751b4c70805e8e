/*
 * Recognises a dual-SIM scheme through a fixed chain of checks. The device must have a phone_msim
 * system service and binder interfaces for the phone_msim and isms_msim services. The call log
 * must also hold a brand-specific extra column. Any failure or missing piece returns
 * RESULT_DEFAULT, and only a huawei, zte or lenovo brand with its column yields RESULT_OK.
 */
package com.qihoo360.mobilesafe.phonescheme.impl;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.phonescheme.SchemeDetector;

import java.lang.reflect.Method;

/**
 * 福睿达判断
 */
public class QRDSchemeDetector extends SchemeDetector {

	@Override
	public int isCompatible(Context context) {
		// 需要存在phone_msim系统服务
		try {
			// Looks the service up by its string name; a null result or an exception ends
			// detection before any reflection.
			if (context.getSystemService("phone_msim") == null) {
				return RESULT_DEFAULT;
			}
		} catch (Exception e) {
			return RESULT_DEFAULT;
		}

		Object serviceTelephony = null;
		try {
			Class<?> class1 = null;
			// From API 16 on, the stub sits in the msim subpackage; older releases keep it
			// directly under the telephony package.
			if (Build.VERSION.SDK_INT >= 16) {
				class1 = Class
						.forName("com.android.internal.telephony.msim.ITelephonyMSim$Stub");
			} else {
				class1 = Class
						.forName("com.android.internal.telephony.ITelephonyMSim$Stub");
			}
			IBinder binder = ServiceManager.checkService("phone_msim");
			Method method = class1.getMethod("asInterface", IBinder.class);
			// asInterface is static, so it is invoked with a null receiver; a null result ends
			// detection.
			serviceTelephony = method.invoke(null, binder);
		} catch (Exception e) {
			return RESULT_DEFAULT;
		}
		if (serviceTelephony == null) {
			return RESULT_DEFAULT;
		}

		Object serviceSms = null;
		try {
			Class<?> class2 = null;
			if (Build.VERSION.SDK_INT >= 16) {
				class2 = Class
						.forName("com.android.internal.telephony.msim.ISmsMSim$Stub");
			} else {
				class2 = Class
						.forName("com.android.internal.telephony.ISmsMSim$Stub");
			}
			// Repeats the same lookup for the SMS service name isms_msim.
			IBinder binder = ServiceManager.checkService("isms_msim");
			Method method = class2.getMethod("asInterface", IBinder.class);
			serviceSms = method.invoke(null, binder);
		} catch (Exception e) {
			return RESULT_DEFAULT;
		}
		if (serviceSms == null) {
			return RESULT_DEFAULT;
		}

		// 按品牌检查通话记录表中的扩展字段
		String brand = SystemProperties.get("ro.product.brand");
		if (TextUtils.isEmpty(brand)) {
			return RESULT_DEFAULT;
		}
		// The brand is lower-cased and trimmed, so " HUAWEI " matches huawei.
		brand = brand.toLowerCase().trim();
		// The expected call log column per brand is subscription, mode_id or sim_imsi; any other
		// brand falls through to RESULT_DEFAULT.
		if ("huawei".equals(brand)) {
			boolean isExist = isExistInTable(context,
					getCallContentUri(), "subscription");

			if (isExist)
				return RESULT_OK;
		} else if ("zte".equals(brand)) {
			boolean isExist = isExistInTable(context,
					getCallContentUri(), "mode_id");
			if (isExist)
				return RESULT_OK;
		} else if ("lenovo".equals(brand)) {
			boolean isExist = isExistInTable(context,
					getCallContentUri(), "sim_imsi");
			if (isExist)
				return RESULT_OK;
		}
		return RESULT_DEFAULT;
	}
}
