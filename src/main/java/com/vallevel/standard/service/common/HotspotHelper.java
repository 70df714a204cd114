/*
 * Turns on the device's Wi-Fi access point through hidden WifiManager methods reached by
 * reflection, and reads its state the same way. enableHotspot checks isHotspotSupported first.
 * Because that returns false, enableHotspot returns false without touching WifiManager;
 * startHotspot and getApState still make their reflective calls when called directly.
 */
package com.vallevel.standard.service.common;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HotspotHelper {
    /**
     * Returned by getApState when the reflective call cannot be made or fails.
     */
    public static final int WIFI_AP_STATE_FAILED = 14;

    public boolean isHotspotSupported()
    {
        return false;
    }

    public boolean enableHotspot(final Context context)
    {
        if (!isHotspotSupported())
            return false;

        WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return startHotspot(manager);
    }

    public int getApState(WifiManager manager)
    {
        try {
            // Any exception, including a missing method or a null result failing the int unboxing,
            // falls through to WIFI_AP_STATE_FAILED.
            Method method = manager.getClass().getMethod("getWifiApState");
            return (Integer)method.invoke(manager);
        }
        catch (Exception e){
        }
        return WIFI_AP_STATE_FAILED;
    }

    public boolean startHotspot(WifiManager manager)
    {
        try {
            // Wi-Fi is turned off before the access point is enabled.
            if (manager.isWifiEnabled()) {
                manager.setWifiEnabled(false);
            }

            // The current access-point configuration is read and passed back unchanged, so the
            // hotspot starts with its existing settings.
            Method method = manager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            Method getApConf = manager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration apConf = (WifiConfiguration)getApConf.invoke(manager);
            method.invoke(manager, apConf, true);
            // true only means setWifiApEnabled was invoked without throwing; its own return value
            // is not checked.
            return true;
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }catch (InvocationTargetException e){
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (NoSuchMethodException e){
            e.printStackTrace();
        }
        return false;
    }
}
