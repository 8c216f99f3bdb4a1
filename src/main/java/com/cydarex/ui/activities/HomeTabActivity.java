package com.cydarex.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.cydarex.R;

/**
 * Class is used for the tabbing option which is present on home screen.
 * 
 */
public class HomeTabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Only inflates the layout; no listeners or state are set here.
		setContentView(R.layout.home_tab);
	}

}
