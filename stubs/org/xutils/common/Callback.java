/*
 * Stand-in for xUtils3's callback types (org.xutils.common.Callback), which no package registry
 * here serves. Only what XUtil and CoreService use: the request callback, the cancel handle and
 * the cancel exception.
 */
package org.xutils.common;

public interface Callback {

	interface CommonCallback<ResultType> extends Callback {
		void onSuccess(ResultType result);

		void onError(Throwable ex, boolean isOnCallback);

		void onCancelled(CancelledException cex);

		void onFinished();
	}

	interface Cancelable {
		void cancel();
	}

	class CancelledException extends RuntimeException {
		public CancelledException(String detailMessage) {
			super(detailMessage);
		}
	}
}
