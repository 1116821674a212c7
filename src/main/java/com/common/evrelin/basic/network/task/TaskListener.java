/*
 * Callbacks a ManagerTask forwards each phase to; onFinally ends either path.
 */
package com.common.evrelin.basic.network.task;

/**
 * 任务监听器
 * 
 */

public interface TaskListener {
	void onPreExecute();
	void doInBackground();
	void onPostExecute();
	void onCancelled();
	void onFinally();
}
