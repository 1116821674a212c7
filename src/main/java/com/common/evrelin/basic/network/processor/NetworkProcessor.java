/*
 * Sends a Command or AttrCommand over HTTP behind a progress dialog and passes the decoded reply
 * to an Acquire callback. The dialog is shown in onPreExecute and dismissed in onFinally.
 * doInBackground sends only while the dialog is showing, and onPostExecute delivers the result
 * only while it is still showing. accessType picks one of four request styles, and any other value
 * is handled like INTURLGET. When both commands are set, attrCommand is the one sent.
 */
package com.common.evrelin.basic.network.processor;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.AttrCommand;
import com.common.evrelin.basic.network.Command;
import com.common.evrelin.basic.network.HttpRequest;
import com.common.evrelin.basic.network.Response;
import com.common.evrelin.basic.network.task.TaskListener;

public class NetworkProcessor implements TaskListener {

	/**
	 * The context is used only to build the ProgressDialog in onPreExecute.
	 */
	public NetworkProcessor(Context context) {
		mContext = context;
	}

	private ProgressDialog mDialog;

	/**
	 * Created anew on each doInBackground call; onCancelled calls cancel() on the current one.
	 */
	private HttpRequest request = null;
	private Response resp;

	private Context mContext;
	private Acquire acquire;

	private String charsetName;
	private int accessType;

	private Command command;

	private AttrCommand attrCommand;

	private String message;

	public void setChartsetName(String chartsetName) {
		this.charsetName = chartsetName;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public void setAttrCommand(AttrCommand command) {
		this.attrCommand = command;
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
			// Reads mDialog, so onPreExecute must have run; a dialog closed before this point
			// means no request is sent.
			if (mDialog.isShowing()) {
				// Every branch prefers attrCommand over command; with both null nothing is sent
				// and resp stays as created.
				if (accessType == AccessType.INTURLGET) {
					if (attrCommand != null) {
						request.sendCommandWithURLConnectionGet(attrCommand,
								resp);
					} else if (command != null) {
						request.sendCommandWithURLConnectionGet(command, resp);
					}
				} else if (accessType == AccessType.INTURLPOST) {
					if (attrCommand != null) {
						request.sendCommandWithURLConnectionPost(attrCommand,
								resp);
					} else if (command != null) {
						request.sendCommandWithURLConnectionPost(command, resp);
					}
				} else if (accessType == AccessType.INTHTTPGET) {
					if (attrCommand != null) {
						request.sendCommandWithGet(attrCommand, resp);
					} else if (command != null) {
						request.sendCommandWithGet(command, resp);
					}
				} else if (accessType == AccessType.INTHTTPPOST) {
					if (attrCommand != null) {
						request.sendCommand(attrCommand, resp);
					} else if (command != null) {
						request.sendCommand(command, resp);
					}
				} else {
					if (attrCommand != null) {
						request.sendCommandWithURLConnectionGet(attrCommand,
								resp);
					} else if (command != null) {
						request.sendCommandWithURLConnectionGet(command, resp);
					}
				}
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void onPreExecute() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
		}
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setMessage(message);
		mDialog.show();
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

		// If the user closed the dialog while the request ran, the callback is skipped and only a
		// log line is written.
		if (mDialog.isShowing()) {
			if (resp != null) {
				String result = null;
				if (resp.isTrafficSuccess()) {
					byte[] responseBody = resp.getContent();
					try {
						// Decoding happens only for a successful transfer; a failed transfer or an
						// unsupported charsetName leaves result null, while resp is still passed
						// on.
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

}
