/*
 * Popup whose content is a vertical list of text rows built from ActionItems; a tapped row reports
 * its action id to the single listener and then closes the popup.
 */
package com.solbevex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup of action items shown at a view. A tap reports the item's action id and closes it.
 */
public class QuickAction extends PopupWindow {
	private Context context;
	private LinearLayout items;
	private OnClickQuickActionListener listener;

	public interface OnClickQuickActionListener {
		void OnClickQuickAction(int actionId);
	}

	public QuickAction(Context context) {
		super(context);
		this.context = context;
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		setContentView(items);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xff303030));
		setFocusable(true);
		// Focusable together with outside-touchable lets back or a touch outside close the popup.
		setOutsideTouchable(true);
	}

	public void addQuickActionItem(final ActionItem item) {
		TextView v = new TextView(context);
		v.setText(item.title);
		v.setTextColor(0xffffffff);
		v.setPadding(24, 16, 24, 16);
		v.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at tap time, so it may be set before or after the items are
				// added.
				if (listener != null) {
					listener.OnClickQuickAction(item.actionId);
				}
				dismiss();
			}
		});
		items.addView(v);
	}

	public void setOnClickQuickActionListener(OnClickQuickActionListener l) {
		listener = l;
	}

	public void show(View anchor) {
		// Shown below the anchor view.
		showAsDropDown(anchor);
	}
}
