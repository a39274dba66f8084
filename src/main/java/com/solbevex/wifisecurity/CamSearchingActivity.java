/*
 * Runs a camera search and, after a fixed wait, either opens the list of found cameras or shows an
 * empty-state tip with a refresh button. CamLib's search is restarted in onCreate and on refresh,
 * and each wait is a delayed REFRESH_OVER message on the handler. When that message fires, the
 * handler reads MainActivity.camSearchList to pick the outcome. Messages arriving while the screen
 * is not in the foreground are ignored.
 */
package com.solbevex.wifisecurity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamLib;
import com.solbevex.utils.CamUtils;

public class CamSearchingActivity extends Activity {
	Button refresh;
	RelativeLayout dialogLayout;
	TextView tipTx;
	private final int REFRESH = 0;
	private final int REFRESH_OVER = 1;
	private final int SEARCH_TIME = 2000;
	private boolean isForeground = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searching);	
		
		refresh = (Button) findViewById(R.id.btn_refresh);
		tipTx = (TextView) findViewById(R.id.no_searched_content_tip);
		tipTx.setVisibility(View.GONE);
		refresh.setVisibility(View.GONE);

		CamLib.stopSearchCam();
		CamLib.startSearchCam();
		

		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Each resume posts a fresh 2000 ms timer, so a result check dropped while paused is
		// retried after the next resume.
		handler.sendEmptyMessageDelayed(REFRESH_OVER, SEARCH_TIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(isForeground == true)
			{
				switch(msg.what)
				{
				case REFRESH:
					dialogLayout.setVisibility(View.VISIBLE);
					tipTx.setVisibility(View.GONE);
					refresh.setVisibility(View.GONE);
					break;
				case REFRESH_OVER:
					if(MainActivity.camSearchList.size() == 0)
					{
						dialogLayout.setVisibility(View.GONE);
						tipTx.setVisibility(View.VISIBLE);
						refresh.setVisibility(View.VISIBLE);
					}
					else
					{
						CamUtils.startActivity(CamSearchingActivity.this, 
								CamAddSearchedActivity.class, null);
						finish();
					}
					break;
				}
			}
		}
	};

	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.search_title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.btn_refresh:
			// Clearing the list and removing the pending REFRESH_OVER keeps an earlier timer or
			// stale results from ending the new 2000 ms wait early.
			MainActivity.camSearchList.clear();
			CamLib.stopSearchCam();
			CamLib.startSearchCam();
			handler.removeMessages(REFRESH_OVER);
			handler.sendEmptyMessage(REFRESH);
			handler.sendEmptyMessageDelayed(REFRESH_OVER, SEARCH_TIME);
			break;
		}
	}
}
