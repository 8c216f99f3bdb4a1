package com.cydarex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cydarex.R;

/**
 * The Help tab: the help text and a button that writes an e-mail to support.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.helpSendEmailBtn).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
				+ getString(R.string.amber_email_address)));
		startActivity(intent);
	}
}
