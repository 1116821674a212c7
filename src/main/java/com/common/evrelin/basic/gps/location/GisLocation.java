package com.common.evrelin.basic.gps.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.common.evrelin.basic.gps.GpsUtil;
import com.common.evrelin.basic.gps.LocationType;

/**
 * 位置获取类，供gis使用
 *
 */
@SuppressLint("HandlerLeak")
public class GisLocation {

    /**
     * 是否开启gps自动关闭之后退出设备，默认不开启
     **/
    private boolean isOpenGps = false;
    /**
     * gps最小定位时间间隔(单位：毫秒)
     **/
    private long gpsMinTime = 3000;
    /**
     * wifi定位最小定位时间间隔(单位:毫秒)
     **/
    private long networkMinTime = 3000;
    /**
     * 最小定位时间间隔(单位:毫秒)
     **/
    private long minTime = 10000;
    /**
     * 退出程序前时间
     **/
    private int initCloseTime = 60;
    /**
     * 定位类型，默认为GPS、AGPS定位
     **/
    private int locationType = LocationType.INITALL;
    /**
     * gps位置管理类
     **/
    private GPSLocation gpsLocation;
    /**
     * wifi位置管理类
     **/
    private NetworkLocation networkLocation;

    /**
     * 定位监听
     **/
    private GisLocationListener locationListener;
    /**
     * 上下文
     **/
    private Context mContext;
    /**
     * 回调接口
     **/
    private Callback callback;
    /**
     * 定时用间隔
     **/
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Message 1 comes only from closeRunnable. The countdown steps 60, 50 … 10 with a
            // warning each time, then 0 gives a final warning and sets -1, and the next message
            // calls closeApp.
            switch (msg.what) {
                case 1:
                    if (initCloseTime > 0) {
                        Toast.makeText(mContext, "请在" + initCloseTime + "秒内开启GPS,不然程序将自动退出!",
                                Toast.LENGTH_SHORT).show();
                        initCloseTime = initCloseTime - 10;
                    } else if (initCloseTime == 0) {
                        Toast.makeText(mContext, "程序即将自动退出，请开启GPS再进入系统!",
                                Toast.LENGTH_SHORT).show();
                        initCloseTime = -1;
                    } else if (initCloseTime == -1) {
                        if (callback != null) {
                            callback.closeApp();
                        }
                    }
                    break;
            }
            return false;
        }
    });
    /**
     * 定位间隔线程
     **/
    private Runnable locationRunnable = new Runnable() {

        @Override
        public void run() {
            Location location = null;
            // Fresh fixes win over old ones. A fresh GPS fix is taken before a fresh network one,
            // which then stays unread for the next poll. The sources used here must exist, so the
            // type must not change after requestLocationUpdates.
            if (locationType == LocationType.INITALL) {
                location = gpsLocation.getCurrLocation();
                if (location == null) {
                    location = networkLocation.getCurrLocation();
                }
                if (location == null) {
                    location = gpsLocation.getOldLocation();
                }
                if (location == null) {
                    location = networkLocation.getOldLocation();
                }

            } else if (locationType == LocationType.INITGPS) {
                location = gpsLocation.getCurrLocation();
                if (location == null) {
                    location = gpsLocation.getOldLocation();
                }
            } else if (locationType == LocationType.INITNETWORK) {
                location = networkLocation.getCurrLocation();
                if (location == null) {
                    location = networkLocation.getOldLocation();
                }
            }
            if (locationListener != null) {
                locationListener.onLocationAsTime(location);
            }
            // Reschedules itself every minTime ms until close() removes it.
            mHandler.postDelayed(locationRunnable, minTime);
        }
    };
    /**
     * 关闭gps线程
     **/
    private Runnable closeRunnable = new Runnable() {

        @Override
        public void run() {
            // Turning GPS back on resets the countdown to a full 60 seconds.
            if (GpsUtil.isGpsEnable(mContext)) {
                if (initCloseTime != 60) {
                    initCloseTime = 60;
                }
            } else {
                mHandler.sendEmptyMessage(1);
            }
            // The message sent above is handled after this run, so the old value is read here.
            // With GPS off throughout, checks run at 0, 10 … 60 s. At 60 s the value is 0, so the
            // next check comes 2 s later and closeApp is called at about 62 s.
            if (initCloseTime == 0) {
                mHandler.postDelayed(closeRunnable, 2000);
            } else {
                mHandler.postDelayed(closeRunnable, 10000);
            }
        }
    };

    /**
     * 参数实例化
     *
     * @param context
     */
    public GisLocation(Context context) {
        // Create on a thread with a Looper: mHandler binds to the constructing thread's Looper,
        // and polling, the countdown and closeApp all run there.
        mContext = context;

    }

    /**
     * 设置GPS最小定位时间间隔(单位:毫秒)
     *
     * @param gpsMinTime
     */
    public void setGpsMinTime(long gpsMinTime) {
        this.gpsMinTime = gpsMinTime;
    }

    /**
     * 设置wifi最小定位时间间隔(单位:毫秒)
     *
     * @param networkMinTime
     */
    public void setNetworkMinTime(long networkMinTime) {
        this.networkMinTime = networkMinTime;
    }

    /**
     * 设置回调用接口
     *
     * @param callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 设置是否开启定时检查gps，默认不开启(true表示开启)
     *
     * @param isOpenGps
     */
    public void setOpenGps(boolean isOpenGps) {
        this.isOpenGps = isOpenGps;
    }

    /**
     * 设置定位类型;<br>
     * 1:INITALL;<br>
     * 2:INITGPS;<br>
     * 3:INITNETWORK<br>
     *
     * @param locationType
     */
    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    /**
     * 定时获取设备定位;<br>
     * <br>
     * 前提条件：isOpenGps设为true，同时此方法中必须加入以下代码<br>
     * // 检测用户是否开启GPS功能<br>
     * GpsUtil.openGpsWithoutClose(MainActivity.this);<br>
     * 功能：<br>
     * 1：定时获取设备定位信息;<br>
     * 2：定时是否关闭GPS，如果关闭，提示用户停留1分钟，不开启GPS就退出系统<br>
     *
     * @param minTime     系统定位间隔时间
     * @param minDistance 系统定位移动距离
     * @param listener    返回定位
     */
    public void requestLocationUpdates(long minTime, float minDistance,
                                       GisLocationListener listener) {
        // minTime is only the poll interval for onLocationAsTime; the system requests use
        // gpsMinTime and networkMinTime.
        this.minTime = minTime;
        locationListener = listener;
        if (locationType == LocationType.INITALL
                || locationType == LocationType.INITGPS) {
            // Each source is created and registered once until close. A second call neither
            // re-registers nor replaces the first listener's per-provider callbacks, and interval
            // setters have no effect until close.
            if (gpsLocation == null) {
                gpsLocation = new GPSLocation(mContext);
                // 注册GPS位置监听
                gpsLocation.locationAcquire(gpsMinTime, minDistance,
                        listener);
            }
        }
        if (locationType == LocationType.INITALL
                || locationType == LocationType.INITNETWORK) {
            if (networkLocation == null) {
                networkLocation = new NetworkLocation(mContext);
                // 注册基站位置监听
                networkLocation.locationAcquire(networkMinTime, minDistance, listener);
            }
        }
        // A repeated call restarts the timers instead of running a second chain of each.
        mHandler.removeCallbacks(locationRunnable);
        mHandler.post(locationRunnable);
        if (isOpenGps) {
            mHandler.removeCallbacks(closeRunnable);
            mHandler.post(closeRunnable);
        }
    }

    /**
     * 事件触发获取定位信息;
     * <p/>
     * 说明：在事件触发中调用此方法获取设备定位
     *
     * @param minDistance
     * @param listener    返回定位监听
     */
    public void requestLocationUpdates(float minDistance,
                                       ObtainLocationListener listener) {
        // No timed polling here; locations arrive only through the ObtainLocationListener, unless
        // a source already exists from the other overload, whose listener is then kept.
        if (locationType == LocationType.INITALL
                || locationType == LocationType.INITGPS) {
            if (gpsLocation == null) {
                gpsLocation = new GPSLocation(mContext);
                // 注册GPS位置监听
                gpsLocation.locationAcquire(gpsMinTime, minDistance,
                        listener);
            }
        }
        if (locationType == LocationType.INITALL
                || locationType == LocationType.INITNETWORK) {
            if (networkLocation == null) {
                networkLocation = new NetworkLocation(mContext);
                // 注册基站位置监听
                networkLocation.locationAcquire(networkMinTime, minDistance, listener);
            }
        }
        if (isOpenGps) {
            mHandler.removeCallbacks(closeRunnable);
            mHandler.post(closeRunnable);
        }
    }

    public void close() {
        // The sources are dropped, so a later requestLocationUpdates registers new ones.
        if (gpsLocation != null) {
            gpsLocation.close();
            gpsLocation = null;
        }
        if (networkLocation != null) {
            networkLocation.close();
            networkLocation = null;
        }
        mHandler.removeCallbacks(locationRunnable);
        // closeRunnable is removed only when isOpenGps is still true, so that flag must stay
        // unchanged between start and close.
        if (isOpenGps) {
            mHandler.removeCallbacks(closeRunnable);
        }
    }

    public interface Callback {
        /**
         * gps退出程序回调
         */
        void closeApp();
    }

    /**
     * gis监听
     */
    public interface GisLocationListener {
        /**
         * gps定位变化回调
         *
         * @param location 返回当前gps定位
         */
        void onGpsLocationChanged(Location location);

        /**
         * 基站定位变化回调
         *
         * @param location 返回当前基站定位
         */
        void onNetworkLocationChanged(Location location);

        /**
         * 混合定位回调<br>
         * <p/>
         * <pre>
         * 返回定位类型，默认是依次定位<br>
         * 1:INITALL 依次取gps获取位置-->networklocation定位-->gps旧位置-->networkLocation旧位置<br>
         * 2:INITGPS 取gps获取位置-->gps旧位置<br>
         * 3:INITNETWORK 取networklocation获取位置-->networkLocation旧位置<br>
         * 可通过方法{@link GisLocation#setLocationType(int locationType)}设置
         * </pre>
         *
         * @param location 返回当前定位
         */
        void onLocationAsTime(Location location);
    }

    /**
     * 事件触发获取定位信息监听;
     */
    public interface ObtainLocationListener {
        /**
         * gps定位变化回调
         *
         * @param location 返回当前gps定位
         */
        void onLocationChanged(Location location);
    }


}
