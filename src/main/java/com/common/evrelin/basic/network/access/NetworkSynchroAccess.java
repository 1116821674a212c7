/*
 * Sends a plain request in a blocking call and returns the reply text. It uses a Command from
 * setCommand, an AttrCommand from setAttrCommand, or an AttrCommand built from the URL, parameter
 * map and charset. accessType picks one of four HttpRequest send methods, with a URLConnection GET
 * for any other value. The filled Response is kept for getResponse(). Send and decode failures
 * produce a null text instead of an exception.
 */
package com.common.evrelin.basic.network.access;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.AttrCommand;
import com.common.evrelin.basic.network.Command;
import com.common.evrelin.basic.network.HttpRequest;
import com.common.evrelin.basic.network.Response;
import com.common.evrelin.basic.network.SynchroResp;

import java.util.HashMap;

/**
 * 普通通讯任务: 默认通讯格式为url+get
 * 
 */
public class NetworkSynchroAccess {
	/**
	 * Used both as the AttrCommand charset and to decode the reply bytes.
	 */
	private String chartSetName = "GB2312";
	private String commandUrl;
	private HashMap<String, String> cntMap;
	private AttrCommand attrCommand;
	private Command command;
	/**
	 * Replaced by a new Response on each call; getResponse() returns the latest one.
	 */
	private Response resp;
	private int accessType;

	/**
	 * The charset stays at its default with this constructor.
	 */
	public NetworkSynchroAccess(int accessType) {
		this.accessType = accessType;
	}

	/**
	 * Leaves accessType at 0, which falls to the last branch unless an AccessType constant equals
	 * 0.
	 */
	public NetworkSynchroAccess(String chartSetName) {
		this.chartSetName = chartSetName;
	}

	public void setChartSetName(String chartSetName) {
		this.chartSetName = chartSetName;
	}

	public void setCommandUrl(String commandUrl) {
		this.commandUrl = commandUrl;
	}

	public void setCntEntity(HashMap<String, String> cntMap) {
		this.cntMap = cntMap;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public void setAttrCommand(AttrCommand command) {
		this.attrCommand = command;
	}

	public Response getResponse() {
		return resp;
	}

	/**
	 * Returns the decoded reply, or null when no request was sent, sending threw, the transfer
	 * failed or the charset is unknown.
	 */
	public String synchro() {
		String msg = null;
		byte[] tb = null;
		HttpRequest rd = null;
		// Only without a Command is an AttrCommand built, and it replaces any AttrCommand set
		// earlier; blank URLs and empty maps are left unset.
		if (command == null) {
			attrCommand = new AttrCommand();
			if (commandUrl != null && commandUrl.trim().length() > 0) {
				attrCommand.setAttrUrl(commandUrl);
			}
			if (cntMap != null && cntMap.size() > 0) {
				attrCommand.setEntityMap(cntMap);
			}
			attrCommand.setCharsetName(chartSetName);
		}
		try {
			rd = new HttpRequest();
			resp = new Response();
			// Each branch tries attrCommand first. So when both a Command and an AttrCommand have
			// been set, the AttrCommand is sent. When neither exists, nothing is sent and resp
			// stays empty.
			if (this.accessType == AccessType.INTURLGET) {
				if (attrCommand != null) {
					rd.sendCommandWithURLConnectionGet(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommandWithURLConnectionGet(command, resp);
				}
			} else if (this.accessType == AccessType.INTURLPOST) {
				if (attrCommand != null) {
					rd.sendCommandWithURLConnectionPost(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommandWithURLConnectionPost(command, resp);
				}
			} else if (this.accessType == AccessType.INTHTTPGET) {
				if (attrCommand != null) {
					rd.sendCommandWithGet(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommandWithGet(command, resp);
				}
			} else if (this.accessType == AccessType.INTHTTPPOST) {
				if (attrCommand != null) {
					rd.sendCommand(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommand(command, resp);
				}
			} else {
				if (attrCommand != null) {
					rd.sendCommandWithURLConnectionGet(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommandWithURLConnectionGet(command, resp);
				}
			}

		} catch (Exception e) {
			// Only logged; the code below still checks resp and releases the request.
			Log.error(e);
		}
		if (resp != null && resp.isTrafficSuccess()) {
			tb = resp.getContent();
			try {
				// A decoding exception is swallowed, so an unsupported charset also yields null.
				msg = new String(tb, chartSetName);
			} catch (Exception e) {

			}
		}
		if (rd != null) {
			// Runs on every path once the HttpRequest was constructed.
			rd.cancel();
		}
		return msg;
	}

	/**
	 * Same steps as synchro(), but returns the Response together with the text. Callers can then
	 * tell a failed transfer apart from a failed decode.
	 */
	public SynchroResp synchroresp() {
		String msg = null;
		byte[] tb = null;
		HttpRequest rd = null;
		if (command == null) {
			attrCommand = new AttrCommand();
			if (commandUrl != null && commandUrl.trim().length() > 0) {
				attrCommand.setAttrUrl(commandUrl);
			}
			if (cntMap != null && cntMap.size() > 0) {
				attrCommand.setEntityMap(cntMap);
			}
			attrCommand.setCharsetName(chartSetName);
		}
		try {
			rd = new HttpRequest();
			resp = new Response();
			if (this.accessType == AccessType.INTURLGET) {
				if (attrCommand != null) {
					rd.sendCommandWithURLConnectionGet(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommandWithURLConnectionGet(command, resp);
				}
			} else if (this.accessType == AccessType.INTURLPOST) {
				if (attrCommand != null) {
					rd.sendCommandWithURLConnectionPost(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommandWithURLConnectionPost(command, resp);
				}
			} else if (this.accessType == AccessType.INTHTTPGET) {
				if (attrCommand != null) {
					rd.sendCommandWithGet(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommandWithGet(command, resp);
				}
			} else if (this.accessType == AccessType.INTHTTPPOST) {
				if (attrCommand != null) {
					rd.sendCommand(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommand(command, resp);
				}
			} else {
				if (attrCommand != null) {
					rd.sendCommandWithURLConnectionGet(attrCommand, resp);
				} else if (command != null) {
					rd.sendCommandWithURLConnectionGet(command, resp);
				}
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
		// The result is never null; getResult() inside it is null in the same cases where
		// synchro() returns null.
		SynchroResp ss = new SynchroResp();
		ss.setResponse(resp);
		ss.setResult(msg);
		return ss;
	}

}
