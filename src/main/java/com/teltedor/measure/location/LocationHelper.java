/*
 * Wraps an AMap location client in one shared instance that reports a single location fix through
 * a caller-supplied callback. getInstance records the context, init builds the client with its
 * listener and options, startLocation and stopLocation drive it, and destroy releases it. Fixes
 * arrive on the inner listener, which reports a zero error code as success and any other code or a
 * null result as failure. init must run before startLocation or stopLocation, because
 * locationClient stays null until then and again after destroy.
 */
package com.teltedor.measure.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationHelper
{
    private static final LocationHelper INSTANCE = new LocationHelper();
    /**
     * Static and overwritten by every getInstance call, so the client that init builds uses
     * whichever context was passed last.
     */
    private static Context               appContext;
    /**
     * May stay null; the listener checks it before each report, so fixes that arrive without a
     * callback are dropped.
     */
    private        LocationCallback      callback;
    private        AMapLocationListener  locationListener;
    private        AMapLocationClient    locationClient;

    private LocationHelper() { }

    public static LocationHelper getInstance(Context context)
    {
        appContext = context;
        return INSTANCE;
    }

    public void init()
    {
        setupClient();
    }

    public void setCallback(LocationCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Replaces any earlier client without destroying it, so calling init twice leaves the first
     * client unreleased.
     */
    private void setupClient()
    {
        locationListener = new LocationListenerImpl();
        locationClient   = new AMapLocationClient(appContext);
        locationClient.setLocationListener(locationListener);
        locationClient.setLocationOption(buildOption());
    }

    private AMapLocationClientOption buildOption()
    {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 设置为高精度定位模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        // Network request timeout in milliseconds, here five seconds.
        option.setHttpTimeOut(5000);
        option.setNeedAddress(true);
        // One fix per startLocation call rather than a stream of updates.
        option.setOnceLocation(true);
        option.setOnceLocationLatest(false);
        // A static setter, so the protocol choice is not tied to this option object.
        AMapLocationClientOption.setLocationProtocol(
                AMapLocationClientOption.AMapLocationProtocol.HTTP);

        return option;
    }

    public void startLocation()
    {
        locationClient.startLocation();
    }

    public void stopLocation()
    {
        // 停止定位
        locationClient.stopLocation();
    }

    public void destroy()
    {
        // The null check lets destroy run before init or a second time without effect; after it,
        // init must run again before starting.
        if (null != locationClient)
        {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    public interface LocationCallback
    {
        void onLocationSuccess(AMapLocation aMapLocation);

        void onLocationFailed();
    }

    class LocationListenerImpl implements AMapLocationListener
    {
        @Override
        public void onLocationChanged(AMapLocation amapLocation)
        {
            if (amapLocation != null)
            {
                // Error code 0 means success; with a null callback neither branch reports
                // anything.
                if (amapLocation.getErrorCode() == 0 && callback != null)
                {
                    callback.onLocationSuccess(amapLocation);
                }
                else if (callback != null)
                {
                    callback.onLocationFailed();
                }
            }
            else
            {
                if (callback != null)
                {
                    callback.onLocationFailed();
                }
            }
        }
    }
}
