package com.ixvito.mth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvito.mth.R;
import com.ixvito.mth.util.Config;

/**
 * Shows the web page a push names in "paramhdr".
 */
public class PushWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_webview);
		// The push has reached its page: later starts of the tabs must not open it again.
		Config.PUSHNUM = 0;
		WebView webView = (WebView) findViewById(R.id.puth_webview);
		// Without a client, tapped links would leave this view for another app; with one they load
		// here.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("paramhdr"));
	}
}
