/*
 * Holds one process-wide Context in a static field, which Apps reads to look up the package's
 * manifest meta-data.
 */
package com.bririvo;

import android.content.Context;

import com.bririvo.asserts.Asserts;

public class AppConfig {
	private static Context staticContext;

	public static Context getStaticContext() {
		return staticContext;
	}

	public static void setStaticContext(Context context) {
		Asserts.notNull(context, "中间静态值为空请继承BaseActivity或子类，或者直接设置AppConfig.setStaticContext(this);");
		staticContext = context;
	}
}
