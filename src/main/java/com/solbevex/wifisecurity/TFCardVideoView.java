/*
 * Plays a recorded file from the camera's memory card on a surface, with controls for audio,
 * stopping playback and taking snapshots. onCreate reads the camera and the file from static
 * fields of TFCardActivity, registers this activity as the camera's message listener, preview
 * listener and surface, and starts playback behind a progress dialog. Camera events arrive in
 * cameraMsg, which switches to the UI thread to update the status texts, close the dialog or show
 * an error dialog. onPause and onResume stop and restart playback around the surface.
 * exitVideoView stops whatever is running, detaches and finishes.
 */
package com.solbevex.wifisecurity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solbevex.camlib.CamMsgListener;
import com.solbevex.camlib.CamStatistic;
import com.solbevex.camlib.Ipcamera;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.utils.CamUtils;
import com.solbevex.view.MySurfaceView3;

@SuppressLint("NewApi")
public class TFCardVideoView extends Activity implements View.OnClickListener, CamMsgListener,
		Ipcamera.get_record_video_preview_listener {
	RelativeLayout titleLayout, bottomLayout, textLayout;
	ImageView listenBtn, recordBtn, videoBtn;
	TextView audioStatusText, videoStatusText, alarmStatusText;
	Ipcamera cam;
	MyApplication app;
	TFFileBean tfFile;
	public MySurfaceView3 surface;
	public SurfaceHolder holder;
	public int mSrcWidth;
	public int mSrcHeight;
	public float mSrcRatio = 0.75f;
	public int mdisWidth;
	public int mdisHeight;
	/**
	 * isListening and isShowing track whether audio and record playback are running; the toggles
	 * and exitVideoView read them to decide what to stop.
	 */
	boolean isListening = false;
	boolean isShowing = false;
	/**
	 * Set by onPause and never cleared, so after the first pause each resume restarts playback
	 * while isShowing is true.
	 */
	boolean isPaused = false;
	ProgressDialog progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.tfcard_video);
		DisplayMetrics disp = getResources().getDisplayMetrics();
		mdisWidth = disp.widthPixels;
		mdisHeight = disp.heightPixels;
		app = (MyApplication) getApplication();
		// TFCardActivity must set these static fields before this activity starts.
		int camPos = TFCardActivity.camPos;
		cam = MainActivity.cameraList.get(camPos);
		tfFile = TFCardActivity.curFile;

		surface = (MySurfaceView3) findViewById(R.id.surfaceView1);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		textLayout = (RelativeLayout) findViewById(R.id.text_layout);
		audioStatusText = (TextView) findViewById(R.id.audio_status);
		videoStatusText = (TextView) findViewById(R.id.video_status);
		alarmStatusText = (TextView) findViewById(R.id.alarm_status);
		// alarm_status indexes the alarmType array; when it is 0, the text stays as it is in the
		// layout.
		if (cam.alarm_status != 0) {
			String alarm = getResources().getStringArray(R.array.alarmType)[cam.alarm_status];
			alarmStatusText.setText(alarm);
		}
		listenBtn = (ImageView) findViewById(R.id.bottom_listen);
		videoBtn = (ImageView) findViewById(R.id.bottom_video);
		recordBtn = (ImageView) findViewById(R.id.bottom_record);

		// The listener and the surface are attached before playback starts; exitVideoView detaches
		// both.
		cam.attachListener(this);
		cam.attachSurfaceView(surface);
		cam.get_record_video_preview(this);
		isShowing = true;
		cam.playRecord(0, 0, tfFile.name, 1000, 0);
		progressView = new ProgressDialog(this);
		progressView.setMessage(getString(R.string.loading_waiting_tip));
		// Closed when code 8 reports playing (arg1 2) or a failure, or when the connection fails.
		progressView.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-attaches the surface that onPause detached, and plays again what onPause stopped.
		cam.attachSurfaceView(surface);
		if (isPaused && isShowing) {
			cam.playRecord(0, 0, tfFile.name, 1000, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		// Stops playback even if the user had already stopped it; onResume restarts it only while
		// isShowing is true.
		cam.stopPlayRecord();
		cam.detachSurfaceView();
	}

	@Override
	public void cameraMsg(final Message msg) {
		// Camera messages can arrive on another thread, so every view update runs on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// message codes: 0 connect fail, 2 audio status, 7 record status,
				// 8 record play status, 100 alarm, 101 statistics
				switch (msg.what) {
				case 0:
					// Only connection states 7, 4 and 0 close the dialog; arg2 carries the error
					// code.
					if (msg.arg1 == 7 || msg.arg1 == 4 || msg.arg1 == 0) {
						progressView.cancel();
						connectFailDialog(msg.arg2);
					}
					break;
				case 2:
					// status: 2 playing, 1 requesting, 0 stopped
					if (msg.arg1 == 2) {
						audioStatusText.setText(getString(R.string.playing));
					} else if (msg.arg1 == 1) {
						audioStatusText.setText(getString(R.string.requesting));
					} else if (msg.arg1 == 0) {
						audioStatusText.setText(getString(R.string.stop));
					}
					break;
				case 8:
					System.out.println("record play what: " + msg.what + "arg1: " + msg.arg1 + "arg2: " + msg.arg2);
					// Playback reaching state 2 is what closes the progress dialog opened in
					// onCreate.
					if (msg.arg1 == 2) {
						progressView.cancel();
						videoStatusText.setText(getString(R.string.playing));
					} else if (msg.arg1 == 1) {
						videoStatusText.setText(getString(R.string.requesting));
					} else if (msg.arg1 == 0) {
						videoStatusText.setText(getString(R.string.stop));
						// A stop with arg2 0 is a normal end and leaves the screen; a nonzero arg2
						// shows an error dialog, whose button leaves.
						if (msg.arg2 != 0) {
							tfFilePlayFailDialog(msg.arg2);
							progressView.cancel();
						} else {
							exitVideoView();
						}
					}
					break;
				case 7:
					// A non-negative result means recording started; a negative one puts the
					// record button icon back.
					if (msg.arg1 >= 0) {
						CamUtils.showShortToast(TFCardVideoView.this, getString(R.string.start_record));
					} else {
						CamUtils.showShortToast(TFCardVideoView.this, getString(R.string.record_fail));
						recordBtn.setImageResource(R.drawable.bottom_record_open);
					}
					break;
				case 100:
					String alarm = getResources().getStringArray(R.array.alarmType)[msg.arg1];
					alarmStatusText.setText(alarm);
					break;
				case 101:
					CamStatistic statistic = (CamStatistic) msg.obj;
					// Shows statistics only for streams that are running; integer division gives,
					// e.g., video_bytes_recved 2048000 as 2000(KB).
					if (isShowing) {
						StringBuffer str = new StringBuffer();
						str.append(statistic.video_width).append(" * ").append(statistic.video_height).append(" ")
								.append("\uff0c").append(statistic.video_frames_show).append("(")
								.append(getString(R.string.video_frame)).append(")\uff0c")
								.append(statistic.video_bytes_recved / 1024).append("(KB)");
						videoStatusText.setText(str);
					}
					if (isListening) {
						StringBuffer str = new StringBuffer();
						str.append(statistic.audio_samples_recved).append("(")
								.append(getString(R.string.audio_package)).append(")\uff0c")
								.append(statistic.audio_bytes_recved / 1024).append("(KB)");
						audioStatusText.setText(str);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void connectFailDialog(int error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		// Error codes are negative and are negated to index the errors array, e.g. -3 selects
		// entry 3.
		builder.setTitle(getString(R.string.connecting_fail_tip) + getResources().getStringArray(R.array.errors)[-error]);
		builder.setPositiveButton(getString(R.string.back_text), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				exitVideoView();
			}
		});
		builder.show();
	}

	private void tfFilePlayFailDialog(int error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
		// Indexes the errors array the same way as connectFailDialog.
		builder.setTitle(getString(R.string.loading_fail) + getResources().getStringArray(R.array.errors)[-error]);
		builder.setPositiveButton(getString(R.string.back_text), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				exitVideoView();
			}
		});
		builder.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			exitVideoView();
			break;
		case R.id.bottom_listen:
			audioAction();
			break;
		case R.id.bottom_video:
			videoAction();
			break;
		case R.id.bottom_takepic:
			// snapShot reports failure with a negative result.
			int re = cam.snapShot();
			if (re < 0) {
				CamUtils.showShortToast(this, getString(R.string.snapshot_failed));
			} else {
				CamUtils.showShortToast(this, getString(R.string.snapshot_ok));
			}
			break;
		}
	}

	private void exitVideoView() {
		// Reached from the back button, the Back key and both error dialogs; it stops audio and
		// playback only when they are running.
		if (cam != null) {
			cam.detachSurfaceView();
			cam.detachListener();
			if (isListening) {
				cam.stopAudio();
			}
			if (isShowing) {
				cam.stopPlayRecord();
			}
		}
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitVideoView();
			// Returns true so the default back handling does not run as well.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void videoAction() {
		if (isShowing) {
			isShowing = false;
			cam.stopPlayRecord();
			videoBtn.setImageResource(R.drawable.bottom_stop_ex_active);
		} else {
			isShowing = true;
			// Restarts with the same playRecord call that onCreate makes.
			cam.playRecord(0, 0, tfFile.name, 1000, 0);
			videoBtn.setImageResource(R.drawable.bottom_stop_ex);
		}
	}

	private void audioAction() {
		if (isListening) {
			isListening = false;
			cam.stopAudio();
			listenBtn.setImageResource(R.drawable.bottom_audio_close);
		} else {
			isListening = true;
			cam.playAudio(100);
			listenBtn.setImageResource(R.drawable.bottom_audio_open);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mSrcWidth = 0;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			textLayout.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			titleLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void on_result_view(Bitmap image) {
		// A null preview leaves the current cover of TFCardActivity.curFile unchanged.
		if (image != null) {
			TFCardActivity.curFile.cover = image;
		}
	}
}
