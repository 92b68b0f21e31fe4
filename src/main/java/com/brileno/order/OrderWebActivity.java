package com.brileno.order;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;

/**
 * Shows the payment page the back-end returned, passed in the "msg" extra: a URL is loaded when it
 * starts with http, anything else is loaded as HTML.
 */
public class OrderWebActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_back;

	private TextView tv_title;

	private WebView webView;

	private String msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_web);
		findView();
	}

	private void findView() {
		// Callers must pass msg. A missing extra is null, and startsWith then throws.
		msg = getIntent().getStringExtra("msg");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("在线支付");

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		// Scripts run in both modes, for a loaded URL and for inline HTML.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links of the payment page open in this WebView, not in the browser.
		webView.setWebViewClient(new WebViewClient());
		// Any value starting with http matches, so https URLs are loaded as URLs too.
		if (msg.startsWith("http")) {
			webView.loadUrl(msg);
		} else {
			// With a null base URL, relative links in the HTML have nothing to resolve against.
			webView.loadDataWithBaseURL(null, msg, "text/html", "utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
