package com.obteto.q8ydev;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup at an anchor view that lists action items, each with its icon and title, in the order
 * they were added. Tapping one closes the popup and tells the listener its position and action id.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context context;
	private final LinearLayout tracks;
	private final PopupWindow window;
	private OnActionItemClickListener listener;

	/**
	 * The orientation is LinearLayout's: VERTICAL lists the items one under another.
	 */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		tracks = new LinearLayout(context);
		tracks.setOrientation(orientation);
		window = new PopupWindow(tracks, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
	}

	public void addActionItem(final ActionItem action) {
		final int pos = tracks.getChildCount();
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setCompoundDrawablePadding(8);
		item.setPadding(12, 12, 12, 12);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
			}
		});
		tracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
