/*
 * Shows the shared camera list from MainActivity.cameraList in a ListView, with a header row that
 * opens the add-camera flow. Tapping a row, or a settings or TF-card action from the row's pop-up
 * menu, goes through connectAction. That method opens the target screen at once for an online
 * camera, shows why the camera is not online, or first sends the user to a connecting screen.
 * While the activity is resumed it registers itself as listener on every camera and redraws the
 * list when a camera reports message 0 or 100. A broadcast receiver registered in onCreate logs
 * pushed messages.
 */
package com.solbevex.wifisecurity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.TagAliasCallback;

import com.solbevex.camera.CameraBean;
import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.internet.NetUtils;
import com.solbevex.log.MyLog;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.ActionItem;
import com.solbevex.view.QuickAction;

import java.util.List;
import java.util.Set;

@SuppressLint("NewApi")
@TargetApi(5)
public class CamListActivity extends InstrumentedActivity implements TagAliasCallback,CamMsgListener{
	
	/**
	 * True only between onResume and onPause; static so code outside this activity can check
	 * whether the list is on screen.
	 */
	public static boolean isForeground = false;
	
	/**
	 * Extra keys read from MESSAGE_RECEIVED_ACTION broadcasts by receivedBroadcast.
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.solbevex.uccam.MESSAGE_RECEIVED_ACTION";
	/**
	 * Action ids shared by the pop-up menu items and the intent argument of connectAction, which
	 * forwards them to the next screen as the "intent" extra.
	 */
	public static final int CAM_EDIT_ID = 20;
	public static final int CAM_DELETE_ID = 21;
	public static final int CAM_OPEN_ID = 22;
	public static final int CAM_SET_ID = 23;
	public static final int CAM_GUARD_ID = 24;
	public static final int WIFI_SET = 25;
	public static final int CAM_TF_VIDEO_ID = 26;
	public static final int CAM_TF_IMAGE_ID = 27;
	
	ListView camListView;
	CamListAdapter camListAdapter;
	private View addCamView;
	
