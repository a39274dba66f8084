/*
 * Lists the image files stored on a camera's memory card one page at a time, and opens a viewer
 * for the tapped file. Each fetch runs on a new MyThread, which posts DOWNLOAD_START and calls
 * CgiNetUtils.getTFImage with a start time. The result comes back through on_result, which swaps
 * in the new list, sets next_time and posts DOWNLOAD_FINISH, so the list and the page stack are
 * updated on the UI thread. page_list is a stack of pages left behind: "next" pushes an entry
 * before it fetches, and a finished fetch pops that entry on an empty "next" result or on a
 * successful "last" result. STEP_STATUS records which button started the current fetch.
 */
package com.solbevex.wifisecurity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solbevex.camlib.Ipcamera;
import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.TFFileBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class TFCardImage extends Activity implements CgiNetUtils.get_tf_image_listener {
	public final static int GET_TFCARD_FILE = 0;
	public final static int FRESH_LIST_VIEW = 1;
	public final static int DEL_TFCARD_FILE = 2;
	public final static int TFCARD_FILE_EMPTY = 3;
	public final static int FRESH_LIST_VIEW_IMAGE = 4;
	/**
	 * Message codes for download_handler; only DOWNLOAD_START and DOWNLOAD_FINISH are ever sent to
	 * it.
	 */
	public final int DOWNLOAD_START = 1;
	public final int DOWNLOAD_FINISH = 2;
	public final int DOWNLOAD_CANCEL = 3;
	public final int DOWNLOAD_UPDATE = 4;
	/**
	 * Values stored in STEP_STATUS so DOWNLOAD_FINISH can tell which page button started the
	 * fetch; the field starts at 0, which matches neither.
	 */
	public final int FLAG_LAST = 5;
	public final int FLAG_NEXT = 6;
	String[] weeks = null;
	private Handler download_handler;
	/**
	 * Static, so it still holds the last tapped file after this activity is gone; each item click
	 * overwrites it.
	 */
	public static TFFileBean cur_item;
	private MyAdapter adapter;
	private ListView list_view;
	ExpandableListView fileListView;
	int camPos;
	private ArrayList<String> groupHeader = new ArrayList<String>();
	private List<TFFileBean> file_list = new ArrayList<TFFileBean>();
	public static Ipcamera cam;
	ProgressDialog progressView;
	private ProgressBar load_layout;
	private TextView load_tips;
	String[] alarmType = null;
	/**
	 * Start time of the last file on the current page, used as the query time for the next page; 0
	 * after an empty or null result.
	 */
	private long next_time = 0;
	private int id_len = 0;
	// one entry per page left behind via "next"; last_time is the first file time of that page
	private List<PageTurn> page_list = new ArrayList<PageTurn>();
	private Button last_btn, next_btn;
	private boolean if_remove = false;
	private boolean if_next = false;
	private int STEP_STATUS;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tf_image_list);
		// Uses camera index 0 when the intent carries no position.
		camPos = getIntent().getIntExtra("position", 0);
		cam = MainActivity.cameraList.get(camPos);
		load_layout = (ProgressBar) findViewById(R.id.download_bar);
		load_tips = (TextView) findViewById(R.id.loading_tfCard_image_list_tipes);
		last_btn = (Button) findViewById(R.id.last_page);
		next_btn = (Button) findViewById(R.id.next_page);
		// Both page buttons stay disabled until a DOWNLOAD_FINISH enables them again.
		last_btn.setClickable(false);
		next_btn.setClickable(false);
		init();
		id_len = cam.id.length() + 1;
	}

	private void init() {
		adapter = new MyAdapter(this);
		list_view = (ListView) findViewById(R.id.tf_image_filelist);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cur_item = file_list.get(position);
				Intent intent = new Intent(TFCardImage.this, activity_tf_image_view.class);
				startActivity(intent);
			}
		});

		// Created in init on the UI thread, so its messages are handled there even when they are
		// sent from MyThread or from on_result.
		download_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWNLOAD_START:
					load_layout.setVisibility(View.VISIBLE);
					load_tips.setText(getString(R.string.loading_waiting_tip));
					break;
				case DOWNLOAD_FINISH:
					last_btn.setClickable(true);
					next_btn.setClickable(true);
					// A result of 0 or below counts as "no files", whatever file_list holds.
					if (msg.arg1 <= 0) {
						load_tips.setText(getString(R.string.no_tf_file));
						load_tips.setVisibility(View.VISIBLE);
						if (STEP_STATUS == FLAG_NEXT) {
							// Pops the entry that the next button pushed, so page_list is as it
							// was before that click.
							page_list.remove(page_list.get(page_list.size() - 1));
						}
						load_layout.setVisibility(View.GONE);
					} else {
						if (STEP_STATUS == FLAG_LAST) {
							// Pops the entry whose last_time this fetch used, e.g. with stack [A,
							// B] and page B fetched, the stack becomes [A].
							page_list.remove(page_list.get(page_list.size() - 1));
						}
						load_layout.setVisibility(View.GONE);
						load_tips.setVisibility(View.GONE);
						if (page_list.size() > 0 && file_list.size() > 0) {
							page_list.get(page_list.size() - 1).start_time = file_list.get(file_list.size() - 1).start_time;
						}
					}
					// on_result replaced file_list with a new object, so the adapter has to be
					// handed that object; notifying it alone is not enough.
					adapter.set_file_list(file_list);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		};
		new MyThread(0).start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.last_page:
			// Does nothing when "next" has left no page behind.
			if (page_list.size() != 0) {
				if_remove = true;
				if_next = false;
				STEP_STATUS = FLAG_LAST;
				next_btn.setClickable(false);
				last_btn.setClickable(false);
				// Empties the list while the fetch runs; the stack entry is popped only when the
				// fetch returns files.
				file_list.clear();
				adapter.set_file_list(file_list);
				adapter.notifyDataSetChanged();
				PageTurn item = page_list.get(page_list.size() - 1);
				new MyThread(item.last_time).start();
				System.out.println("------item.last_time: " + item.last_time);
			}
			break;
		case R.id.next_page:
			System.out.println("------next_page: 1");
			if (file_list != null) {
				// A page of fewer than 200 files is taken to be the last one.
				if (file_list.size() < 200) {
					Toast.makeText(this, R.string.laster_page, Toast.LENGTH_SHORT).show();
				} else {
					if_remove = false;
					if_next = true;
					next_btn.setClickable(false);
					last_btn.setClickable(false);
					STEP_STATUS = FLAG_NEXT;
					PageTurn page = new PageTurn();
					// Records where this page starts so "last" can fetch it again; the list has at
					// least 200 entries here, so index 0 exists.
					page.last_time = file_list.get(0).start_time;
					page_list.add(page);
					file_list.clear();
					adapter.set_file_list(file_list);
					adapter.notifyDataSetChanged();
					new MyThread(next_time).start();
					System.out.println("------next_time: " + next_time);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * set_file_list stores the reference it is given, so clearing file_list also empties the
	 * adapter.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<TFFileBean> list = null;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public void set_file_list(List<TFFileBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null list, which on_result can store, shows as empty.
			return (list == null) ? 0 : list.size();
		}

		public Object getItem(int index) {
			return (list == null) ? null : list.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		public View getView(final int position, View view, ViewGroup parent) {

			// Both branches fill the row the same way; only this one inflates the row and builds
			// its holder.
			if (view == null) {
				ViewHolder holder = new ViewHolder();
				view = mInflater.inflate(R.layout.tf_image_list_item, null);
				holder.time = (TextView) view.findViewById(R.id.time_text);
				holder.time_1 = (TextView) view.findViewById(R.id.time_text_1);
				holder.deleteButton = (FrameLayout) view.findViewById(R.id.layout_delete);

				if (list != null) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// start_time is in seconds, and multiplying by 1000L in long arithmetic gives
					// milliseconds, e.g. 60 becomes 60000, which is formatted in the device's time
					// zone.
					Date curDate = new Date(list.get(position).start_time * 1000L);
					String startTime = formatter.format(curDate);
					// The name must contain '_' or nameParts[1] throws. Only the part after the first
					// '_' is shown, e.g. "a_b_c" shows "b_c".
					String[] nameParts = list.get(position).name.split("_", 2);
					holder.time.setText(nameParts[1]);
					holder.time_1.setText(startTime);

					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sends the delete request, then refetches from time 0, the first
							// page, whatever page is shown.
							CgiNetUtils.delTFImageFile(cam, list.get(position).name);
							new MyThread(0).start();
						}
					});
				}
				view.setTag(holder);
			} else {
				// A recycled row keeps its holder in its tag, and its delete listener is replaced
				// so it acts on the new position.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (list != null) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(list.get(position).start_time * 1000L);
					String startTime = formatter.format(curDate);
					String[] nameParts = list.get(position).name.split("_", 2);
					holder.time.setText(nameParts[1]);
					holder.time_1.setText(startTime);
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CgiNetUtils.delTFImageFile(cam, list.get(position).name);
							new MyThread(0).start();
						}
					});
				}
			}

			return view;
		}
	}

	public class PageTurn {
		/**
		 * last_time is the query time that "last" uses to fetch this page again; start_time is set
		 * after each successful fetch.
		 */
		long last_time;
		long start_time;
	}

	@Override
	public void on_result(int result, List<TFFileBean> image_list) {
		// Can be called off the UI thread; file_list and next_time are set before the message is
		// posted, so the handler sees both.
		Message msg = new Message();
		msg.what = DOWNLOAD_FINISH;
		msg.arg1 = result;
		file_list = image_list;
		if (file_list != null && file_list.size() > 0) {
			// E.g. files with start times 100, 200 and 300 give next_time 300.
			next_time = file_list.get(file_list.size() - 1).start_time;
		} else {
			next_time = 0;
		}
		System.out.println("result: " + result + "------on_result next_time: " + next_time);
		download_handler.sendMessage(msg);
	}

	public class MyThread extends Thread {

		long time;

		/**
		 * time 0 asks for the first page; any other value comes from next_time or
		 * PageTurn.last_time.
		 */
		public MyThread(long time) {
			this.time = time;
		}

		public void run() {
			// Shows the spinner through the handler, because this runs off the UI thread.
			download_handler.sendEmptyMessage(DOWNLOAD_START);
			CgiNetUtils.getTFImage(cam, time, TFCardImage.this);
		}
	}

	/**
	 * Holds a row's views so that a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public TextView time;
		public TextView time_1;
		public FrameLayout deleteButton;
	}
}
