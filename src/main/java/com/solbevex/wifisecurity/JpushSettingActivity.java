/*
 * Edits the two push message settings, where receiving in the background is only offered while
 * receiving is on. Each toggle updates a static flag on MainActivity, reapplies the visibility
 * rule, refreshes the push tags and saves the value in the set_info preferences.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.solbevex.utils.CamUtils;

public class JpushSettingActivity extends Activity {
	CheckBox cBRecMsg;
	CheckBox cBRecMsgBackground;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_setting);
		cBRecMsg = (CheckBox) findViewById(R.id.cb_jpush_set);
		cBRecMsgBackground = (CheckBox) findViewById(R.id.cb_jpush_background_set);
		
		cBRecMsg.setChecked(MainActivity.recPushMsg);
		// Called before the listeners are attached, so opening the screen writes no preferences
		// even if the background flag is cleared in memory.
		reinitRecMsgSetting();
		CheckBoxCheckListener checkListener = new CheckBoxCheckListener();
		cBRecMsg.setOnCheckedChangeListener(checkListener);
		cBRecMsgBackground.setOnCheckedChangeListener(checkListener);
	}
	
	/**
	 * Turning reception off also forces the background flag false. Once listeners are attached,
	 * the setChecked below fires the listener again for a background box that was checked, saving
	 * background_rec_msg as false before the outer change is saved.
	 */
	private void reinitRecMsgSetting() {
		if(MainActivity.recPushMsg == true) {
			cBRecMsgBackground.setVisibility(View.VISIBLE);
		} else {
			cBRecMsgBackground.setVisibility(View.GONE);
			MainActivity.backgroundRecPushMsg = false;
		}
		cBRecMsgBackground.setChecked(MainActivity.backgroundRecPushMsg);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}
	
	class CheckBoxCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			SharedPreferences sp = getSharedPreferences("set_info", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String key = "";
			switch(v.getId()) {
			case R.id.cb_jpush_set:
				key = "rec_msg";
				MainActivity.recPushMsg = isChecked;
				break;
			case R.id.cb_jpush_background_set:
				MainActivity.backgroundRecPushMsg = isChecked;
				key = "background_rec_msg";
				break;
			}
			reinitRecMsgSetting();
			MainActivity.getMainActivityCtx().initJPushTags();
			editor.putBoolean(key, isChecked);
			editor.commit();
		}
	}
	
}
