/*
 * Stand-in for xUtils3's HTTP manager (org.xutils.HttpManager), which no package registry here
 * serves. get() does a real HTTP GET on a worker thread and calls back on the main thread:
 * onSuccess(body as text, UTF-8) for HTTP 200, else onError; then onFinished. Only String results.
 */
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

	HttpManager() {
	}

	public <T> Callback.Cancelable get(final RequestParams params, final Callback.CommonCallback<T> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		final boolean[] cancelled = new boolean[1];
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				Throwable error = null;
				try {
					body = fetch(params.toString());
				} catch (Throwable t) {
					error = t;
				}
				final String result = body;
				final Throwable ex = error;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (cancelled[0]) {
							callback.onCancelled(new Callback.CancelledException("cancelled"));
						} else if (ex != null) {
							callback.onError(ex, false);
						} else {
							callback.onSuccess((T) result);
						}
						callback.onFinished();
					}
				});
			}
		}).start();
		return new Callback.Cancelable() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		};
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
