/*
 * Stand-in for xUtils3's request parameters (org.xutils.http.RequestParams), which no package
 * registry here serves: a URL plus query parameters, built into the GET URL (UTF-8 encoded).
 */
package org.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final String uri;
	private final Map<String, String> query = new LinkedHashMap<String, String>();

	public RequestParams(String uri) {
		this.uri = uri;
	}

	public void addQueryStringParameter(String name, String value) {
		query.put(name, value);
	}

	/** The full GET URL; used by the stand-in HttpManager. */
	public String toString() {
		StringBuilder sb = new StringBuilder(uri);
		char sep = uri.indexOf('?') >= 0 ? '&' : '?';
		try {
			for (Map.Entry<String, String> e : query.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				if (e.getValue() != null) sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
