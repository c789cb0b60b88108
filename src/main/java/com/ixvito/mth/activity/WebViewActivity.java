/*
 * Loads the page named by the "url" extra into the screen's WebView; the back button only finishes
 * the activity, setting no result. Nothing else is configured on the WebView here.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.ixvito.mth.R;

public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		ImageButton backBtn = (ImageButton) findViewById(R.id.web_view_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view_view);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
