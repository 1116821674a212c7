/*
 * Sends a FileCommand over HTTP as a task listener while a modal progress dialog is up, then hands
 * the decoded reply to an Acquire callback. onPreExecute creates and shows the dialog.
 * doInBackground sends only while the dialog is still showing. onPostExecute decodes the body with
 * charsetName and calls back only if the dialog is still up. onFinally dismisses it. The request
 * and resp fields carry state from the send to cancellation and result handling.
 */
package com.common.evrelin.basic.network.processor;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.FileCommand;
import com.common.evrelin.basic.network.HttpRequest;
import com.common.evrelin.basic.network.Response;
import com.common.evrelin.basic.network.task.TaskListener;

public class NetworkFileProcessor implements TaskListener {
	private ProgressDialog mDialog;
	private Context mContext;

	private HttpRequest request = null;
	private Response resp;

	private Acquire acquire;

	private String charsetName;
	private int accessType;

	private FileCommand command;

	private String message;

	public NetworkFileProcessor(Context context) {
		mContext = context;
	}

	public void setChartsetName(String cn) {
		this.charsetName = cn;
	}

	public void setAccessType(int aType) {
		this.accessType = aType;
	}

	public void setFileCommand(FileCommand command) {
		this.command = command;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	public void setAcquire(Acquire acquire) {
		this.acquire = acquire;
	}

	@Override
	public void doInBackground() {
		try {
			request = new HttpRequest();
			resp = new Response();
			// Reads mDialog, so onPreExecute must have run first; if the user has already closed
			// the dialog, nothing is sent.
			if (mDialog.isShowing()) {
				// Only INTURLPOST and INTHTTPPOST send anything; any other accessType leaves resp
				// as created.
				if (accessType == AccessType.INTURLPOST) {
					request.sendFileWithURLConnectionPost(command, resp);
				} else if (accessType == AccessType.INTHTTPPOST) {
					request.sendFileCommand(command, resp);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onCancelled() {
		if (request != null) {
			request.cancel();
		}
	}

	@Override
	public void onFinally() {
		mDialog.dismiss();

	}

	@Override
	public void onPostExecute() {
		if (mDialog.isShowing()) {
			if (resp != null) {
				String result = null;
				if (resp.isTrafficSuccess()) {
					byte[] responseBody = resp.getContent();
					try {
						// A failed transfer or an unsupported charsetName leaves result null, and
						// resp is still handed to the callback.
						result = new String(responseBody, charsetName);
					} catch (Exception e) {
					}
				}
				if (acquire != null) {
					acquire.callbackWithoutAnalysis(resp, result);
				}
			} else {
				acquire.callbackWithoutAnalysis(resp, null);
			}
		} else if (!mDialog.isShowing()) {
			Log.d("TAG", "用户已关闭！");
		}

	}

	@Override
	public void onPreExecute() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
		}
		// Touches outside the dialog don't close it, since a closed dialog stops both sending and
		// delivery.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(message);
		mDialog.show();
	}
}
