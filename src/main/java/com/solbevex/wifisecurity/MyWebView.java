/*
 * Opens the camera's own page inside the app.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.utils.CamUtils;

/**
 * The camera's own web page (advanced settings), at its host and port.
 */
public class MyWebView extends Activity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// position defaults to 0, the first camera.
		Ipcamera cam = MainActivity.cameraList.get(getIntent().getIntExtra("position", 0));
		webView = (WebView) findViewById(R.id.webview);
		// With a WebViewClient set, links on the page open in this WebView instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(CgiNetUtils.HTTP_HEAD + cam.host + ":" + cam.port + "/");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}
}
