package com.bririvo.activity;

import android.os.Bundle;

import com.bririvo.AppConfig;

/**
 * Base of the app's screens: sets the static context that HttpKit and Apps read before any
 * request.
 */
public class BaseActivity extends UtilsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs on every screen's creation, so the static context always follows the newest
		// screen.
		AppConfig.setStaticContext(this);
	}
}
