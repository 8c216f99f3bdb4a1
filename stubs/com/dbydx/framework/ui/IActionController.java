// Stand-in for the dbydx framework library (not served by any registry): a screen that receives controllers' results.
package com.dbydx.framework.ui;

import android.app.Activity;

public interface IActionController {

	void setScreenData(Object screenData, int event, long time);

	Activity getMyActivityReference();
}
