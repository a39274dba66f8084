/*
 * Shows MainActivity.camSearchList, the shared list that Ipcamera.onSearchResult fills, with user
 * and password fields above it. A tap packs the chosen hit, the typed account and guide type 1
 * into a Bundle for CamAddGuideStep6_2.
 */
package com.solbevex.wifisecurity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbevex.camlib.CamSearchedInfo;
import com.solbevex.utils.CamUtils;

/**
 * Lists the cameras the search found. Tapping one starts the guide with it and the account typed
 * in.
 */
public class CamAddSearchedActivity extends Activity {
	/**
	 * Read only at tap time, so whatever is typed then goes with the chosen camera.
	 */
	EditText userEdit, pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_searched);
		userEdit = (EditText) findViewById(R.id.user);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		ListView list = (ListView) findViewById(R.id.searched_list);
		list.setAdapter(new SearchedListAdapter(this));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// The position indexes the shared search list directly, since the adapter shows it
				// in the same order.
				b.putSerializable("searched_info", MainActivity.camSearchList.get(position));
				b.putString("user", userEdit.getText().toString());
				b.putString("pwd", pwdEdit.getText().toString());
				// CamAddGuideStep10 reads this same key as an index into its title array.
				b.putInt("guide", 1);
				CamUtils.startActivity(CamAddSearchedActivity.this, CamAddGuideStep6_2.class, b);
			}
		});
	}

	/**
	 * Layout buttons arrive here by id; only the back button is handled.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			CamUtils.activityLaunchAnim(this);
			break;
		}
	}

	/**
	 * Adapter that reads straight from the shared search list and keeps no copy of its own.
	 */
	class SearchedListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		SearchedListAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return MainActivity.camSearchList.size();
		}

		public Object getItem(int position) {
			return MainActivity.camSearchList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered.
			if (view == null) {
				view = inflater.inflate(R.layout.cam_searched_item, null);
			}
			CamSearchedInfo info = MainActivity.camSearchList.get(position);
			((TextView) view.findViewById(R.id.cam_searched_alias)).setText(info.name);
			((TextView) view.findViewById(R.id.cam_searched_id)).setText(info.id);
			((TextView) view.findViewById(R.id.cam_searched_ip)).setText(info.currect_ip + ":" + info.port);
			return view;
		}
	}
}
