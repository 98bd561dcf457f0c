/*
 * Shows the device location using two LocationManager listeners. When GPS is on, onCreate reads an
 * initial fix, registers a GPS listener and a network listener at 500 ms with no distance
 * threshold, and wires a button that re-reads the last GPS fix. Every path funnels into
 * updateLocation, which either writes the fix with a source tag into tv1 or clears it. When GPS is
 * off, the activity opens location settings instead, and onActivityResult recreates it once GPS is
 * enabled. onDestroy unregisters both listeners.
 */
package com.normevex.shalijin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class GPSLocation extends Activity {
	
	/**
	 * lm_GPS is assigned before the GPS check, but lm_NET and both listeners are assigned only in
	 * the GPS-on branch.
	 */
	LocationManager lm_GPS;
	LocationManager lm_NET;
	// 获取位置信息
	Location location_GPS;
	Location location_NET;
	
	String bestProvider;
	// 定位监听，界面销毁时注销
	LocationListener locationListener_GPS;
	LocationListener locationListener_NET;
	TextView tv1;
	/**
	 * Read by updateLocation: fixes are shown only while this is false.
	 */
	Boolean locationReceived=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpslocation);
		
		Button b1 = (Button)findViewById(R.id.button1);
		tv1 = (TextView)findViewById(R.id.editText);
		
		lm_GPS = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		if (lm_GPS.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			lm_NET = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
			// GPS服务打开时执行
			 Log.e("onCreate", "GPS已经打开");
			 // bestProvider 最匹配的位置
			 bestProvider = lm_GPS.getBestProvider(getCriteria("0"), true);
			 Log.e("gpslog", "bestProvider = "+bestProvider);
			 // 获取位置信息
			 location_GPS = lm_GPS.getLastKnownLocation(bestProvider);
			 location_NET = lm_NET.getLastKnownLocation(bestProvider);
			 b1.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The button reads the GPS provider by name, not bestProvider.
									location_GPS = lm_GPS.getLastKnownLocation(LocationManager.GPS_PROVIDER);
									 updateLocation(location_GPS,"b1.setOnClickListener  location_GPS");
								}
							});
					
			 	locationListener_GPS = new LocationListener(){
						@Override
						public void onLocationChanged(Location location) {
							Log.e("gpslog", location.toString());
							updateLocation(location,"locationListener_GPS onLocationChanged");
							Log.e("onLocationChanged","时间："+location.getTime());
							Log.e("onLocationChanged","经度："+location.getLongitude());
							Log.i("onLocationChanged","纬度："+location.getLatitude());
							Log.i("onLocationChanged","海拔："+location.getAltitude());
						}
						@Override
						public void onProviderDisabled(String arg0) {
							Log.e("gpslog", arg0);
							// Disabling either provider clears the display, even if the other
							// provider is still delivering fixes.
							updateLocation(null,"onProviderDisabled");
						}
						@Override
						public void onProviderEnabled(String arg0) {
							Log.e("gpslog", arg0);
							// Shows the cached fix of bestProvider when a provider comes back on.
							location_GPS = lm_GPS.getLastKnownLocation(bestProvider);
							updateLocation(location_GPS,"onProviderEnabled  location_GPS");
						}
						@Override
						public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
							// Status codes only go to the log; the display is left unchanged.
							switch (arg1) {
							case LocationProvider.AVAILABLE:
								Log.e("onStatusChanged", "当前GPS状态为可见状态");
								break;
							case LocationProvider.OUT_OF_SERVICE:
								Log.e("onStatusChanged", "当前GPS状态为服务区外状态");	
								break;
							case LocationProvider.TEMPORARILY_UNAVAILABLE:
								Log.e("onStatusChanged", "当前GPS状态为暂停服务状态");	
								break;
							}
						}
					};
					
				// Behaves like the GPS listener, but reads and stores through lm_NET and
				// location_NET and tags its updates with locationListener_NET names.
				locationListener_NET = new LocationListener() {
						
						@Override
						public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
								switch (arg1) {
								case LocationProvider.AVAILABLE:
									Log.e("onStatusChanged", "当前GPS状态为可见状态");
									break;
								case LocationProvider.OUT_OF_SERVICE:
									Log.e("onStatusChanged", "当前GPS状态为服务区外状态");	
									break;
								case LocationProvider.TEMPORARILY_UNAVAILABLE:
									Log.e("onStatusChanged", "当前GPS状态为暂停服务状态");	
									break;
								}
							}
						
						@Override
						public void onProviderEnabled(String arg0) {
							Log.e("gpslog", arg0);
							location_NET = lm_NET.getLastKnownLocation(bestProvider);
							updateLocation(location_NET,"onProviderEnabled  location_NET");
							}
						
						@Override
						public void onProviderDisabled(String arg0) {
							Log.e("gpslog", arg0);
							updateLocation(null,"onProviderDisabled");
							}
						
						@Override
						public void onLocationChanged(Location arg0) {
							Log.e("gpslog", arg0.toString());
							updateLocation(arg0,"locationListener_NET onLocationChanged");
							Log.e("onLocationChanged","时间："+arg0.getTime());
							Log.e("onLocationChanged","经度："+arg0.getLongitude());
							Log.i("onLocationChanged","纬度："+arg0.getLatitude());
							Log.i("onLocationChanged","海拔："+arg0.getAltitude());
						}
					};

					//绑定监听，有4个参数
					//参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种
					//参数2，位置信息更新周期，单位毫秒
					//参数3，位置变化最小距离：当位置距离变化超过此值时，将更新位置信息
					//参数4，监听
					lm_GPS.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0.0F, locationListener_GPS);
					// Both listeners run at once, so tv1 shows whichever fix arrived last, with
					// the tag naming its source.
					lm_NET.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500L, 0.0F, locationListener_NET);
		}else{
				// GPS服务关闭时执行
				//返回开启GPS导航设置界面
				Intent intent = new Intent();
				//此为设置完成后返回到获取界面
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Returning from settings (request code 8900) with GPS on starts the screen over.
				startActivityForResult(intent, 8900);
				Log.e("onCreate", "GPS关闭");
			}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从定位设置返回，GPS 已打开则重建界面，绑定监听开始定位
		if (requestCode == 8900 && lm_GPS.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			recreate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销监听，停止定位
		if (locationListener_GPS != null) {
			lm_GPS.removeUpdates(locationListener_GPS);
			lm_NET.removeUpdates(locationListener_NET);
		}
	}
	
	/**
	 * 设置查询条件
	 */
	private Criteria getCriteria(String type){
		Criteria criteria = new Criteria();
		//设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		//设置是否要求速度
		criteria.setSpeedRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(false);
		criteria.setBearingRequired(false);
		//设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}
	
	/**
	 * 显示当前的位置信息
	 */
	private void updateLocation(Location location,String WZ){
		if (location != null) {
			if (locationReceived == false) {
						Log.e("gpslog", "获取到定位对象Location");
						StringBuffer sb = new StringBuffer();
						// The WZ tag comes first so the text shows which path supplied the fix,
						// followed by longitude, latitude, altitude, speed, bearing and accuracy.
						sb.append("\n获取信息位置："+WZ+"实时的位置信息：" + "\n经度：" 
							+ location.getLongitude() 
							+ "\n纬度：" + location.getLatitude() 
							+ "\n高度：" + location.getAltitude() 
							+ "\n速度：" + location.getSpeed() 
							+ "\n方向：" + location.getBearing()
							+ "\n精度：" + location.getAccuracy());
						tv1.setText("定位对象信息如下：" + location.toString() + "\n\t参数：" + sb.toString());
					}
		   }else {
			   Log.e("gpslog", "没有获取到定位对象Location");
			   // A null location empties the text view, e.g. after a provider is disabled or when
			   // the button finds no cached GPS fix.
			   tv1.getEditableText().clear();
		   }
	}
}
