/*
 * Starts a background request for a named task through a TaskManager. Callers configure it with
 * the constructors and setters, then call access(). access() checks whether a live task with the
 * same name already exists. If none exists, or if reset is requested, startTaskView() builds a
 * NetworkProcessor carrying the message, charset, access type, request and optional Acquire. It
 * wraps that processor in a ManagerTask and registers the task under the task name.
 */
package com.common.evrelin.basic.network.access;

import android.content.Context;

import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.AttrCommand;
import com.common.evrelin.basic.network.Command;
import com.common.evrelin.basic.network.processor.NetworkProcessor;
import com.common.evrelin.basic.network.task.ManagerTask;
import com.common.evrelin.basic.network.task.TaskManager;

import java.util.HashMap;

/**
 * 普通通讯任务: 默认通讯格式为url+get
 * 
 */
public class NetworkAccess {
	private Context mContext;
	/**
	 * Passed to the processor unchanged; constructors without a message keep this default.
	 */
	private String message = "正在查询数据,请稍等...";
	/**
	 * Used both for the processor and as the charset of any AttrCommand built in startTaskView().
	 */
	private String chartSetName = "GB2312";
	private String commandUrl;
	private HashMap<String, String> cntMap;
	private AttrCommand attrCommand;
	private Command command;
	private TaskManager opm;
	private String taskName;
	/**
	 * Stays 0 when a constructor without accessType is used and setAccessType is never called.
	 */
	private int accessType;
	private Acquire acquire;
	/**
	 * Decides what access() does when a task with the same name is still live: true replaces it,
	 * false leaves it running and starts nothing.
	 */
	private boolean isReset;

	public NetworkAccess(Context context, String taskName, TaskManager opm) {
		this.mContext = context;
		this.taskName = taskName;
		this.opm = opm;
	}

	public NetworkAccess(Context context, String taskName, TaskManager opm,
			int accessType) {
		this.mContext = context;
		this.taskName = taskName;
		this.opm = opm;
		this.accessType = accessType;
	}

	public NetworkAccess(Context context, String taskName, String chartSetName,
			String message, TaskManager opm) {
		this.mContext = context;
		this.taskName = taskName;
		this.chartSetName = chartSetName;
		this.message = message;
		this.opm = opm;
	}

	public NetworkAccess(Context context, String taskName, String chartSetName,
			String message, TaskManager opm, int accessType) {
		this.mContext = context;
		this.taskName = taskName;
		this.chartSetName = chartSetName;
		this.message = message;
		this.opm = opm;
		this.accessType = accessType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCommand(Command command) {
		this.command = command;
	}

	public void setAttrCommand(AttrCommand command) {
		this.attrCommand = command;
	}

	public void setChartSetName(String chartSetName) {
		this.chartSetName = chartSetName;
	}

	public void setAcquire(Acquire acquire) {
		this.acquire = acquire;
	}

	public void setAccessType(int accessType) {
		this.accessType = accessType;
	}

	public void setCommandUrl(String commandUrl) {
		this.commandUrl = commandUrl;
	}

	public void setCntEntity(HashMap<String, String> cntMap) {
		this.cntMap = cntMap;
	}

	public boolean isReset() {
		return isReset;
	}

	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}

	public void access() {
		// With no manager given, a new one is created and kept in the field, so only this object
		// sees the tasks it holds.
		if (opm == null) {
			opm = new TaskManager();
		}
		ManagerTask task = opm.getTask(taskName);
		// A name is treated as busy only while its task exists and is not cancelled; a cancelled
		// or missing task lets a new one start.
		if (task != null && task.isCancelled() == false) {
			if (isReset) {
				// The old task is cancelled with interruption allowed and removed from the manager
				// before the new one is registered under the same name.
				task.cancel(true);
				opm.removeTask(task);
				startTaskView();
			}
		} else {
			startTaskView();
		}
	}

	/**
	 * Builds a new task and processor on each call; it is reached only from access().
	 */
	private void startTaskView() {
		ManagerTask task = new ManagerTask(opm);
		NetworkProcessor handle = new NetworkProcessor(mContext);
		handle.setMessage(message);
		handle.setChartsetName(chartSetName);
		handle.setAccessType(accessType);
		// A Command set by the caller takes priority; only when it is null is an AttrCommand
		// assembled from the URL and parameter map.
		if (command == null) {
			attrCommand = new AttrCommand();
			// A null or all-whitespace URL, or a null or empty map, is skipped and left unset on
			// the AttrCommand.
			if (commandUrl != null && commandUrl.trim().length() > 0) {
				attrCommand.setAttrUrl(commandUrl);
			}
			if (cntMap != null && cntMap.size() > 0) {
				attrCommand.setEntityMap(cntMap);
			}
			attrCommand.setCharsetName(chartSetName);

			handle.setAttrCommand(attrCommand);
		} else {
			handle.setCommand(command);
		}
		if (acquire != null) {
			handle.setAcquire(acquire);
		}
		task.setTaskListener(handle);
		// Registers the task under taskName, the same key getTask looks up on the next access().
		opm.addOperationTask(taskName, task);
	}

}
