/*
 * Shows a toast, then restarts LocationUpdateService by stopping it and starting it again with the
 * same intent.
 */
package com.cydarex.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cydarex.services.LocationUpdateService;

public class BroadCastReceiver extends BroadcastReceiver{	
/**
 * Restarts the location update service
 */
	@Override
	public void onReceive(Context context, Intent intent) 
	
	{
		Toast.makeText(context, "Broadcast receiver", Toast.LENGTH_LONG).show();
		Intent intents=new Intent(context,LocationUpdateService.class);
		context.stopService(intents);
		context.startService(intents);		
		
	}
}
