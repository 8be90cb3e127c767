/*
 * Lays out the header at index 0 above the content and hides it with a negative top margin. track
 * reads each gesture, moves the margin and steps the state from DONE through PULL_To_REFRESH and
 * RELEASE_To_REFRESH to REFRESHING. The view stays in REFRESHING, with the header fully shown,
 * until finishRefresh. setPullDownElastic must be called first; before that every touch is
 * ignored.
 */
package com.veldania.souyue.trade.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Holds the pull-down header (hidden above the top) and the scrolling content. A pull down while
 * the content is at its top shows the header; released past its height it refreshes.
 */
public class PullDownScrollView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	/** The finger moves twice as far as the header comes down. */
	private static final int FRICTION = 2;

	private final int touchSlop;
	private RefreshListener refreshListener;
	private IPullDownElastic elastic;
	private int headerHeight;
	private int state = IPullDownElastic.DONE;
	private float downY;
	/**
	 * True from the moment a gesture becomes a pull until the finger lifts or the gesture is
	 * cancelled.
	 */
	private boolean pulling;

	public PullDownScrollView(Context context) {
		this(context, null);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setPullDownElastic(IPullDownElastic elastic) {
		this.elastic = elastic;
		headerHeight = elastic.getElasticHeight();
		addView(elastic.getElasticLayout(), 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// The margin equal to minus the height pushes the header fully above the top edge.
		setHeaderTop(-headerHeight);
	}

	/** Ends a refresh and shows the given last-update text. */
	public void finishRefresh(String lastTime) {
		if (elastic == null) {
			return;
		}
		elastic.setLastUpdateText(lastTime);
		changeState(IPullDownElastic.DONE);
		setHeaderTop(-headerHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true once a pull starts, so from then on the children lose the gesture and the
		// events come here.
		return track(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		track(event);
		// Always consumes, so the rest of the gesture keeps arriving here.
		return true;
	}

	private boolean track(MotionEvent event) {
		if (elastic == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// A pull starts only downward past the touch slop, with all content at its top and no
			// refresh running.
			if (!pulling && state != IPullDownElastic.REFRESHING && dy > touchSlop && contentAtTop()) {
				pulling = true;
			}
			if (pulling) {
				// Worked example with headerHeight 100: dy 150 gives distance 75, a top margin of
				// -25 and PULL_To_REFRESH. dy 220 gives distance 110, a margin of 10 and
				// RELEASE_To_REFRESH. A finger moved back above the start clamps to 0.
				int distance = (int) Math.max(0, dy / FRICTION);
				setHeaderTop(distance - headerHeight);
				changeState(distance >= headerHeight ? IPullDownElastic.RELEASE_To_REFRESH
						: IPullDownElastic.PULL_To_REFRESH);
			}
			return pulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// Only a real lift in the release state refreshes; a cancel, or a lift short of
				// the height, snaps the header back.
				if (state == IPullDownElastic.RELEASE_To_REFRESH
						&& event.getActionMasked() == MotionEvent.ACTION_UP) {
					changeState(IPullDownElastic.REFRESHING);
					setHeaderTop(0);
					if (refreshListener != null) {
						refreshListener.onRefresh(this);
					}
				} else {
					changeState(IPullDownElastic.DONE);
					setHeaderTop(-headerHeight);
				}
			}
			return false;
		default:
			return pulling;
		}
	}

	private void changeState(int newState) {
		if (newState != state) {
			// The flag tells the header whether it is leaving the release state.
			elastic.changeElasticState(newState, state == IPullDownElastic.RELEASE_To_REFRESH);
			state = newState;
		}
	}

	/** True when no content child can scroll further up. */
	private boolean contentAtTop() {
		// The header is a child as well; it is included in the check.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}

	private void setHeaderTop(int top) {
		View header = elastic.getElasticLayout();
		((LayoutParams) header.getLayoutParams()).topMargin = top;
		header.requestLayout();
	}
}
