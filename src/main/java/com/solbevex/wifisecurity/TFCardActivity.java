/*
 * Fetches the recording list on a worker thread and hands it to the main-thread handler, which
 * fills the adapter or shows the empty tip. The tapped file and the camera position are left in
 * static fields, since TFCardVideoView is started without extras.
 */
package com.solbevex.wifisecurity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.TFFileBean;
import com.solbevex.utils.CamUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The recordings on the TF card of cameraList[position]. Tapping one plays it in TFCardVideoView.
 */
public class TFCardActivity extends Activity {
	/**
	 * Static so the next screen can read which camera the list belongs to.
	 */
	public static int camPos;
	/**
	 * Set on a tap, just before TFCardVideoView starts without extras.
	 */
	public static TFFileBean curFile;
	private final int GET_RECORD_OK = 0;
	private List<TFFileBean> recordList = new ArrayList<TFFileBean>();
	private RecordAdapter adapter;
	private TextView tipText;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RECORD_OK:
				@SuppressWarnings("unchecked")
				List<TFFileBean> list = (List<TFFileBean>) msg.obj;
				// On no result the initial empty list stays, and only the tip text changes.
				if (list == null || list.size() == 0) {
					tipText.setText(getString(R.string.no_tf_file));
				} else {
					tipText.setVisibility(View.GONE);
					// The received list replaces the adapter's source; notifyDataSetChanged then
					// redraws.
					recordList = list;
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_record_list);
		camPos = getIntent().getIntExtra("position", 0);
		final Ipcamera cam = MainActivity.cameraList.get(camPos);
		tipText = (TextView) findViewById(R.id.loading_tfCard_image_list_tipes);
		ListView list = (ListView) findViewById(R.id.tf_record_filelist);
		adapter = new RecordAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				curFile = recordList.get(position);
				CamUtils.startActivity(TFCardActivity.this, TFCardVideoView.class, null);
			}
		});
		// The CGI call runs off the main thread; its list, or null, comes back as msg.obj.
		new Thread() {
			@Override
			public void run() {
				handler.obtainMessage(GET_RECORD_OK, CgiNetUtils.getTFRecord(cam, 0)).sendToTarget();
			}
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}

	/**
	 * Reads recordList on every call, so swapping the field is enough for a refresh.
	 */
	class RecordAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		RecordAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return recordList.size();
		}

		public Object getItem(int position) {
			return recordList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.tf_record_list_item, null);
			}
			// start_time is in seconds, so it is multiplied by 1000 for Date; for example, 90
			// becomes 90000 ms, formatted in the default time zone.
			TFFileBean file = recordList.get(position);
			((TextView) view.findViewById(R.id.time_text)).setText(file.name);
			((TextView) view.findViewById(R.id.time_text_1)).setText(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.start_time * 1000L)));
			return view;
		}
	}
}
