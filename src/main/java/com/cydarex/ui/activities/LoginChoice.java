/*
 * Shows two buttons, each of which opens a separate login screen: one starts LoginActivity and the
 * other starts TwitterLogin. This screen never finishes itself, so it stays beneath whichever
 * screen is opened.
 */
package com.cydarex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dbydx.framework.ui.BaseMainActivity;
import com.cydarex.R;

public class LoginChoice extends BaseMainActivity{
	
	Button btnTMDID;
	Button btnTwitterID;
	/**
	 * Method to handle login flow.
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginchoice);
		// Both ids must exist in the loginchoice layout, or findViewById returns null and setting
		// the listener throws.
		btnTMDID = (Button) findViewById(R.id.btnTMDID);
		btnTwitterID = (Button) findViewById(R.id.btnTwitterID);
		btnTMDID.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginChoice.this, LoginActivity.class));
				
			}
		});
		
		btnTwitterID.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginChoice.this, TwitterLogin.class));
				
			}
		});
		
	}
}
