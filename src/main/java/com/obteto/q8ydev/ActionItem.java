package com.obteto.q8ydev;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: the id that its listener is given, a title and an icon.
 */
public class ActionItem {
	private final int actionId;
	private final String title;
	private final Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
