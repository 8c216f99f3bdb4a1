/*
 * Asks the server to reset the password for an email address. The address is checked locally and
 * the request goes through ResetPasswordController, stamped with _hitTime so setScreenData can
 * drop stale replies. updateUI turns a MyError into an error dialog, and it reads a String reply
 * as JSON and shows its "message" as a success dialog. Every dialog is shown under
 * COMMON_ERROR_DIALOG. The bundle's "id" entry tells onCreateDialog whether it is the success
 * case, in which case OK closes the screen.
 */
package com.cydarex.ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dbydx.framework.model.MyError;
import com.dbydx.framework.ui.BaseMainActivity;
import com.cydarex.R;
import com.cydarex.constants.EventType;
import com.cydarex.controllers.ResetPasswordController;
import com.cydarex.utils.NativeHelper;
import com.cydarex.widget.CustomDialog;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseMainActivity {

	private EditText edtUserName;
	private Button btnReset;
	private long _hitTime;
	/**
	 * This value marks the success case inside the dialog bundle. It is not itself passed to
	 * showDialog as a dialog id.
	 */
	private int successfulID=50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		edtUserName = (EditText)findViewById(R.id.edtUserName);
		btnReset = (Button)findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw text is passed on without trimming.
				resetButtonHit(edtUserName.getText().toString());
			}
		});

		// An email handed over by the launching screen is filled in.
		if(getIntent().hasExtra("userName")){
			edtUserName.setText(getIntent().getStringExtra("userName"));
		}
	}

	@Override
	public void setScreenData(Object screenData, int event, long time) {

		Message msg = new Message();
		msg.obj = screenData;
		msg.arg1 = event;
		// Only a reply stamped with the current _hitTime reaches updateUI.
		if (_hitTime == time)
			handler.sendMessage(msg);
	}

	@Override
	public void updateUI(Message msg) {

		try {
			// The spinner is stopped for every reply before its type is examined.
			stopSppiner();
			_progressDialog = null;
			if (msg.obj instanceof MyError) {
				stopSppiner();
				_progressDialog = null;
				// Codes -1 and 1 show a server-response error and code 0 shows a network message.
				// Other codes show nothing.
				switch (((MyError) msg.obj).getErrorcode()) {
				case -1:
				case 1:
				{ Bundle data = new Bundle();
				data.putString("text", getText(R.string.server_response_error_msg).toString());
				data.putString("header_text", getText(R.string.error_msg).toString());
				data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				break;
				}
				case 0:{
					Bundle data = new Bundle();
					data.putString("text", getText(R.string.network_not_available_msg).toString());
					data.putString("header_text", getText(R.string.error_msg).toString());
					data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
					break;

				}
				}

			}else if (msg.obj instanceof String) {
				String jsonString  =(String)msg.obj;
				JSONObject json = new JSONObject(jsonString);

				try {
					String message =json.getString("message");
					Bundle data = new Bundle();
					data.putString("text",message);
					data.putString("header_text", "SUCCESSFUL");
					data.putInt("id", successfulID);
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);

				}catch (Exception e) {
					Bundle data = new Bundle();
					data.putString("text", "Please check the UserName(EMail ID).");
					data.putString("header_text", getText(R.string.error_msg).toString());
					data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
					showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
				}
			}
		}
		catch (Exception e){
			Bundle data = new Bundle();
			data.putString("text", getText(R.string.server_response_error_msg).toString());
			data.putString("header_text", getText(R.string.error_msg).toString());
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);

		}

	}

	void resetButtonHit(String userName){
		if (isValidCredential(userName)) {
			if(NativeHelper.isDataConnectionAvailable(getApplicationContext())){
				// The progress dialog is cleared and its body text set before the spinner starts.
				_progressDialog = null;
				_progressDialogBodyText = getString(R.string.progress_dialog_processing_msg);
				startSppiner();
				// This stamp is given to the controller and compared with the time passed to
				// setScreenData.
				_hitTime = System.currentTimeMillis();

				ResetPasswordController resetPasswordController = new ResetPasswordController(this, EventType.APP_REST_PASSWORD);
				resetPasswordController.setHitTime(_hitTime);
				resetPasswordController.requestService(userName);

			}
			else{
				Bundle data = new Bundle();
				data.putString("text", getText(R.string.network_error_msg).toString());
				data.putString("header_text", getText(R.string.error_msg).toString());
				data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
				showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);



			}
		}
	}

	/**
	 * An empty name shows its dialog but does not itself set flag to false. The result depends
	 * only on NativeHelper.isValidEmail, so an empty name can show two dialogs.
	 */
	private boolean isValidCredential(String username){
		boolean flag = true;
		if (username.length() == 0) {
			Bundle data = new Bundle();
			data.putString("text", "Please enter email-Id.");
			data.putString("header_text", getString(R.string.error_msg));
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
		}

		if(!NativeHelper.isValidEmail(username)){
			Bundle data = new Bundle();
			data.putString("text", "Please enter valid email-id. ");
			data.putString("header_text", getString(R.string.error_msg));
			data.putInt("id", CustomDialog.COMMON_ERROR_DIALOG);
			showDialog(CustomDialog.COMMON_ERROR_DIALOG, data);
			flag = false;
		}
		return flag;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		try {
			CustomDialog _dialogCreator = new CustomDialog( id, this);
			dialog = _dialogCreator.createCustomDialog();
			switch (id) {
			case CustomDialog.COMMON_ERROR_DIALOG:

				// This tells a success dialog, marked with successfulID, apart from an error
				// dialog.
				int dialog_id = bundle.getInt("id");

				TextView _message = (TextView) dialog
						.findViewById(R.id.dialog_error_msg);
				_message.setText(bundle.getString("text"));
				TextView _headerMessage = (TextView) dialog
						.findViewById(R.id.dialog_error_header_msg);
				_headerMessage.setText(bundle.getString("header_text"));

				final Button  ok_btn = (Button) dialog
						.findViewById(R.id.login_error_ok_btn);

				final Button register =(Button)dialog.findViewById(R.id.login_error_register_btn);
				// Clicks on the register button go to the activity's own click handler.
				register.setOnClickListener(this);

				// After a successful reset, OK closes the screen
				if(dialog_id == successfulID){
					ok_btn.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}

				break;

			}

		} catch (Exception e) {

		}
		return dialog;
	}

}
