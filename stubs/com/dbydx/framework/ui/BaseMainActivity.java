// Stand-in for the dbydx framework library (not served by any registry): base screen with a main-thread handler
// that hands every message to updateUI, and the progress spinner helpers.
package com.dbydx.framework.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

public class BaseMainActivity extends Activity implements IActionController, View.OnClickListener,
		DialogInterface.OnKeyListener {

	protected ProgressDialog _progressDialog;
	protected String _progressDialogBodyText = "Fetching data...";

	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			updateUI(msg);
		}
	};

	public void updateUI(Message msg) {
	}

	@Override
	public void setScreenData(Object screenData, int event, long time) {
	}

	@Override
	public Activity getMyActivityReference() {
		return this;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	public void startSppiner(View view, String titleTxt, String bodyText, boolean isCancelable) {
		// One dialog is created and then reused until _progressDialog is set back to null.
		if (_progressDialog == null) {
			_progressDialog = ProgressDialog.show(this, titleTxt, bodyText, true);
			_progressDialog.setCancelable(isCancelable);
			_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			if (view != null) {
				_progressDialog.setView(view);
			}
		}
		if (!_progressDialog.isShowing()) {
			_progressDialog.show();
		}
	}

	public void startSppiner(String titleTxt, String bodyText, boolean isCancelable) {
		startSppiner(null, titleTxt, bodyText, isCancelable);
	}

	public void startSppiner(boolean isCancelable) {
		startSppiner("", _progressDialogBodyText, isCancelable);
	}

	public void startSppiner() {
		startSppiner(false);
	}

	public void stopSppiner() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	public void hideSppiner() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.hide();
		}
	}

	public void showSppiner() {
		if (_progressDialog != null) {
			_progressDialog.show();
		} else {
			startSppiner(true);
		}
	}

	public void setProgressDialogBodyText(String progressDialogBodyText) {
		_progressDialogBodyText = progressDialogBodyText;
	}
}
