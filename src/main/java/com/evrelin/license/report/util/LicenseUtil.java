package com.evrelin.license.report.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evrelin.license.report.define.PathDefine;

/**
 * 登录信息工具类
 */
public class LicenseUtil {

	/**
	 * 获取当前登录用户名(未登录时为空串)
	 */
	public static String getLoginName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PathDefine.LOGINUSER, "");
	}
}
