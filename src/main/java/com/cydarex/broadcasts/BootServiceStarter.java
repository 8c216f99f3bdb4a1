/*
 * On its broadcast, sets LocationUpdateService.isFromRestartDevice and starts that service with
 * the receiving context. Its handler can also restart the service, using the context stored by
 * onReceive.
 */
package com.cydarex.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cydarex.services.LocationUpdateService;

/**
 * @Broadcast receiver to start the service on Phone reboot.
 * 
 */
public class BootServiceStarter extends BroadcastReceiver {
	Context myContext = null;
	
	/**
	 * handleMessage uses myContext, so a message must only arrive after onReceive has stored a
	 * context.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mes) {
        	LocationUpdateService.writeLog("BootServiceStarter onHandle Message");
			LocationUpdateService.writeLog("===========");
			LocationUpdateService.writeLog("LocationUpdateService is going to restart");
			Intent service = new Intent(myContext, LocationUpdateService.class);
			myContext.startService(service);
			LocationUpdateService.writeLog("LocationUpdateService is restarted");
        }
    };

	@Override
	public void onReceive(Context context, Intent intent) {

		myContext = context;

		try {		
			Intent service = new Intent(myContext, LocationUpdateService.class);
			
				// The flag is set before startService so the service can see it when it starts.
				LocationUpdateService.isFromRestartDevice = true;
			
				myContext.startService(service);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
