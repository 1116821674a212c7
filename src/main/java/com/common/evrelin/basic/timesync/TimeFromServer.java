/*
 * Fetches the current time from a configured URL on a new background thread and passes the result
 * to a SaveTime callback. getTime stores the callback in a field that _get reads at the end, so a
 * second call on the same instance replaces the callback that both threads report to.
 */
package com.common.evrelin.basic.timesync;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.network.SynchroResp;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;

import java.util.Date;

public class TimeFromServer
{
    
    /**
     * 服务器时间URL
     */
    private String mTimeUrl;
    private SaveTime mSaveTime;
    
    public TimeFromServer(String timeUrl)
    {

	mTimeUrl = timeUrl;
    }
    
    public void getTime(SaveTime saveTime)
    {

	mSaveTime = saveTime;
	new Thread(new Runnable()
	{
	    @Override
	    public void run()
	    {

		_get();
	    }
	}).start();
    }
    
    protected void _get()
    {

	SyncTime syncTime = null;
	try
	{
	    NetworkSynchroAccess httpSynAccess = new NetworkSynchroAccess(AccessType.INTHTTPGET);
	    httpSynAccess.setCommandUrl(mTimeUrl);
	    httpSynAccess.setChartSetName("GB2312");
	    SynchroResp synchroResp = httpSynAccess.synchroresp();
	    String responseStr = synchroResp.getResult();
	    System.out.println("response time=> " + responseStr);
	    if (TimeUtil.isAvailableTime(responseStr))
	    {
		Date date = TimeUtil.strToDate(responseStr, null);
		syncTime = new SyncTime(date.getTime());
	    }
	} catch (Exception e)
	{
	    e.printStackTrace();
	}
	// Runs after success and failure alike, so the callback receives null when the request throws
	// or the response is not a usable time.
	mSaveTime.save(syncTime);
    }
    
    public interface SaveTime
    {
	void save(SyncTime syncTime);
    }
    
}
