/*
 * Uploads files in a blocking call on the current thread and returns the reply text. A FileCommand
 * is taken from setCommand or built from the URL, file map and flag. It is sent through
 * HttpRequest by the method that accessType selects, with the body filled into a Response. That
 * Response is kept in a field for getResponse(). The body is decoded with the charset. Any failure
 * ends with a null text instead of an exception.
 */
package com.common.evrelin.basic.network.access;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.FileCommand;
import com.common.evrelin.basic.network.HttpRequest;
import com.common.evrelin.basic.network.Response;
import com.common.evrelin.basic.network.SynchroResp;

import java.io.File;
import java.util.HashMap;

/**
 * 带文件传递任务
 * 
 */
public class NetworkFileSynchroAccess {
	/**
	 * Used only to decode the reply bytes into text.
	 */
	private String chartSetName = "GB2312";
	private String commandUrl;
	private HashMap<String, File> cntMap;
	private FileCommand command;
	private boolean isSign = true;
	/**
	 * Holds the Response of the latest synchro() or synchroresp() call; null before the first one.
	 */
	private Response resp;
	private int accessType;

	/**
	 * The charset stays at its default with this constructor.
	 */
	public NetworkFileSynchroAccess(int accessType) {
		this.accessType = accessType;
	}

	/**
	 * Leaves accessType at 0, which takes the last branch in synchro() unless a constant in
	 * AccessType equals 0.
	 */
	public NetworkFileSynchroAccess(String chartSetName) {
		this.chartSetName = chartSetName;
	}

	public void setChartSetName(String chartSetName) {
		this.chartSetName = chartSetName;
	}

	public void setCommandUrl(String commandUrl) {
		this.commandUrl = commandUrl;
	}

	public void setCntEntity(HashMap<String, File> cntMap) {
		this.cntMap = cntMap;
	}

	public void setCommand(FileCommand command) {
		this.command = command;
	}

	public Response getResponse() {
		return resp;
	}

	public boolean isSign() {
		return isSign;
	}

	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}

	/**
	 * Returns the decoded reply, or null when sending throws, the transfer is not reported
	 * successful, or decoding fails.
	 */
	public String synchro() {
		String msg = null;
		byte[] tb = null;
		HttpRequest rd = null;
		// The built FileCommand is kept in the field, so later calls reuse it even after new
		// setCommandUrl or setCntEntity values.
		if (command == null) {
			command = new FileCommand();
			if (commandUrl != null && commandUrl.trim().length() > 0) {
				command.setCommandUrl(commandUrl);
			}
			if (cntMap != null && cntMap.size() > 0) {
				command.setCntMap(cntMap);
			}
			command.setSign(isSign);
		}
		try {
			rd = new HttpRequest();
			resp = new Response();
			// INTHTTPPOST goes through sendFileCommand; INTURLPOST and every other value use
			// sendFileWithURLConnectionPost.
			if (this.accessType == AccessType.INTURLPOST) {
				rd.sendFileWithURLConnectionPost(command, resp);
			} else if (this.accessType == AccessType.INTHTTPPOST) {
				rd.sendFileCommand(command, resp);
			} else {
				rd.sendFileWithURLConnectionPost(command, resp);
			}

		} catch (Exception e) {
			// Exceptions are only logged, so the method continues with whatever resp holds.
			Log.error(e);
		}
		if (resp != null && resp.isTrafficSuccess()) {
			tb = resp.getContent();
			try {
				// An unknown charset name throws here; the exception is swallowed and msg stays
				// null.
				msg = new String(tb, chartSetName);
			} catch (Exception e) {

			}
		}
		if (rd != null) {
			// Called on both success and failure paths, whenever the request object was created.
			rd.cancel();
		}
		return msg;
	}

	/**
	 * Same send and decode steps as synchro(), but returns the Response together with the text. A
	 * caller can then inspect the Response even when the text is null.
	 */
	public SynchroResp synchroresp() {
		String msg = null;
		byte[] tb = null;
		HttpRequest rd = null;
		if (command == null) {
			command = new FileCommand();
			if (commandUrl != null && commandUrl.trim().length() > 0) {
				command.setCommandUrl(commandUrl);
			}
			if (cntMap != null && cntMap.size() > 0) {
				command.setCntMap(cntMap);
			}
			command.setSign(isSign);
		}
		try {
			rd = new HttpRequest();
			resp = new Response();
			if (this.accessType == AccessType.INTURLPOST) {
				rd.sendFileWithURLConnectionPost(command, resp);
			} else if (this.accessType == AccessType.INTHTTPPOST) {
				rd.sendFileCommand(command, resp);
			} else {
				rd.sendFileWithURLConnectionPost(command, resp);
			}
		} catch (Exception e) {
			Log.error(e);
		}
		if (resp != null && resp.isTrafficSuccess()) {
			tb = resp.getContent();
			try {
				msg = new String(tb, chartSetName);
			} catch (Exception e) {

			}
		}
		if (rd != null) {
			rd.cancel();
		}
		// The wrapper is always returned, never null; its result is null in the same cases where
		// synchro() returns null.
		SynchroResp ss = new SynchroResp();
		ss.setResponse(resp);
		ss.setResult(msg);
		return ss;
	}
}
