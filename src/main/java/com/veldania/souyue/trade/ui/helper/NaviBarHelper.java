/*
 * Finds the bar's views inside the activity and sends clicks on its two buttons to one listener.
 */
package com.veldania.souyue.trade.ui.helper;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.veldania.souyue.R;

/**
 * The title bar (layout trade_navi_bar, included in the activity's layout): title, a left button
 * shown by showLeft() and a right button, both reported to the listener.
 */
public class NaviBarHelper implements View.OnClickListener {

	public interface OnTopNaviBarClickListener {
		void onLeftClick(View v);

		void onRightClick(View v);
	}

	private View left;
	private View right;
	private TextView title;
	private OnTopNaviBarClickListener listener;

	public NaviBarHelper(Activity activity, String title) {
		// The activity's content must already be set and must hold R.id.title_bar; otherwise bar
		// is null and construction fails.
		View bar = activity.findViewById(R.id.title_bar);
		left = bar.findViewById(R.id.btn_navi_left);
		right = bar.findViewById(R.id.btn_navi_right);
		this.title = (TextView) bar.findViewById(R.id.tv_navi_title);
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		setTitle(title);
	}

	public void showLeft() {
		// The left button's starting visibility comes from the layout; this is the only call that
		// changes it.
		left.setVisibility(View.VISIBLE);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setListener(OnTopNaviBarClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks before setListener, or after it is given null, are dropped.
		if (listener == null) {
			return;
		}
		if (v == left) {
			listener.onLeftClick(v);
		} else {
			listener.onRightClick(v);
		}
	}
}
