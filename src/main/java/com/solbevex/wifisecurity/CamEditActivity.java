/*
 * Edits fields of the shared Ipcamera object in place, then has MainActivity save and reconnect
 * it.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.utils.CamUtils;

/**
 * Alias, user and password of cameraList[position]; save keeps them and reconnects the camera.
 */
public class CamEditActivity extends Activity {
	EditText aliasEdit, userEdit, pwdEdit;
	Ipcamera cam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_edit);
		cam = MainActivity.cameraList.get(getIntent().getIntExtra("position", 0));
		aliasEdit = (EditText) findViewById(R.id.alias);
		userEdit = (EditText) findViewById(R.id.user);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		aliasEdit.setText(cam.alias);
		userEdit.setText(cam.user);
		// The fields start from the stored values, and nothing is written until save.
		pwdEdit.setText(cam.pwd);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.save_btn:
			String alias = aliasEdit.getText().toString();
			// Only an empty alias is refused; user and password may be empty.
			if (alias.equals("")) {
				CamUtils.showShortToast(this, getString(R.string.input_alias_tip));
				return;
			}
			// The fields are set directly on the object in cameraList, so every screen sees the
			// new values.
			cam.alias = alias;
			cam.user = userEdit.getText().toString();
			cam.pwd = pwdEdit.getText().toString();
			// updateCam writes the whole list and disconnects, reconnecting only when reconnecting
			// is allowed on this network.
			MainActivity.getMainActivityCtx().updateCam(cam);
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}
}
