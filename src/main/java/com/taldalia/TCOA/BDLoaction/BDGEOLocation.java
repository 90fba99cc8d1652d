/*
 * Wraps a Baidu LocationClient: the constructor registers the inner listener, requestByBDOption
 * sets high-accuracy options, and each received fix is cached in location, longitudeBD and
 * latitudeBD, then forwarded to the listener set through Location. The class never starts the
 * client itself.
 */
package com.taldalia.TCOA.BDLoaction;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BDGEOLocation {

    private final String TAG = BDGEOLocation.class.getSimpleName();
    public BDLocation location;


    public double longitudeBD, latitudeBD;
    //声明LocationClient类
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();


    public static final String COORTYPE_BDJW = "bd09ll"; // 百度经纬度坐标系
    public static final String COORTYPE_BDMKT = "bd09"; // 百度墨卡托坐标系
    public static final String COORTYPE_GCJ = "gcj02"; // 国测局坐标系

    public BDGEOLocation(Context context) {
        //声明LocationClient类
        mLocationClient = new LocationClient(context);
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
    }

    private LocationChangeListener listener;

    /**
     * Only one listener is held; a later call replaces the earlier one, and null stops forwarding
     * while the fields keep updating.
     */
    public void Location(LocationChangeListener locationChangeListener) {
        this.listener = locationChangeListener;
    }

    //配置定位SDK参数
    public void requestByBDOption() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true); // 打开GPS

        option.setCoorType(COORTYPE_BDJW); // 设置坐标类型，默认gcj02 ,bd09ll经纬度,bd09墨卡托
        // A 5000 ms span requests a fix every five seconds rather than a single one.
        option.setScanSpan(5000);   //设置发起定位请求的间隔时间，ms
        option.setAddrType("all"); // 返回的定位结果包含地址信息
        option.disableCache(true); // 禁止启用缓存定位 ,默认false
        option.setPriority(1); // 设置定位优先级
        mLocationClient.setLocOption(option);
    }


    public class MyLocationListener implements BDLocationListener {
        public MyLocationListener() {

        }

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            location = bdLocation;
            longitudeBD = location.getLongitude();
            latitudeBD = location.getLatitude();
            if (listener != null) {
                listener.LocationChange(location);
            }
        }


    }


}
