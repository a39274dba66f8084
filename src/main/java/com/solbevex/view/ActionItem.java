/*
 * Holds one QuickAction entry; its icon is loaded once, when the item is built.
 */
package com.solbevex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: title, icon and the action id reported on a tap.
 */
public class ActionItem {
	public String title;
	public int actionId;
	public Drawable icon;

	public ActionItem(Context context, String title, int actionId, int iconRes) {
		this.title = title;
		this.actionId = actionId;
		// Passing a null theme loads the drawable without a theme.
		this.icon = context.getResources().getDrawable(iconRes, null);
	}
}
