package com.evrelin.license.report.util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * xUtils网络请求封装
 */
public class XUtil {

	/**
	 * GET请求，map中的键值作为查询参数，结果在主线程回调
	 */
	public static <T> Callback.Cancelable Get(String url, Map<String, String> map,
			Callback.CommonCallback<T> callback) {
		RequestParams params = new RequestParams(url);
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.addQueryStringParameter(entry.getKey(), entry.getValue());
			}
		}
		return x.http().get(params, callback);
	}
}
