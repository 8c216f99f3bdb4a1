/*
 * Turns the login layout into a Twitter-ID form: the username label is relabelled, the
 * registration area and check-in button are hidden, and the username field is checked whenever it
 * loses focus. That check runs CheckTwitterID, which may append "@twitter.com" to the field, then
 * reads the field again for isValidCredential. Any failure opens the common error dialog, which
 * onCreateDialog fills from the bundle given to showDialog.
 */
package com.cydarex.ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dbydx.framework.ui.BaseMainActivity;
import com.cydarex.R;
import com.cydarex.utils.NativeHelper;
import com.cydarex.widget.CustomDialog;

import java.util.Locale;

public class TwitterLogin extends BaseMainActivity {

  Button btnLogin, btnLoginRegistration, btnLoginCheck;
	EditText edtLoginEmail, edtloginPassword;
	TextView txtLoginEmail;
	RelativeLayout lytRegister ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Initialise the edittexts save username and password
		edtLoginEmail = (EditText) findViewById(R.id.loginEmailEdtTxt);
		edtloginPassword = (EditText) findViewById(R.id.loginPasswordEdtTxt);
		txtLoginEmail=(TextView)findViewById(R.id.txtloginEmail);
		btnLoginRegistration = (Button) findViewById(R.id.loginRegisterBtn);
		btnLogin = (Button) findViewById(R.id.loginLoginBtn);
		btnLoginCheck = (Button) findViewById(R.id.loginCheckInBtn);
		lytRegister = (RelativeLayout)findViewById(R.id.lytR_Register);
		txtLoginEmail.setText("Username (Use your twitter address)");	
	
			// The field starts filled, so leaving it unchanged still runs the focus-loss check on
			// this text.
			edtLoginEmail.setText("acb@twitter.com");
			edtLoginEmail
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							// Runs only when focus leaves; the field is re-read after
							// CheckTwitterID, so the appended suffix is what gets validated.
							if (hasFocus == false) {
								if (CheckTwitterID(edtLoginEmail.getText()
										.toString().trim())) {
									if (isValidCredential(edtLoginEmail
											.getText().toString().trim(),
											edtloginPassword.getText()
													.toString().trim())) {
										Toast.makeText(TwitterLogin.this,
												"Valid Email ID",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					});

			btnLogin.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
		  });
	
		// Called with true, so the register layout and check-in button start hidden.
		hideUnusedItem(true);

	}

	void login() {
	}

	boolean CheckTwitterID(String email) {
		boolean status = true;
		if(!email.toLowerCase(Locale.ENGLISH)
				.contains("@twitter.com".toLowerCase(Locale.ENGLISH))) {
		if (email.contains("@")) {
			System.out.println("invalid Twitter ID");
			Bundle data = new Bundle();
			data.putString("header_text", getText(R.string.error_msg).toString());
			data.putString("text", "Invalid Twitter Login");
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			status = false;
			
		} else {
			edtLoginEmail.setText(email + "@twitter.com");
			
		  }
		}
		return status;

	}

	/**
	 * Hiding with View.INVISIBLE keeps the space the views take up.
	 */
	void hideUnusedItem(boolean isSignInVisible) {
		if (isSignInVisible) {
			lytRegister.setVisibility(View.INVISIBLE);
			btnLoginCheck.setVisibility(View.INVISIBLE);
			
		} else {
			lytRegister.setVisibility(View.VISIBLE);
			btnLoginCheck.setVisibility(View.VISIBLE);
} }
//---validate email password entered by user	
private boolean isValidCredential(String email, String password) {
		// True only when the email is non-empty and passes NativeHelper.isValidEmail; only the
		// first failing check opens a dialog.
		boolean status = false;
		Bundle data;
		if (email.length() == 0) {
			data = new Bundle();
			data.putString("text", "Please enter twitter-Id.");
			data.putString("header_text", getString(R.string.error_msg));
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		} else if (NativeHelper.isValidEmail(email) == false) {
			data = new Bundle();
			data.putString("text", "Please enter valid twitter-id.");
			data.putString("header_text", getString(R.string.error_msg));
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		} else {
			status = true;

		}

		return status;
	}
		@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		try {
			// CustomDialog builds the base dialog for the id; ids other than COMMON_ERROR_DIALOG
			// are returned as built.
			CustomDialog _dialogCreator = new CustomDialog(id,this);
			dialog = _dialogCreator.createCustomDialog();

			switch (id) {
			case CustomDialog.COMMON_ERROR_DIALOG:
				// The error dialog needs a non-null bundle. A null one throws inside the try, and
				// the dialog is returned unfilled.
				int dialog_id = bundle.getInt("id");
				// The bundle's "id" picks the button setup apart from the requested dialog id;
				// "text" and "header_text" fill the two text views.
				TextView _message = (TextView) dialog
						.findViewById(R.id.dialog_error_msg);
				_message.setText(bundle.getString("text"));
				TextView _headerMessage = (TextView) dialog
						.findViewById(R.id.dialog_error_header_msg);
				_headerMessage.setText(bundle.getString("header_text"));

				Button ok_btn = (Button) dialog
						.findViewById(R.id.login_error_ok_btn);
				Button register = (Button) dialog
						.findViewById(R.id.login_error_register_btn);
				register.setOnClickListener(this);

				// The registration and location provider ids show a second button, labelled
				// Register/Cancel or Yes/No. The id is stored as the button's tag for the click
				// handler.
				if (dialog_id == CustomDialog.REGISTRATION_ERROR_DIALOG)
				{
				  register.setVisibility(View.VISIBLE);
					register.setText("Register");
					ok_btn.setText("Cancel");
					register.setTag(dialog_id);
				} else if (dialog_id == CustomDialog.LOCATION_PROVIDER_UNABAILABLE_ERROR_DIALOG)  {
					register.setVisibility(View.VISIBLE);
					register.setText("Yes");
					ok_btn.setText("No");
					register.setTag(dialog_id);
				}

				break;

			default:
				break;
			}

		} catch (Exception e) {
		}

		return dialog;

	}


}
