/*
 * Waits for Wi-Fi scan results with an optional time limit and reports the outcome to a static
 * ScanResultInterface listener. A caller builds an instance with a context and a timeout in
 * milliseconds, sets the listener and calls start. start registers a scan-results receiver and,
 * for a positive timeout, an alarm that starts this service. Whichever comes first ends the wait:
 * a scan result reports true, while the instance the alarm starts reports false from onStart and
 * stops itself.
 */
package com.cydarex.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;

public class WifiScanService extends Service {
	// Static, as the listener below, so the instance the alarm starts unregisters the helper's receiver.
	private static Context context;
	private static BroadcastReceiver scanningBrodcast;
	public static String TIME_OUT="ScanningTimeOut";
	private final int REQ_CODE=18939231;
	private PendingIntent alarmIntent;
	/**
	 * Stays -1 in an instance built by the no-argument constructor, so such an instance never sets
	 * an alarm.
	 */
	private int timeOut=-1;
	
	public WifiScanService(){
		
	}
	public WifiScanService(Context context,int time_out) {
	
		WifiScanService.context=context;
		this.timeOut=time_out;
	}
	
	public void start(){
		if(timeOut>0)
			registerAlarm();
		IntentFilter intentFilter=new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		scanningBrodcast=new WifiBroadCastReceiver();
		context.registerReceiver(scanningBrodcast,intentFilter);
	}
	
	private void registerAlarm(){
		AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent=new Intent(context,WifiScanService.class);
		alarmIntent= PendingIntent.getService(context, REQ_CODE, intent, 0);

		// A timeOut of 5000 fires the alarm 5 s after start; RTC_WAKEUP wakes the device for it.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+timeOut, alarmIntent);
		
	}
	private void cancelAlarm(){
		if(alarmIntent!=null){
			AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(alarmIntent);
			alarmIntent=null;
		}
	}
	private static ScanResultInterface serviceResultListener;
	public interface ScanResultInterface{
		void scanResult(boolean is_result_obtained);
	}
	public ScanResultInterface getServiceResultListener() {
		return serviceResultListener;
	}
	public void setServiceResultListener(ScanResultInterface serviceResultListener) {
		WifiScanService.serviceResultListener = serviceResultListener;
	}
	private void broadcastScanResult(boolean is_result_obtained){
		
		// Only the instance that ran start holds alarmIntent; in the alarm-started instance it is
		// null and nothing is cancelled.
		cancelAlarm();
		if(scanningBrodcast!=null){
		context.unregisterReceiver(scanningBrodcast);
		// Nulling the receiver lets a later call skip unregistering it a second time.
		scanningBrodcast=null;
		}
		if(serviceResultListener!=null)
			serviceResultListener.scanResult(is_result_obtained);
	}
	
	@Override
    public void onCreate() {
    	super.onCreate();
    }
    @Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Reached only when the alarm starts the service, which means the timeout passed before
		// any scan result.
		broadcastScanResult(false);
		stopSelf();
	}
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	class WifiBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastScanResult(true);
		}
		
	}
}
