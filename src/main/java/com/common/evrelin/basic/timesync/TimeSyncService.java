/*
 * Keeps an app-wide clock. A background loop polls the server every GetTimePeriod seconds until a
 * time arrives. It then adds 1000 ms about once a second, notifies listeners through a Handler,
 * and re-fetches after mCheckServerTimePeriod ticks. State is static and shared by the loop, fetch
 * threads and the Handler's thread. Failures beyond NoLongerAddingTimePeriod clear started and
 * zero the time, which sends the loop back to polling.
 */
package com.common.evrelin.basic.timesync;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * 
 * @Description: 时间同步服务，从服务器获取时间，与本地时间完成同步，之后，本地时间增加，再每隔一段时间和服务器的时间同步一次。
 */
public class TimeSyncService {
    
    private static final int GetTimePeriod = 10;
    // 已同步后连续获取服务器时间失败的次数
    private int getTimeFalsePeriod;
    private static boolean started = false;
    private static TimeSyncService timeSyncService;
    private static String mTimeUrl;
    
    public interface TimeListener {
	
	void onChange(SyncTime syncTime);
    }
    
    private static Vector<TimeListener> vector;
    private static int count = 0;
    /**
     * 每过了多少秒去获取一次服务器时间
     */
    private static int mCheckServerTimePeriod = 60;
    
    /**
     * 当获取服务器时间失败的总时间超过了该值便不再叠加本地时间字段
     */
    private static int NoLongerAddingTimePeriod = 3600;
    /**
     * 当前的时间
     */
    private static SyncTime mSyncTime;
    
    private TimeSyncService() {

	start();
    }
    
    /**
     * The URL is used only on the first call; later calls return the existing instance with its
     * original URL.
     */
    public static synchronized TimeSyncService getInstance(String timeUrl) {

	if (timeSyncService == null) {
	    mTimeUrl = timeUrl;
	    timeSyncService = new TimeSyncService();
	}
	return timeSyncService;
    }
    
    public static SyncTime getSyncTime() {

	return mSyncTime;
    }
    
    private static void setSyncTime(SyncTime syncTime) {

	mSyncTime = syncTime;
    }
    
    public static void setCheckServerTimePeriod(int checkServerTimePeriod) {

	mCheckServerTimePeriod = checkServerTimePeriod;
    }
    
    public static void setNoLongerAddingTimePeriod(int noLongerAddingTimePeriod) {

	NoLongerAddingTimePeriod = noLongerAddingTimePeriod;
    }
    
    private void start() {

	// The no-argument Handler binds to the calling thread's Looper, so the first getInstance call
	// needs a thread with a Looper, and listeners run on that thread.
	final Handler handler = new Handler() {
	    
	    @Override
	    public void handleMessage(Message msg) {

		super.handleMessage(msg);
		if (vector != null) {
		    for (TimeListener listener : vector) {
			listener.onChange(mSyncTime);
		    }
		}
	    }
	};
	new Thread(new Runnable() {
	    
	    @Override
	    public void run() {

		while (true) {
		    if (started) {
			try {
			    Thread.sleep(999);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
			count++;
			// A reset during the sleep stopped the ticking: its 0 stays.
			synchronized (TimeSyncService.class) {
			    if (started) {
				mSyncTime.setTime(mSyncTime.getTimeLong() + 1000);
			    }
			}
			handler.obtainMessage().sendToTarget();
			// With the default of 60, the fetch fires on the 61st tick; it runs on its own thread,
			// so ticking continues meanwhile.
			if (count > mCheckServerTimePeriod) {
			    count = 0;
			    getServerTime();
			}
		    } else {
			getServerTime();
			try {
			    Thread.sleep(GetTimePeriod * 1000);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
		    }
		}
	    }
	}).start();
    }
    
    private void getServerTime() {

	new TimeFromServer(mTimeUrl).getTime(new TimeFromServer.SaveTime() {
	    
	    @Override
	    public void save(SyncTime syncTime) {

		if (syncTime == null) {
		    if (started) {
			getTimeFalsePeriod++;
			// With defaults 60 and 3600, the 61st consecutive failure (61*60=3660>3600) stops the
			// clock, while the 60th (3600) does not.
			if (getTimeFalsePeriod * mCheckServerTimePeriod > NoLongerAddingTimePeriod) {
			    synchronized (TimeSyncService.class) {
				started = false;
				mSyncTime.setTime(0);
			    }
			    getTimeFalsePeriod = 0;
			}
		    }
		} else {
		    System.out.println("重新获取服务器时间:");
		    if (mSyncTime != null) {
			System.out.println("old=> " + mSyncTime.getTimeStr());
		    } else {
			System.out.println("old=> 无时间");
		    }
		    System.out.println("new=> " + syncTime.getTimeStr());
		    // Stores the new time before setting started, because the loop dereferences mSyncTime
		    // as soon as it sees started.
		    TimeSyncService.setSyncTime(syncTime);
		    started = true;
		    System.out.println("THE TIME HAS BEEN RESETED");
		    getTimeFalsePeriod = 0;
		}
	    }
	});
    }
    
    public static boolean addListenser(TimeListener timeListener) {

	if (vector == null) {
	    vector = new Vector<TimeSyncService.TimeListener>();
	}
	return vector.add(timeListener);
    }
    
    public static boolean removeListener(TimeListener timeListener) {

	return (vector != null) ? vector.removeElement(timeListener) : false;
    }
}