	/**
	 * Rebuilt by initQuickAction each time a row's more button is pressed, so its items match that
	 * row's camera.
	 */
	QuickAction window;
	/**
	 * Camera whose pop-up menu was opened last; every menu callback acts on this camera, not on
	 * the row that built the menu.
	 */
	Ipcamera curCam;
	/**
	 * Static handle to the latest created instance, returned by getCameraListActivityCtx; set in
	 * onCreate.
	 */
	public static CamListActivity ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.activity_camlist);
		initWidget();
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// activity lifetime, not just while resumed.
		registerReceiver();
	}

	private BroadcastReceiver mMessageReceiver = new MessageReceiver();
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// High priority places this receiver early among receivers of ordered broadcasts for this
		// action.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public void unRegisterReceiver() {
		unregisterReceiver(mMessageReceiver);
	}
	
	//receives broadcasts sent with MESSAGE_RECEIVED_ACTION
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			receivedBroadcast(intent);
		}
	}
	
	/**
	 * Only logs the payload; extras are appended only when non-null and non-empty, e.g. message
	 * "hi" with empty extras logs just "message : hi".
	 */
	private void receivedBroadcast(Intent i){
		if (MESSAGE_RECEIVED_ACTION.equals(i.getAction())) {
			String message = i.getStringExtra(KEY_MESSAGE);
			String extras = i.getStringExtra(KEY_EXTRAS);
			StringBuilder showMsg = new StringBuilder();
			showMsg.append("message : " + message + "\n");
			if (extras != null && extras.length() != 0) {
				showMsg.append("extras : " + extras + "\n");
			}
			MyLog.p("MessageReceive ----------->"+showMsg.toString());
		}
	}

	public static CamListActivity getCameraListActivityCtx() {
		return ctx;
	}
	
	ProgressDialog progressView;
	
	private void initWidget() {
		progressView = new ProgressDialog(this);
		progressView.setMessage("searching ... ");
		addCamView = getLayoutInflater().inflate(R.layout.add_cam_item,null);
		
		camListView = (ListView) findViewById(R.id.camlist);
		// The header becomes list position 0, so every camera row sits one position after its
		// index in cameraList.
		camListView.addHeaderView(addCamView);
		
		camListAdapter = new CamListAdapter(this);
		camListView.setAdapter(camListAdapter);
		// The adapter keeps the same list object, so changes made through MainActivity show up
		// after notifyDataSetChanged.
		camListAdapter.setList(MainActivity.cameraList);
				
		camListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					CamUtils.startActivity(CamListActivity.this,
							CamAddWaysActivity.class, null);
				} 
				else {
					// Subtracts one for the header row, so position 3 opens cameraList index 2.
					if(MainActivity.cameraList.size()>0)
					connectAction(position-1, CAM_OPEN_ID);
				}
			}
		});
		
	}

	private void editCam(Ipcamera cam) {
		// The edit screen gets the list index, not the camera object; a camera missing from the
		// list gives -1.
		int pos = MainActivity.cameraList.indexOf(cam);
		Intent i = new Intent(this,
				CamEditActivity.class);
		i.putExtra("position", pos);
		startActivity(i);
	}
	
	/**
	 * Builds the text from camera_status and error, where error is a negative code turned into an
	 * array index by negation, e.g. status 0 with error -3 shows errors[3].
	 */
	private void connectFailDialog(final Ipcamera cam) {
		int status = cam.camera_status;
		int error = cam.error;
		String sStatus = "";
		switch(status){
		case 1:
			sStatus = getString(R.string.connecting_status);
			break;
		case 2:
			sStatus = getString(R.string.verifying_status);
			break;
		case 0:
			// Error 0 means no specific failure, so when MainActivity reports no network (-1) that
			// reason is shown instead of an array entry.
			if((error == 0)&&(MainActivity.getMainActivityCtx().netStatus == -1)){
				sStatus = getString(R.string.connecting_fail_tip)+getString(R.string.no_network);
			}
			else{
				sStatus = getString(R.string.connecting_fail_tip) + getResources().getStringArray(R.array.errors)[-error];
			}
			break;
		// Status 3 is online and leaves the text empty; connectAction calls this method only for
		// other states.
		case 3:
			break;
		case 5:
			sStatus = getString(R.string.p2pconnecting_status);
			break;
		case 7:
			Log.e("uccam","----------------errors--------------"+error);
			// P2P codes down to -14 index p2perrors directly; any lower code shows entry 5.
			if(-error <= 14)
			sStatus = getString(R.string.p2p_connecting_fail_tip) + getResources().getStringArray(R.array.p2perrors)[-error];
			else{
				sStatus = getString(R.string.p2p_connecting_fail_tip) + getResources().getStringArray(R.array.p2perrors)[5];
			}
			break;
		case 4:
			// Codes below -24 fall back to errors[12]; e.g. error -30 shows entry 12, error -7
			// shows entry 7.
			if(-error > 24)
				sStatus = getString(R.string.connecting_fail_tip)+getResources().getStringArray(R.array.errors)[12];
			else
				sStatus = getString(R.string.connecting_fail_tip)+ getResources().getStringArray(R.array.errors)[-error];
			break;
		}
		
		// Error -14 gets a dialog whose confirm button opens the edit screen for this camera;
		// every other case is only a long toast.
		if(status == 0 && error == -14)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.connecting_status_title));
			sStatus += "\n"+getString(R.string.modify_user_pwd_text);
			builder.setMessage(sStatus);
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							editCam(cam);
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			builder.show();
		}else
		{
			CamUtils.showLongToast(this, sStatus);
		}
	}
	
	public void connectAction(int pos, int intent) {
		Ipcamera cam = MainActivity.cameraList.get(pos);
		// When MainActivity allows reconnect handling, the camera's current state decides: only
		// status 3 goes straight to the target screen.
		if (MainActivity.getMainActivityCtx().recontable) {
			if (cam.camera_status != 3) {
				connectFailDialog(cam);
			} else {
				Intent i = null;
				// Settings and guard open the web view with the action id; open, TF video and TF
				// image each map to their own screen.
				if (intent == CAM_SET_ID
						|| intent == CAM_GUARD_ID) {
					i = new Intent(this, MyWebView.class);
					i.putExtra("intent", intent);
				} 
				else if(intent == CAM_OPEN_ID){
					i = new Intent(this, VideoActivity1.class);
				}
				else if(intent == CAM_TF_VIDEO_ID){
					i = new Intent(this, TFCardActivity.class);
				}
				else if(intent == CAM_TF_IMAGE_ID){
					i = new Intent(this, TFCardImage.class);
				}
				
				i.putExtra("position", pos);
				startActivity(i);
				// The slide animation is applied through the parent activity that hosts this list.
				getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		} else {
			// Network type -1 means no network, so nothing is started and only a toast is shown.
			if (NetUtils.getNetworkType(this)== -1) {
				CamUtils.showShortToast(this, getString(R.string.no_network));
			} else {
				// Otherwise the connecting screen takes over, and the action id and position tell
				// it where to go next; settings and guard skip it and go to the web view.
				Class<?> cls = CamConnectingActivity.class;
				if (intent == CAM_SET_ID
						|| intent == CAM_GUARD_ID) {
					cls = MyWebView.class;
				}
				Intent i = new Intent(this, cls);
				i.putExtra("intent", intent);
				i.putExtra("position", pos);
				startActivity(i);
				getParent().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		}
	}

	/**
	 * Called from onResume, from the delete action and on camera messages 0 and 100. The progress
	 * dialog is shown only when a session id exists. The list is fetched off the UI thread, and
	 * the dialog is dismissed and rows redrawn back on the UI thread.
	 */
	protected void refreshState() {
		if(MainActivity.mSid != null){
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressView.show();
				}
			});
		}
		new Thread() {
			@SuppressWarnings("unchecked")
			List<CameraBean> camTemList = null;
			@Override
			public void run() {
				if(MainActivity.mSid != null){
					camTemList = CgiNetUtils.getCamList(MainActivity.mSid);
				}
				CamListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressView.dismiss();
						camListAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * Items appear in the order they are added. The TF-card item comes first and only when
	 * disk_status is positive or exactly -2.
	 */
	private void initQuickAction(Ipcamera cam) {
		window = new QuickAction(this);

		ActionItem delete = new ActionItem(this, getResources().getString(R.string.item_delete), CAM_DELETE_ID ,R.drawable.setting_delete);
		ActionItem manage = new ActionItem(this, getResources().getString(R.string.item_edit), CAM_EDIT_ID,R.drawable.setting_pencil);
		ActionItem set = new ActionItem(this, getResources().getString(R.string.item_advance_set), CAM_SET_ID,R.drawable.setting_manage);
		ActionItem guard = new ActionItem(this, getResources().getString(R.string.item_wifi), WIFI_SET,R.drawable.wifi_iset);
		if(cam.disk_status > 0 || cam.disk_status == -2)		
		{
			ActionItem image = new ActionItem(this, getResources().getString(R.string.tf_files), CAM_TF_VIDEO_ID,R.drawable.setting_tf);
			window.addQuickActionItem(image);
		}
		
		window.addQuickActionItem(set);
		window.addQuickActionItem(guard);
		window.addQuickActionItem(manage);
		window.addQuickActionItem(delete);

		window.setOnClickQuickActionListener(new QuickAction.OnClickQuickActionListener() {
			@Override
			public void OnClickQuickAction(int actionId) {
				switch (actionId) {
				case CAM_DELETE_ID:
					AlertDialog dialog = new AlertDialog.Builder(CamListActivity.this)
							.setMessage(R.string.del_cam)
							.setPositiveButton(R.string.sure,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											// Deletes curCam, the camera of the most recently
											// opened menu, only when the user confirms.
											MainActivity.getMainActivityCtx().delCam(curCam);
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create();
					dialog.show();
					refreshState();
					break;
				case CAM_EDIT_ID:
					editCam(curCam);
					break;
				case CAM_SET_ID:
					// The settings action resolves curCam back to its list index, because
					// connectAction works on positions.
					int pos = MainActivity.cameraList.indexOf(curCam);
					connectAction(pos, CAM_SET_ID);
					break;
				case WIFI_SET:
					camera_wifi_set(curCam);
					break;
				case CAM_TF_VIDEO_ID:
					int n = MainActivity.cameraList.indexOf(curCam);
					// Saved for recordDialog, whose buttons run later and read this field.
					m_pos = n;
					System.out.println("---------------pos: "+n);
					recordDialog();
					break;
				}
			}
		});
	}
	
	protected void getText(String string) {
	}
	
	/**
	 * List index of the camera chosen for the TF-card dialog; written by the menu callback and
	 * read by recordDialog's buttons.
	 */
	private int m_pos;
	
	private class CamListAdapter extends BaseAdapter {

		private List<Ipcamera> list;

		/**
		 * Stores the list by reference and redraws at once; a null list yields zero rows.
		 */
		public void setList(List<Ipcamera> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		private LayoutInflater mInflater;

		public CamListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (list != null) {
				count = list.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (list != null) {
				o = list.get(position);
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, so an id does not follow a camera if the list order
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView passes positions without the header here, so position matches the
			// cameraList index.
			final Ipcamera cam = list.get(position);
			int statusSrcId;
			ViewHolder holder;
			// A fresh row is inflated only when there is no recycled view; its child views are
			// looked up once and cached in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_list_item1, null);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.camlist_item_img);
				holder.title = (TextView) convertView.findViewById(R.id.camlist_item_name);
				holder.info = (TextView) convertView.findViewById(R.id.camlist_item_info);
				holder.camStatus = (ImageView) convertView.findViewById(R.id.camlist_camera_status);
				holder.alarmStatus = (ImageView) convertView.findViewById(R.id.camlist_alarm_status);
				holder.diskStatus = (ImageView) convertView.findViewById(R.id.camlist_disk_status);
				holder.wifiStatus = (ImageView) convertView.findViewById(R.id.camlist_wifi_status);
				holder.diskInfo = (TextView) convertView.findViewById(R.id.camlist_disk_info);
				holder.eventLayout = (FrameLayout) convertView.findViewById(R.id.camlist_item_more);
				holder.temperatureStatus = (TextView) convertView.findViewById(R.id.camlist_temperature_status);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (holder != null) {
				holder.title.setText(cam.alias);
				holder.info.setText(cam.id);
				// Status 1, 2 and 5 show the connecting icon and 3 the online icon. Status 0 with
				// error 0 counts as offline and hides the icon. Any other combination shows the
				// failed icon.
				if(cam.camera_status == 1
						||cam.camera_status == 2
						||cam.camera_status == 5){
					statusSrcId = R.drawable.camera_connecting;
				}
				else{
					if (cam.camera_status == 3) {
						statusSrcId = R.drawable.camera_online;
					} else if (cam.camera_status == 0 && cam.error == 0) {
						statusSrcId = R.drawable.camera_offline;
					} else {
						statusSrcId = R.drawable.camera_failed;
					}
				}
				if(statusSrcId == R.drawable.camera_offline)
					holder.camStatus.setVisibility(View.GONE);
				else
				{
					// Recycled rows may have had the icon hidden by an earlier offline camera, so
					// visibility is restored before the image is set.
					if(holder.camStatus.getVisibility() != View.VISIBLE)
						holder.camStatus.setVisibility(View.VISIBLE);
					holder.camStatus.setImageResource(statusSrcId);
				}
			
				if (cam.alarm_status == 0) {
					holder.alarmStatus.setVisibility(View.GONE);
				} else {
					holder.alarmStatus.setVisibility(View.VISIBLE);
				}
				
				// Non-negative disk status hides the disk icon and shows the usage text only when
				// status and capability are both positive; a negative status shows the icon and
				// hides the text.
				if (cam.disk_status >= 0) {
					holder.diskStatus.setVisibility(View.GONE);
					if(cam.disk_status > 0 && cam.disk_capability > 0){
						holder.diskInfo.setVisibility(View.VISIBLE);
						holder.diskInfo.setText(getDiskInfo(cam.disk_status, cam.disk_capability));
					}else{
						holder.diskInfo.setVisibility(View.GONE);
					}
				} else {
					holder.diskStatus.setVisibility(View.VISIBLE);
					holder.diskInfo.setVisibility(View.GONE);
				}
				
				// Signal 0 hides the icon. Below 30 shows wifi_30, 30–49 wifi_50, 50–79 wifi_80,
				// and 80 or more wifi_100; negative values also get wifi_30.
				if(cam.wifi_signal_level == 0){
					holder.wifiStatus.setVisibility(View.GONE);
				}else if(cam.wifi_signal_level < 30){
					holder.wifiStatus.setImageResource(R.drawable.wifi_30);
					holder.wifiStatus.setVisibility(View.VISIBLE);
				}else if(cam.wifi_signal_level < 50){
					holder.wifiStatus.setImageResource(R.drawable.wifi_50);
					holder.wifiStatus.setVisibility(View.VISIBLE);
				}else if(cam.wifi_signal_level < 80){
					holder.wifiStatus.setImageResource(R.drawable.wifi_80);
					holder.wifiStatus.setVisibility(View.VISIBLE);
				}else{
					holder.wifiStatus.setImageResource(R.drawable.wifi_100);
					holder.wifiStatus.setVisibility(View.VISIBLE);
				}
				
				if (cam.temperature_status != 0) {
					// Temperature is held in hundredths of a degree and integer division
					// truncates, so 2375 is shown as "23℃"; 0 hides the field.
					holder.temperatureStatus.setText(Integer.toString(cam.temperature_status/100)+"\u2103");
					holder.temperatureStatus.setVisibility(View.VISIBLE);
				} else {
					holder.temperatureStatus.setVisibility(View.GONE);
				}
				// A per-camera icon bitmap is used when one exists for this id; otherwise the
				// default image.
				Bitmap b = CamUtils.geticonPicture(cam.id);
				if (b != null) {
					holder.img.setImageBitmap(b);
				} else {
					holder.img.setImageResource(R.drawable.camera_default);
				}
				// The listener is reassigned on every bind so a recycled row always targets the
				// camera it now shows.
				holder.eventLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initQuickAction(cam);
						window.show(v);
						// curCam is set after the menu is shown, which is still before any menu
						// item can be tapped.
						curCam = cam;
					}
				});
			}
			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public TextView title;
			public TextView info;
			public ImageView camStatus;
			public ImageView alarmStatus;
			public ImageView diskStatus;
			public ImageView wifiStatus;
			public TextView diskInfo;
			public FrameLayout eventLayout;
			public TextView temperatureStatus;
		}
	}
	
	/**
	 * The user and password are taken from the camera passed in. The id, host and port come from
	 * the list entry with the same id, or from the passed camera when none matches. The wifi setup
	 * step opens with guide 0 and wifi_set true.
	 */
	public void camera_wifi_set(Ipcamera curCam){
		Bundle bundle = new Bundle();
		bundle.putString("user", curCam.user);
		bundle.putString("pwd", curCam.pwd);
		CamSearchedInfo camera = new CamSearchedInfo();
		for (Ipcamera c : MainActivity.cameraList) {
			if (c.id.equals(curCam.id)) {
				curCam = c;
				break;
			}
		}
		camera.id = curCam.id;
		camera.currect_ip = curCam.host;
		camera.port = curCam.port;
		bundle.putInt("guide", 0);
		bundle.putBoolean("wifi_set", true);
		bundle.putSerializable("searched_info", camera);
		CamUtils.startActivity(CamListActivity.this,CamAddGuideStep6.class, bundle);
		
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		
		// Each resume redraws the rows and attaches this activity to the cameras in the list at
		// that moment; cameras added while paused are attached on the next resume.
		refreshState();
		attachListeners();
		
	}
	
	@Override
	protected void onPause() {
		isForeground = false;
		// Detaching on pause stops camera messages from calling refreshState while the list is off
		// screen.
		detachListeners();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * Capability is divided by 1024 to give gigabytes, and status is taken as the free percentage.
	 * E.g. capability 8192 and status 25 give total 8.0 and used 0.75 × 8.0 = 6.0, so "6.0G/8.0G".
	 * Formatting follows the default locale's decimal separator.
	 */
	private String getDiskInfo(int status, int capability){
		double total = capability/1024.0;
		double used = (100-status) * 0.01 * total;
		String sUsed = String.format("%.1f",used);
		sUsed += "G";
		String sTotal = "/"+String.format("%.1f",total)+"G";
		return sUsed+sTotal;
	}

	/**
	 * Callback from the push library after setting tag and alias; code 0 is logged as success,
	 * anything else as an error with the code.
	 */
	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		String logs ;
		switch (code) {
		case 0:
			logs = "Set tag and alias success, alias = " + alias + "; tags = "
					+ tags;
			Log.i("gotresult", logs);
			break;

		default:
			logs = "Failed with errorCode = " + code + " " + alias
					+ "; tags = " + tags;
			Log.e("gotresult", logs);
		}
	}
	
	/**
	 * Returning false leaves every key press unhandled here, so it passes on to the hosting
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	private void attachListeners(){
		// Each camera holds a single listener, which detachListeners clears.
		for(Ipcamera cam : MainActivity.cameraList){
			cam.attachListener(this);
		}
	}
	
	private void detachListeners(){
		for(Ipcamera cam : MainActivity.cameraList){
			cam.detachListener();
		}
	}

	@Override
	public void cameraMsg(Message msg) {
		// Only messages 0 and 100 trigger a refresh; all other codes are ignored.
		switch (msg.what) {
		case 0:
		case 100:
			refreshState();
			break;
		}
	}
	
	/**
	 * The two buttons open the TF video or TF image screen for the camera at m_pos through the
	 * same online and connecting checks as a row tap.
	 */
	public void recordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CamListActivity.this);
		builder.setPositiveButton(getString(R.string.tf_record),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						connectAction(m_pos, CAM_TF_VIDEO_ID);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getString(R.string.tf_image),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						connectAction(m_pos, CAM_TF_IMAGE_ID);
						dialog.dismiss();
					}
				});
		builder.show();
	}
}
