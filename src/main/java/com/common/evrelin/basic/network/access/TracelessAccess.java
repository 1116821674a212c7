/*
 * Starts a background request for a named task through a TaskManager, like the plain network
 * access but with no Context or message, using a TracelessProcessor. access() finds any live task
 * of the same name and only replaces it when reset is set. startTaskView() passes the charset,
 * access type, request and optional Acquire to the processor. It then wraps the processor in a
 * ManagerTask and registers it under the task name.
 */
package com.common.evrelin.basic.network.access;

import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.AttrCommand;
import com.common.evrelin.basic.network.Command;
import com.common.evrelin.basic.network.processor.TracelessProcessor;
import com.common.evrelin.basic.network.task.ManagerTask;
import com.common.evrelin.basic.network.task.TaskManager;

import java.util.HashMap;

/**
 * 隐形通讯任务
 * 
 */
public class TracelessAccess {
	/**
	 * Sets the processor charset and the charset of any AttrCommand built in startTaskView().
	 */
	private String chartSetName = "GB2312";
	private String commandUrl;
	private HashMap<String, String> cntMap;
	private AttrCommand attrCommand;
	private Command command;
	private TaskManager opm;
	private String taskName;
	/**
	 * Left at 0 by the constructors that take no accessType.
	 */
	private int accessType;
	private Acquire acquire;
	/**
	 * Chooses between keeping a live task of the same name (false) and cancelling it for a new one
	 * (true).
	 */
	private boolean isReset;

	public TracelessAccess(String taskName, TaskManager opm) {
		this.taskName = taskName;
		this.opm = opm;
	}

	public TracelessAccess(String taskName, TaskManager opm, int accessType) {
		this.taskName = taskName;
		this.opm = opm;
		this.accessType = accessType;
	}

	public TracelessAccess(String taskName, String chartSetName, TaskManager opm) {
		this.taskName = taskName;
		this.chartSetName = chartSetName;
		this.opm = opm;
	}

	public TracelessAccess(String taskName, String chartSetName,
			TaskManager opm, int accessType) {
		this.taskName = taskName;
		this.chartSetName = chartSetName;
		this.opm = opm;
		this.accessType = accessType;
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
		// A manager created here belongs only to this object; tasks started by other objects are
		// not seen.
		if (opm == null) {
			opm = new TaskManager();
		}
		ManagerTask task = opm.getTask(taskName);
		// A missing or already cancelled task does not block a new start.
		if (task != null && task.isCancelled() == false) {
			if (isReset) {
				// Cancelling and removing first frees the name for the task registered next.
				task.cancel(true);
				opm.removeTask(task);
				startTaskView();
			}
		} else {
			startTaskView();
		}
	}

	/**
	 * Unlike the other background accesses, no Context or message is handed to the processor.
	 */
	private void startTaskView() {
		ManagerTask task = new ManagerTask(opm);
		TracelessProcessor handle = new TracelessProcessor();
		handle.setChartsetName(chartSetName);
		handle.setAccessType(accessType);

		// A Command from setCommand wins; otherwise a fresh AttrCommand is built, skipping a blank
		// URL or empty parameter map.
		if (command == null) {
			attrCommand = new AttrCommand();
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
		// Registered under taskName, so the next access() with that name finds this task.
		opm.addOperationTask(taskName, task);
	}

}
