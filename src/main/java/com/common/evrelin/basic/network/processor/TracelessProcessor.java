/*
 * Sends a Command or AttrCommand as a task listener with no dialog and passes the decoded reply to
 * an Acquire callback. doInBackground builds a fresh HttpRequest and Response, picks the request
 * style from accessType and sends. Both objects are kept in fields so onCancelled can cancel the
 * request and onPostExecute can read the reply. onPreExecute and onFinally do nothing, so no UI
 * state gates sending or delivery.
 */
package com.common.evrelin.basic.network.processor;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.AttrCommand;
import com.common.evrelin.basic.network.Command;
import com.common.evrelin.basic.network.HttpRequest;
import com.common.evrelin.basic.network.Response;
import com.common.evrelin.basic.network.task.TaskListener;

public class TracelessProcessor implements TaskListener {

	private HttpRequest request = null;
	private Response resp;

	private Acquire acquire;

	private String charsetName;
	private int accessType;

	private Command command;

	/**
	 * When both this and command are set, this one is sent and command is ignored.
	 */
	private AttrCommand attrCommand;

	public void setChartsetName(String cn) {
		this.charsetName = cn;
	}

	public void setAccessType(int aType) {
		this.accessType = aType;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public void setAttrCommand(AttrCommand command) {
		this.attrCommand = command;
	}

	public void setAcquire(Acquire acquire) {
		this.acquire = acquire;
	}

	@Override
	public void doInBackground() {
		try {
			request = new HttpRequest();
			resp = new Response();
			// The four AccessType constants choose GET or POST through one of two HttpRequest
			// method families; when both commands are null, no request goes out.
			if (accessType == AccessType.INTURLGET) {
				if (attrCommand != null) {
					request.sendCommandWithURLConnectionGet(attrCommand, resp);
				} else if (command != null) {
					request.sendCommandWithURLConnectionGet(command, resp);
				}
			} else if (accessType == AccessType.INTURLPOST) {
				if (attrCommand != null) {
					request.sendCommandWithURLConnectionPost(attrCommand, resp);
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
					request.sendCommandWithURLConnectionGet(attrCommand, resp);
				} else if (command != null) {
					request.sendCommandWithURLConnectionGet(command, resp);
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

	}

	@Override
	public void onPostExecute() {
		// resp is null only if doInBackground never ran or threw before creating it.
		if (resp != null) {
			String result = null;
			if (resp.isTrafficSuccess()) {
				byte[] responseBody = resp.getContent();
				try {
					// charsetName is used as set; a failed transfer or an unsupported charset
					// leaves result null, and resp is still handed over so the callback can
					// inspect the failure.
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
	}

	@Override
	public void onPreExecute() {
	}

}
