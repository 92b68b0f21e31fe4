/*
 * Activity base that shows at most one FreeDialog as a progress indicator, keeping it in a single
 * field that every method checks and clears.
 */
package com.bririvo.activity;

import android.app.Activity;

import com.bririvo.activity.intf.ProcessBarIntf;
import com.bririvo.util.FreeDialog;

public class UtilsActivity extends Activity implements ProcessBarIntf {
	private FreeDialog freeDialog;

	@Override
	public void startLoading() {
		// An existing dialog is shown again rather than a second one being created.
		if (freeDialog == null) {
			freeDialog = FreeDialog.createDialog(this, "获取中");
		}
		freeDialog.show();
	}

	@Override
	public void stopLoadAndHide() {
		if (freeDialog != null) {
			freeDialog.dismiss();
			freeDialog = null;
		}
	}

	@Override
	public void startSubmit() {
		// A loading dialog already showing is closed first, so it is not left on screen.
		if (freeDialog != null) {
			freeDialog.dismiss();
		}
		freeDialog = FreeDialog.createDialog(this, "处理中");
		freeDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still open when the activity is destroyed.
		closeAll();
	}

	@Override
	public void closeAll() {
		if (freeDialog != null) {
			freeDialog.dismiss();
			freeDialog = null;
		}
	}
}
