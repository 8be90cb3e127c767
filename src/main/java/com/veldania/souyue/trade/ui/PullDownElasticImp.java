/*
 * Implements the pull-down header over one inflated layout. PullDownScrollView calls
 * changeElasticState as the gesture moves through pull, release and refreshing, and this class
 * turns each state into arrow, progress and tip text.
 */
package com.veldania.souyue.trade.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.veldania.souyue.R;

/**
 * The pull-down header (layout trade_pull_header): arrow, progress, tip and last-update text.
 */
public class PullDownElasticImp implements IPullDownElastic {

	private final View layout;
	private final View arrow;
	private final View progress;
	private final TextView tips;
	private final TextView lastUpdate;

	public PullDownElasticImp(Context context) {
		// Inflated with no parent, so its layout params come from whoever adds it;
		// PullDownScrollView supplies its own.
		layout = View.inflate(context, R.layout.trade_pull_header, null);
		arrow = layout.findViewById(R.id.pull_arrow);
		progress = layout.findViewById(R.id.pull_progress);
		tips = (TextView) layout.findViewById(R.id.pull_tips);
		lastUpdate = (TextView) layout.findViewById(R.id.pull_last_update);
	}

	@Override
	public void changeElasticState(int changeState, boolean isBack) {
		Context c = layout.getContext();
		boolean refreshing = changeState == REFRESHING;
		// A running arrow animation is stopped first so it cannot cover the rotation set below.
		clearAnimation();
		// While refreshing, the spinner replaces the arrow; in every other state the arrow shows
		// and the spinner is hidden.
		showArrow(refreshing ? View.GONE : View.VISIBLE);
		showProgressBar(refreshing ? View.VISIBLE : View.GONE);
		// the arrow points up once a release would refresh
		arrow.setRotation(changeState == RELEASE_To_REFRESH ? 180 : 0);
		if (changeState == RELEASE_To_REFRESH) {
			setTips(c.getString(R.string.widgets_release));
		} else if (refreshing) {
			setTips(c.getString(R.string.widgets_refreshing));
		} else {
			setTips(c.getString(R.string.widgets_pull_down));
		}
	}

	@Override
	public void setLastUpdateText(String time) {
		lastUpdate.setText(time);
		// The last-update line stays in its layout's initial visibility until the first call here.
		showLastUpdate(View.VISIBLE);
	}

	@Override
	public void startAnimation(Animation animation) {
		arrow.startAnimation(animation);
	}

	@Override
	public View getElasticLayout() {
		return layout;
	}

	@Override
	public int getElasticHeight() {
		// UNSPECIFIED asks for the natural wrap height. This works before the layout is attached,
		// which is how setPullDownElastic uses it.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layout.measure(unspecified, unspecified);
		return layout.getMeasuredHeight();
	}

	@Override
	public void showProgressBar(int mSwitch) {
		progress.setVisibility(mSwitch);
	}

	@Override
	public void showArrow(int mSwitch) {
		arrow.setVisibility(mSwitch);
	}

	@Override
	public void clearAnimation() {
		arrow.clearAnimation();
	}

	@Override
	public void setTips(String tip) {
		tips.setText(tip);
	}

	@Override
	public void showLastUpdate(int mSwitch) {
		lastUpdate.setVisibility(mSwitch);
	}
}
