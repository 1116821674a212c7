/*
 * Checks whether GPS location is on and, when it is off, shows a toast and opens the system
 * location settings screen. isGpsEnable reads the allowed-providers setting, while both
 * openGpsWithoutClose overloads ask LocationManager about the GPS provider. The overload with a
 * request code returns its result to the calling Activity.
 */
package com.common.evrelin.basic.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Toast;

/**
 * GPS相关的内容
 *
 */
public class GpsUtil {
    /**
     * 判断GPS是否开启，仅检查允许的定位来源中是否包含gps
     *
     * @param context
     * @return true 表示开启
     */
    public static boolean isGpsEnable(Context context) {
        // The setting holds the allowed provider names as one string, so a value such as
        // network,gps yields true below.
        String providers = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (providers != null) {
            return providers.contains("gps");
        } else {
            // A null setting counts as GPS off.
            return false;
        }
    }

    /**
     * 检测用户是否开启GPS功能
     *
     * @param context
     */
    public static void openGpsWithoutClose(Context context) {
        // 创建LocationManager对象
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        // 判断GPS模块是否开启，如果没有则打开定位设置界面
        if (locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "GPS模块正常", Toast.LENGTH_SHORT).show();
            return;
        }

        // When GPS is off, the user is only sent to the settings screen; this method does not
        // check again after they come back.
        Toast.makeText(context, "请开启GPS!", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);

    }

    // 检测用户是否开启GPS功能
    public static void openGpsWithoutClose(Context context, int requestCode) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "GPS模块正常", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "请开启GPS!", Toast.LENGTH_SHORT).show();
        // The context must be an Activity, since it is cast for startActivityForResult; the
        // requestCode comes back in that Activity's onActivityResult once the settings screen
        // closes.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(intent, requestCode); // 此为设置完成后返回到获取界面
    }
}
