/*
 * Holds one instant as epoch milliseconds and converts it to and from Date and "yyyy-MM-dd
 * HH:mm:ss" strings through TimeUtil. Every constructor, setter and getter reads or overwrites the
 * single mTimeLong field, and 0 is treated as no time.
 */
package com.common.evrelin.basic.timesync;

import java.util.Date;

/**
 * 
 * @Description: 从服务器获取的时间模型
 */
public class SyncTime {
    
    /**
     * 时间的long形式
     */
    private long mTimeLong;

    public SyncTime() {

	super();
    }

    /**
     * 传递进来的时间串必须符合这个格式："yyyy-MM-dd HH:mm:ss"
     * @param timeStr
     */
    public SyncTime(String timeStr) {

	super();
	Date timeDate = TimeUtil.strToDate(timeStr, "yyyy-MM-dd HH:mm:ss");
	mTimeLong = timeDate.getTime();
    }

    public SyncTime(long timeLong) {

	super();
	mTimeLong = timeLong;
    }

    public SyncTime(Date timeDate) {

	super();
	mTimeLong = timeDate.getTime();
    }

    public Date getTimeDate() {

	return new Date(mTimeLong);
    }

    public void setTime(Date timeDate) {

	this.mTimeLong = timeDate.getTime();
    }

    public long getTimeLong() {

	return mTimeLong;
    }

    public void setTime(long timeLong) {

	this.mTimeLong = timeLong;
    }

    public String getTimeStr() {

	// A zero value gives an empty string instead of a formatted epoch date; TimeSyncService sets 0
	// when it stops advancing the clock.
	return (mTimeLong == 0) ? "" : TimeUtil.dateToStr(new Date(mTimeLong), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 时间传递进来的时间串必须符合这个格式："yyyy-MM-dd HH:mm:ss"
     * @param timeStr
     */
    public void setTime(String timeStr) {

	Date timeDate = TimeUtil.strToDate(timeStr, "yyyy-MM-dd HH:mm:ss");
	mTimeLong = timeDate.getTime();
    }

    @Override
    public String toString() {

	return (mTimeLong == 0) ? "" : TimeUtil.dateToStr(new Date(mTimeLong), "yyyy-MM-dd HH:mm:ss");
    }
}
