/*
 * Starts a background file upload for a named task through a TaskManager. The flow matches the
 * plain network access: access() checks the manager for a live task with the same name. It starts
 * a new one when none exists, or when reset is requested. startTaskView() builds a
 * NetworkFileProcessor with the message, charset, access type, FileCommand and optional Acquire,
 * wraps it in a ManagerTask and registers it. The FileCommand it builds is kept in this object's
 * field.
 */
package com.common.evrelin.basic.network.access;

import android.content.Context;

import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.FileCommand;
import com.common.evrelin.basic.network.processor.NetworkFileProcessor;
import com.common.evrelin.basic.network.task.ManagerTask;
import com.common.evrelin.basic.network.task.TaskManager;

import java.io.File;
import java.util.HashMap;

/**
 * 带文件传递任务
 * 
 */
public class NetworkFileAccess {
	private Context mContext;
	/**
	 * Passed to the processor unchanged unless replaced through a constructor or setMessage.
	 */
	private String message = "正在上传文件,请稍等...";
	private String chartSetName = "GB2312";
	private String commandUrl;
	private HashMap<String, File> cntMap;
	private FileCommand command;
	private TaskManager opm;
	/**
	 * Defaults to true and is copied into a FileCommand built here; a FileCommand supplied through
	 * setCommand keeps its own flag.
	 */
	private boolean isSign = true;
	private String taskName;
	private int accessType;
	private Acquire acquire;
	/**
	 * When true, access() cancels and replaces a live task of the same name; when false, a live
	 * task blocks a new one.
	 */
	private boolean isReset;

	public NetworkFileAccess(Context context, String taskName, TaskManager opm) {
		this.mContext = context;
		this.taskName = taskName;
		this.opm = opm;
	}

	public NetworkFileAccess(Context context, String taskName, TaskManager opm,
			int accessType) {
		this.mContext = context;
		this.taskName = taskName;
		this.opm = opm;
		this.accessType = accessType;
	}

	public NetworkFileAccess(Context context, String taskName,
			String chartSetName, String message, TaskManager opm) {
		this.mContext = context;
		this.taskName = taskName;
		this.chartSetName = chartSetName;
		this.message = message;
		this.opm = opm;
	}

	public NetworkFileAccess(Context context, String taskName,
			String chartSetName, String message, TaskManager opm, int accessType) {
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

	public void setCntEntity(HashMap<String, File> cntMap) {
		this.cntMap = cntMap;
	}

	public boolean isReset() {
		return isReset;
	}

	public FileCommand getCommand() {
		return command;
	}

	public void setCommand(FileCommand command) {
		this.command = command;
	}

	public boolean isSign() {
		return isSign;
	}

	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}

	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}

	public void access() {
		// With no manager given, one is created here and kept, so later calls on this object reuse
		// it.
		if (opm == null) {
			opm = new TaskManager();
		}
		ManagerTask task = opm.getTask(taskName);
		// A missing or cancelled task counts as free; only a live task is checked against isReset.
		if (task != null && task.isCancelled() == false) {
			if (isReset) {
				// Cancel and remove come before startTaskView(), so the name maps to the new task
				// afterwards.
				task.cancel(true);
				opm.removeTask(task);
				startTaskView();
			}
		} else {
			startTaskView();
		}
	}

	private void startTaskView() {
		ManagerTask task = new ManagerTask(opm);
		NetworkFileProcessor handle = new NetworkFileProcessor(mContext);
		handle.setMessage(message);
		handle.setChartsetName(chartSetName);
		handle.setAccessType(accessType);
		// The FileCommand built here is stored in the field, so a later access() on this object
		// reuses it rather than rebuilding from commandUrl, cntMap and isSign.
		if (command == null) {
			command = new FileCommand();
			// A blank URL or an empty or null map is left unset on the FileCommand.
			if (commandUrl != null && commandUrl.trim().length() > 0) {
				command.setCommandUrl(commandUrl);
			}
			if (cntMap != null && cntMap.size() > 0) {
				command.setCntMap(cntMap);
			}
			command.setSign(isSign);
		}
		handle.setFileCommand(command);
		if (acquire != null) {
			handle.setAcquire(acquire);
		}
		task.setTaskListener(handle);
		// Registers under taskName, the key access() uses to detect a running upload.
		opm.addOperationTask(taskName, task);
	}

}
