/*
 * Turns either a searched camera or a manually entered or scanned id into an Ipcamera and
 * registers it with the main activity. onCreate reads the intent extras into fields, choosing the
 * searched path or the scanned-text path by the munual_add flag. initWidget then copies those
 * fields into the form, locks the id field when an id is already known and sets internet_mode.
 * saveAction later reads the form back, validates it and passes the camera to MainActivity's
 * addCam. The fields are shared state between these steps, so onCreate must finish before
 * initWidget runs.
 */
package com.solbevex.wifisecurity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;

@TargetApi(Build.VERSION_CODES.ECLAIR)
@SuppressLint("NewApi")
public class CamManualAddActivity extends Activity{
	EditText userEdit,pwdEdit, idEdit,aliasEdit,ddnsNameEdit,ddnsPortEdit;
	String user, pwd,id,alias;
	boolean isManualAdd;
	CamSearchedInfo camInfo;
	String host;
	int port;
	String qrInfo;
	int ddnsPort;
	int same_subnet;
	String ddnsHost;
	Button saveBtn;
	RelativeLayout idLayout,conmodeLayout;
	LinearLayout ddnsLayout;
	TextView idText;
	int internet_mode = 0;
	int ssl = 0;
	int model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_add);
		// The launching intent must carry extras; munual_add false means a camera from search
		// results with its user and pwd, true means an optional scanned text under content.
		isManualAdd = getIntent().getExtras().getBoolean("munual_add");
		Log.e("camera_light", "------isManualAdd------"+isManualAdd);
		if(isManualAdd == false)
		{
			camInfo = (CamSearchedInfo) getIntent().getExtras().get("searched_info");
			user = getIntent().getExtras().getString("user");
			pwd = getIntent().getExtras().getString("pwd");
			MyLog.p(String.valueOf(user));
		}
		else
		{
			qrInfo = (String) getIntent().getExtras().get("content");
			if(qrInfo != null)
			{
				// The scanned text is tab separated with the id first. With exactly three fields
				// the third is parsed as the model, e.g. "A1\tx\t5" gives id A1 and model 5. Any
				// other field count keeps the id and uses model 3. A non-numeric third field makes
				// Integer.valueOf throw NumberFormatException.
				String[] content = qrInfo.split("\t");
				if(content.length==3)
				{
					id = content[0];
					internet_mode = 2;
					model=Integer.valueOf(content[2]);
					System.out.println(content.length);
				}
				else
				{
					id = content[0];
					internet_mode = 2;
					model=3;
					System.out.println(content.length);
				}
			}
		}
		System.out.println("----------------"+isManualAdd);
		System.out.println("----------------"+camInfo);
		System.out.println("----------------"+qrInfo);
		
		initWidget();//初始化组件
	}

	private void initWidget() 
	{
		aliasEdit = (EditText) findViewById(R.id.alias);
		userEdit = (EditText) findViewById(R.id.user);
		pwdEdit = (EditText) findViewById(R.id.pwd);

		if(user != null && user.length() > 0)
			userEdit.setText(user);
		if(pwd != null && pwd.length() > 0)
			pwdEdit.setText(pwd);

		idEdit = (EditText) findViewById(R.id.id);
		idText = (TextView) findViewById(R.id.idText);
		if(id != null)
		{
			idEdit.setText(id);
			// Clearing the key listener keeps a scanned id from being edited while still showing
			// it.
			idEdit.setKeyListener(null);
		}
		
		idLayout = (RelativeLayout) findViewById(R.id.id_layout);
		ddnsLayout = (LinearLayout) findViewById(R.id.ddns_layout);
		
		conmodeLayout = (RelativeLayout) findViewById(R.id.conmode_layout);
		saveBtn = (Button) findViewById(R.id.save_btn);
		// Manual entries always use internet_mode 2 and leave host null and port 0, since only the
		// searched path sets them.
		if(isManualAdd == true)
		{
			idText.setText(getString(R.string.id_text));
			internet_mode = 2;
		}
		else
		{
			// Searched cameras skip the connection mode choice and keep the address they were
			// found at. internet_mode becomes 2 only when id_type is 2 or more, otherwise it stays 0.
			conmodeLayout.setVisibility(View.GONE);
			if(camInfo != null)
			{
				host = camInfo.currect_ip;
				port = camInfo.port;
				aliasEdit.setText(camInfo.name);
				idText.setText(getString(R.string.id_text_optional));
				idEdit.setText(camInfo.id);
				idEdit.setKeyListener(null);

				if(camInfo.id_type>=2)
				{
					internet_mode = 2;
				}
			}
		}
		RadioGroup conMode = (RadioGroup) findViewById(R.id.conGroup);
		// Only the p2pCon choice is handled; any other checked id leaves internet_mode and the
		// layouts as they are.
		conMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId)
				{
				case R.id.p2pCon:
					internet_mode = 2;
					ddnsLayout.setVisibility(View.GONE);
					idLayout.setVisibility(View.VISIBLE);
					idText.setText(getString(R.string.id_text));
					break;
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		case R.id.save_btn:
			saveAction();
			break;
		}
	}

	/**
	 * Checks alias, user and id in that order and stops at the first empty one with its toast; the
	 * password may be empty. On the searched path model is never assigned, so it stays 0.
	 */
	private void saveAction() 
	{
		alias = aliasEdit.getText().toString();
		if(alias.equals(""))
		{
			CamUtils.showShortToast(this, getString(R.string.input_alias_tip));
			return;
		}
		
		user = userEdit.getText().toString();
		if(user.equals(""))
		{
			CamUtils.showShortToast(this, getString(R.string.input_user_tip_text));
			return;
		}

		id = idEdit.getText().toString();
		if(id.equals(""))
		{
			CamUtils.showShortToast(this, getString(R.string.input_id_tip));
			return;
		}
		pwd = pwdEdit.getText().toString();
		Ipcamera cam = new Ipcamera(model,internet_mode, id, alias, 
				host, port, ssl, user, pwd, null);
		cam.internet_mode = internet_mode;
		// addCam decides acceptance. On true the main screen is reopened and this one closes; on
		// false the input_same_id_tip toast is shown and the form stays open for another try.
		boolean result = MainActivity.getMainActivityCtx().addCam(cam);
		if(result == true)
		{
			CamUtils.startActivity(this, MainActivity.class, null);
			finish();
		}
		else
		{
			CamUtils.showShortToast(this, getString(R.string.input_same_id_tip));
			return;
		}
	}
}
