/*
 * Starts a named file-transfer task through a TaskManager, using a TracelessFileProcessor built
 * from the settings gathered by the constructors and setters. Callers set the charset (default
 * GB2312), access type, callback, and either a ready command or its URL, file map and sign flag,
 * then call access(). access() looks up a task with the same name. If there is none, or it is
 * cancelled, a new task starts. If a live one exists, it is replaced only when isReset is true;
 * otherwise the call does nothing.
 */
package com.common.evrelin.basic.network.access;

import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.FileCommand;
import com.common.evrelin.basic.network.processor.TracelessFileProcessor;
import com.common.evrelin.basic.network.task.ManagerTask;
import com.common.evrelin.basic.network.task.TaskManager;

import java.io.File;
import java.util.HashMap;

public class TracelessFileAccess {

	private String taskName;

	private TaskManager opm;

	/**
	 * Passed to the processor to decode the response body; the two constructors without a charset
	 * argument keep this default.
	 */
	private String chartSetName = "GB2312";

	/**
	 * Stays 0 unless a constructor or setAccessType supplies it; the processor compares it with
	 * AccessType constants to pick how the file is sent.
	 */
	private int accessType;

	/**
	 * When set, it is used as-is, and commandUrl, cntMap and isSign are not applied by
	 * startTaskView.
	 */
	private FileCommand command;

	private Acquire acquire;

	private String commandUrl;

	private HashMap<String, File> cntMap;

	/**
	 * Only isSign gets an initializer; isReset starts false, so by default a live task with the
	 * same name is kept.
	 */
	private boolean isReset, isSign = true;

	public TracelessFileAccess(String taskName, TaskManager opm) {
		this.taskName = taskName;
		this.opm = opm;
	}

	public TracelessFileAccess(String taskName, TaskManager opm, int aType) {
		this.taskName = taskName;
		this.opm = opm;
		this.accessType = aType;
	}

	public TracelessFileAccess(String taskName, String chartSetName, TaskManager opm) {
		this.taskName = taskName;
		this.chartSetName = chartSetName;
		this.opm = opm;
	}

	public TracelessFileAccess(String taskName, String chartSetName, TaskManager opm, int aType) {
		this.taskName = taskName;
		this.chartSetName = chartSetName;
		this.opm = opm;
		this.accessType = aType;
	}

	public void setCommand(FileCommand command) {
		this.command = command;
	}

	public void setChartSetName(String chartSetName) {
		this.chartSetName = chartSetName;
	}

	public void setAcquire(Acquire acquire) {
		this.acquire = acquire;
	}

	public void setAccessType(int type) {
		this.accessType = type;
	}

	public void setCommandUrl(String url) {
		this.commandUrl = url;
	}

	public void setCntEntity(HashMap<String, File> map) {
		this.cntMap = map;
	}

	public boolean isReset() {
		return isReset;
	}

	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}

	public boolean isSign() {
		return isSign;
	}

	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}
	
	public void access() {
		// A null manager is replaced by a new TaskManager, which is kept in opm for later calls.
		if (opm == null) {
			opm=new TaskManager();
		}
		// Tasks are keyed by taskName, so this path starts at most one live task per name.
		ManagerTask oldTask = opm.getTask(taskName);
		if (oldTask == null || oldTask.isCancelled()) {
			startTaskView();
		} else {
			if (isReset) { // 取消正在运行的同名任务并重新启动
				oldTask.cancel(true);
				opm.removeTask(oldTask);
				startTaskView();
			}
		}
	}
	
	private void startTaskView() {
		ManagerTask task = new ManagerTask(opm);
		TracelessFileProcessor processor = new TracelessFileProcessor();
		processor.setChartsetName(chartSetName);
		processor.setAccessType(accessType);
		// A FileCommand is built only on the first start without a supplied command. It is then
		// stored in the field, so restarts reuse it, and later setCommandUrl, setCntEntity or
		// setSign calls no longer reach it.
		if (command == null) {
			command = new FileCommand();
			// Null or whitespace-only URLs and null or empty maps are skipped and not set on the
			// command.
			if (commandUrl != null && commandUrl.trim().length() > 0)
				command.setCommandUrl(commandUrl);
			if (cntMap != null && cntMap.size() > 0)
				command.setCntMap(cntMap);
			command.setSign(isSign);
		}
		processor.setCommand(command);
		if (acquire != null) {
			processor.setAcquire(acquire);
		}
		// The processor becomes the task's listener, and registering under taskName is what lets a
		// later access() find this task again.
		task.setTaskListener(processor);
		opm.addOperationTask(taskName, task);
	}
	
}
