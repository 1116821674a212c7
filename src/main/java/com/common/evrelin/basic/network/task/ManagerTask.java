/*
 * Adapts Android's AsyncTask to a TaskListener: each phase forwards to the matching listener
 * method, and any exception the listener throws is logged rather than passed on. After
 * onPostExecute or onCancelled, whichever the framework runs, onFinally fires once and the task
 * unregisters from its TaskManager.
 */
package com.common.evrelin.basic.network.task;

import com.common.evrelin.basic.log.Log;

/**
 * 队列操作类，无论是任务完成，无论是正常还是异常，一定要结束这个方法onfinally{}。
 */


public class ManagerTask extends android.os.AsyncTask<Void, Void, Void> {
	private TaskListener taskListener;
	private String strName;
	/**
	 * Shared by onPostExecute and onCancelled, so onFinally runs once even if both paths are
	 * reached.
	 */
	private boolean isfinallyexecuted = false;
	
	 private TaskManager opm;
	 public ManagerTask(){ 
	     
	 }
	 /**
	  * The no-argument constructor leaves opm unset, so the finally blocks unregister nothing.
	  */
	 public ManagerTask(TaskManager opm){ 
	  this.opm=opm; 
	 } 
	 public String getStrName() {
			return strName;
		}

		public void setStrName(String strName) {
			this.strName = strName;
		}

		public void setTaskListener(TaskListener taskListener) {
			this.taskListener = taskListener;
		}

		@Override
		protected void onPreExecute() {
			try {
				
				if (taskListener != null) {
					taskListener.onPreExecute();
				}
			} catch (Exception e) {
				Log.error(e);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				if (taskListener != null) {
					// Runs on the framework's worker thread; the other listener calls run on the
					// UI thread.
					taskListener.doInBackground();
				}
			} catch (Exception e) {
				Log.error(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				if (taskListener != null) {
					taskListener.onPostExecute();
				}
			} catch (Exception e) {
				Log.error(e);
			} finally {
				if (!isfinallyexecuted) { // 确保onFinally只执行一次
					isfinallyexecuted = true;
					try {

						if (taskListener != null) {
							taskListener.onFinally();
						}
					} catch (Exception e) {
						Log.error(e);
					}
				}
				// Unregisters this task by its name; a task made without a manager has none.
				if (opm != null) {
					opm.removeTask(this);
				}
			}
		}

		@Override
		protected void onCancelled() {
			try {

				if (taskListener != null) {
					taskListener.onCancelled();
				}
			} catch (Exception e) {
				Log.error(e);
			} finally {
				if (!isfinallyexecuted) { // 确保onFinally只执行一次
					isfinallyexecuted = true;
					try {
						
						if (taskListener != null) {
							taskListener.onFinally();
						}
					} catch (Exception e) {
						Log.error(e);
					}
				}
				// Same unregistering as in onPostExecute, so a cancelled task also leaves the
				// manager's map.
				if (opm != null) {
					opm.removeTask(this);
				}
			}
		}
}
