/*
 * Builds the dialog a BaseMainActivity shows for an integer id. Only COMMON_ERROR_DIALOG is built
 * here; any other id makes createCustomDialog return null. Every way of closing this dialog calls
 * removeDialog with the stored id, so the activity drops its cached instance instead of only
 * hiding it.
 */
package com.cydarex.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dbydx.framework.ui.BaseMainActivity;
import com.cydarex.R;

public class CustomDialog implements DialogInterface.OnKeyListener {
	public static final int COMMON_ERROR_DIALOG = 1;
	public static final int NETWORK_ERROR_DIALOG = 2;
	public static final int REGISTRATION_ERROR_DIALOG = 3;
	public static final int LOCATION_PROVIDER_UNABAILABLE_ERROR_DIALOG = 4;
	public static final int APP_DIABLED_ERROR_DIALOG = 5;
	public static final int GET_PORTAL_BENIFITS_DIALOG = 6;
	public static final int REGISTRATION_ERROR_DIALOG_BACKGROUND = 7;
	public static final int PASSWORDREST_ERROR_DIALOG = 8;

	private BaseMainActivity mActivity;
	private int mId;
	private Object mData;

	public CustomDialog(int id, BaseMainActivity pActivity) {
		mId = id;
		mActivity = pActivity;
	}

	public void setData(Object data) {
		mData = data;
	}

	public Dialog createCustomDialog() {
		Dialog dialog = null;
		Button ok_btn = null;

		switch (mId) {
		case COMMON_ERROR_DIALOG:
			dialog = new Dialog(mActivity, R.style.Theme_Dialog2);
			dialog.setContentView(R.layout.common_error_dialog);
			// Giving the inner panel its own click listener makes it consume taps. As a result,
			// only taps on the surrounding root area reach the OK listener and close the dialog.
			dialog.findViewById(R.id.login_error_dialog_inner_layout)
					.setOnClickListener(doNothingClickListener);
			dialog.findViewById(R.id.login_error_dialog_root_layout)
					.setOnClickListener(okOnClickListener);

			ok_btn = (Button) dialog.findViewById(R.id.login_error_ok_btn);
			ok_btn.setOnClickListener(okOnClickListener);
			dialog.setCancelable(true);
			// Back removes it as OK does, so the next showDialog builds it with the new text.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					mActivity.removeDialog(mId);
				}
			});
			break;

		}

		return dialog;
	}

	View.OnClickListener okOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// removeDialog discards the activity's stored dialog for this id rather than just
			// dismissing it.
			mActivity.removeDialog(mId);

		}

	};
	View.OnClickListener doNothingClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}

	};

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to the dialog's default handling.
		return false;
	}

}
