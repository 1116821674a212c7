/*
 * Keeps running ManagerTasks in a map keyed by name, guarded by a single lock, so they can be
 * looked up, checked and cancelled together. addOperationTask stores and starts a task, and each
 * ManagerTask removes itself when it finishes or is cancelled.
 */
package com.common.evrelin.basic.network.task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskManager {
	private HashMap<String, ManagerTask> taskList;
	private Object lock = new Object();
	
	public void addOperationTask(String strName,ManagerTask task){
		task.setStrName(strName);
		synchronized (lock) {
			if(taskList==null){
				taskList=new HashMap<String, ManagerTask>();
			}
			// A second task under the same name replaces the first in the map without cancelling
			// it.
			taskList.put(strName, task);
			
		}
		task.execute();
	}
	public void removeTask(ManagerTask task){
		synchronized (lock) {
			// Only this task's own entry: a newer task under the same name stays.
			if(taskList!=null && taskList.get(task.getStrName())==task){
				taskList.remove(task.getStrName());
			}
		}
	}
	public ManagerTask getTask(String strName){
		synchronized (lock) {
			ManagerTask task=null;
			if(taskList!=null){
				task=taskList.get(strName);
			}
			return task;
		}
	}
	public boolean isAllTasksFinished(){
		synchronized (lock) {
			if(taskList==null){
				return true;
			}		
			if(taskList.size()>0){
				return false;
			}		
			return true;
		}
	}
	public void cancellAllTasks(){
		ManagerTask[] tasks=null;
		synchronized (lock) {
			if(taskList==null){
				return;
			}
			if(taskList.size()>0){
				tasks=new ManagerTask[taskList.size()];
				int index=0;
				Iterator<Map.Entry<String, ManagerTask>> iter = taskList.entrySet().iterator();
			   	while (iter.hasNext()) {
			     Map.Entry<String,ManagerTask> entry = iter.next();
			     tasks[index]=entry.getValue();
			     index++;
			    }
			}
			if(tasks==null){
				return;
			}
		}
		// Cancels from a copy, outside the lock, so tasks removing themselves cannot change what
		// is being walked.
		for(int i=0;i<tasks.length;i++){
			tasks[i].cancel(true);
		}
	}
}
