/*
 * Sends a FileCommand as a task listener with no UI and hands the decoded reply to an Acquire
 * callback. doInBackground creates the request and response and sends the file. onPostExecute
 * decodes the body with charsetName. onCancelled uses the same request field to call cancel().
 * onPreExecute and onFinally do nothing.
 */
package com.common.evrelin.basic.network.processor;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.FileCommand;
import com.common.evrelin.basic.network.HttpRequest;
import com.common.evrelin.basic.network.Response;
import com.common.evrelin.basic.network.task.TaskListener;

/**
 * 上传或下载文件任务
 */
public class TracelessFileProcessor implements TaskListener {

	private HttpRequest request = null;
	private Response resp;

	private Acquire acquire;

	private String charsetName;
	private int accessType;

	private FileCommand command;

	public void setChartsetName(String cn) {
		this.charsetName = cn;
	}

	public void setAccessType(int aType) {
		this.accessType = aType;
	}

	public void setCommand(FileCommand command) {
		this.command = command;
	}

	public void setAcquire(Acquire acquire) {
		this.acquire = acquire;
	}

	@Override
	public void doInBackground() {
		try {
			request = new HttpRequest();
			resp = new Response();
			// INTHTTPPOST uses sendFileCommand; INTURLPOST and every other value use the
			// URLConnection POST path.
			if (accessType == AccessType.INTURLPOST) {
				request.sendFileWithURLConnectionPost(command, resp);
			} else if (accessType == AccessType.INTHTTPPOST) {
				request.sendFileCommand(command, resp);
			}else{
				request.sendFileWithURLConnectionPost(command, resp);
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
		// resp is null only if doInBackground never ran or threw before assigning it.
		if (resp != null) {
			String result = null;
			// result stays null when the transfer failed or the charset cannot decode, but the
			// callback is still made with resp.
			if (resp.isTrafficSuccess()) {
				byte[] responseBody = resp.getContent();
				try {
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
