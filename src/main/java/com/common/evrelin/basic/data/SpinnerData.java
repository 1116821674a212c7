/*
 * Holds one spinner's name, its display entries and a parallel array of entry values. The getters
 * and setters store and return the array references directly, with no checks.
 */
package com.common.evrelin.basic.data;

/**
 * spinner数据类
 */
public class SpinnerData {
	private String spinnerName;
	private String[] entries;
	private String[] entryVlaues;

	public String getSpinnerName() {
		return spinnerName;
	}

	public void setSpinnerName(String spinnerName) {
		this.spinnerName = spinnerName;
	}

	public String[] getEntries() {
		return entries;
	}

	public void setEntries(String[] entries) {
		this.entries = entries;
	}

	public String[] getEntryVlaues() {
		return entryVlaues;
	}

	public void setEntryVlaues(String[] entryVlaues) {
		this.entryVlaues = entryVlaues;
	}
}
