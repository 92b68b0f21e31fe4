/*
 * Operations for showing and hiding a progress dialog, implemented by UtilsActivity.
 */
package com.bririvo.activity.intf;

public interface ProcessBarIntf {
	void startLoading();

	void stopLoadAndHide();

	void startSubmit();

	void closeAll();

}
